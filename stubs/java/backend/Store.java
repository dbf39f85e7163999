package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in backend's whole state: the seed read from the classpath ("/backend/seed.json")
 * and everything the app changes (users, tokens, addresses, orders, points, notifications...).
 * Callers hold the lock of this object while they read or change it.
 */
final class Store {

    /** A member of the shop, found by mobile number. */
    static final class User {
        int id;
        String mobile;
        String firstName;
        String lastName;
        String birthDate;
        int countryId = 113;
        int languageId = 2;
        int tier = 1;
        int balance;
        int redeemedPoints;
        int expiredPoints;
        String playerId;
        final Set<String> usedPromoCodes = new HashSet<>();

        boolean isCompleted() {
            return firstName != null && !firstName.isEmpty() && lastName != null && !lastName.isEmpty();
        }
    }

    /** A sign-in in progress: the temporary token with its code. */
    static final class Verification {
        String mobile;
        String code;
        int countryId;
        long expiresAt;
        long sentAt;
    }

    final JsonObject seed;
    final JsonObject shop;
    final JsonObject loyalty;
    String imageBase = "";

    // Settable flags (seeded from AppVersion and Shop).
    final JsonObject appVersion;
    String orderFrom;
    String orderTo;
    String deliveryFrom;
    String deliveryTo;

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Verification> verifications = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();
    final Map<String, Integer> sessions = new HashMap<>();
    final Map<String, Integer> accessTokens = new HashMap<>();
    final Map<Integer, JsonObject> addresses = new LinkedHashMap<>();
    final List<JsonObject> orders = new ArrayList<>();
    final List<JsonObject> history = new ArrayList<>();
    final List<JsonObject> notifications = new ArrayList<>();
    final List<JsonObject> redemptions = new ArrayList<>();
    final List<JsonObject> branchRatings = new ArrayList<>();
    final List<JsonObject> contactMessages = new ArrayList<>();
    final List<JsonObject> exceptionReports = new ArrayList<>();
    final Map<String, Integer> notificationTokens = new LinkedHashMap<>();
    int nextId = 1000;

    Store() {
        try (InputStream in = Store.class.getResourceAsStream("/backend/seed.json")) {
            if (in == null) throw new IllegalStateException("/backend/seed.json is not on the classpath");
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        shop = seed.getAsJsonObject("Shop");
        loyalty = seed.getAsJsonObject("Loyalty");
        appVersion = seed.getAsJsonObject("AppVersion").deepCopy();
        orderFrom = Json.str(shop, "FromDate");
        orderTo = Json.str(shop, "ToDate");
        deliveryFrom = Json.str(shop, "DeliveryFromDate");
        deliveryTo = Json.str(shop, "DeliveryToDate");
        for (JsonElement e : list("Users")) loadUser(e.getAsJsonObject());
    }

    /** A seeded user with its addresses, notifications and an opening balance line. */
    private void loadUser(JsonObject s) {
        User u = new User();
        u.id = Json.integer(s, "Id", 0);
        u.mobile = Json.str(s, "MobileNumber");
        u.firstName = Json.str(s, "FirstName");
        u.lastName = Json.str(s, "LastName");
        u.birthDate = Json.str(s, "BirthDate");
        u.countryId = Json.integer(s, "CountryId", 113);
        u.languageId = Json.integer(s, "LanguageId", 2);
        u.tier = Json.integer(s, "Tier", 1);
        u.redeemedPoints = Json.integer(s, "RedeemedPoints", 0);
        u.expiredPoints = Json.integer(s, "ExpiredPoints", 0);
        for (JsonElement c : Json.array(s, "UsedPromoCodes")) u.usedPromoCodes.add(c.getAsString());
        users.put(u.id, u);
        int balance = Json.integer(s, "Balance", 0);
        if (balance != 0) addPoints(u, balance, 0, "Opening balance", null);
        for (JsonElement e : Json.array(s, "Addresses")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            a.addProperty("UserId", u.id);
            addresses.put(Json.integer(a, "Id", 0), a);
        }
        for (JsonElement e : Json.array(s, "Notifications")) {
            JsonObject n = e.getAsJsonObject();
            notify(u.id, Json.integer(n, "TriggerTypeId", 1), Json.integer(n, "TriggerId", 0),
                    Json.str(n, "Title"), Json.str(n, "Body"));
            notifications.get(notifications.size() - 1).addProperty("IsReaded", Json.bool(n, "IsReaded"));
        }
    }

    int newId() {
        return ++nextId;
    }

    // ---- seed look-ups ----

    JsonArray list(String key) {
        return Json.array(seed, key);
    }

    JsonObject byId(String list, int id) {
        return find(list, "Id", id);
    }

    JsonObject find(String list, String key, int value) {
        for (JsonElement e : list(list))
            if (Json.integer(e.getAsJsonObject(), key, -1) == value) return e.getAsJsonObject();
        return null;
    }

    /** The Arabic text of a seed entry (key + "Ar") when asked in Arabic and present. */
    static String text(JsonObject o, String key, boolean ar) {
        String v = ar ? Json.str(o, key + "Ar") : null;
        return v != null ? v : Json.str(o, key);
    }

    /** Seed image paths are relative ("img/x.png"); they are served by this server. */
    String image(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http")) return path;
        return imageBase + path;
    }

    int pageSize() {
        return Json.integer(shop, "PageSize", 10);
    }

    /** Items of one 1-based page. */
    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    JsonObject tier(User u) {
        JsonArray tiers = list("Tiers");
        JsonObject t = byId("Tiers", u.tier);
        return t != null ? t : tiers.get(0).getAsJsonObject();
    }

    // ---- users ----

    /** Digits only, without a leading "00": "+962 79..." and "0096279..." are the same number. */
    static String normalize(String mobile) {
        if (mobile == null) return "";
        String d = mobile.replaceAll("[^0-9]", "");
        return d.startsWith("00") ? d.substring(2) : d;
    }

    User userByMobile(String mobile) {
        String n = normalize(mobile);
        for (User u : users.values()) if (normalize(u.mobile).equals(n)) return u;
        return null;
    }

    User addUser(String mobile) {
        User u = new User();
        u.id = newId();
        u.mobile = "+" + normalize(mobile);
        users.put(u.id, u);
        return u;
    }

    /** The user of a valid "Authorization: bearer <token>", else null. */
    User userOf(String authorization) {
        if (authorization == null) return null;
        String t = authorization.trim();
        if (t.regionMatches(true, 0, "bearer ", 0, 7)) t = t.substring(7).trim();
        Integer id = accessTokens.get(t);
        return id == null ? null : users.get(id);
    }

    // ---- points and notifications ----

    /** Changes a balance and writes the history line of the change. */
    void addPoints(User u, int points, int type, String description, Integer orderId) {
        u.balance += points;
        LocalDateTime now = Json.utcNow();
        JsonObject line = Json.obj("Id", newId(), "UserId", u.id, "Points", points, "TransactionType", type,
                "Description", description, "OrderId", orderId, "CreationDate", Json.utc(now),
                "ActivationDate", Json.utc(now), "IsExpired", false,
                "ExpiryDate", points > 0 ? Json.utc(now.plusDays(Json.integer(loyalty, "PointsValidDays", 365))) : null);
        history.add(line);
    }

    void notify(int userId, int trigger, int triggerId, String title, String body) {
        notifications.add(Json.obj("Id", newId(), "UserId", userId, "TriggerTypeId", trigger, "TriggerId", triggerId,
                "Title", title, "Body", body, "CreationDate", Json.utc(Json.utcNow()), "IsReaded", false));
    }

    // ---- ordering window ----

    static boolean within(String from, String to) {
        LocalTime f = LocalTime.parse(from);
        LocalTime t = LocalTime.parse(to);
        LocalTime now = LocalTime.now().withSecond(0).withNano(0);
        return f.isAfter(t) ? !now.isBefore(f) || !now.isAfter(t) : !now.isBefore(f) && !now.isAfter(t);
    }

    boolean canOrder() {
        return Json.bool(appVersion, "CanRecieveOrder") && within(orderFrom, orderTo);
    }

    JsonObject orderPossibility() {
        return Json.obj("CanOrder", canOrder(), "FromDate", orderFrom, "ToDate", orderTo,
                "DeliveryFromDate", deliveryFrom, "DeliveryToDate", deliveryTo);
    }
}
