package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the shop's REST server (an ASP.NET Web API under ".../api/"), which cannot be had:
 * a small in-process HTTP server for the app's Retrofit calls (restful/CommonAPI, NotiAdsAPI,
 * home/HomeAPI). It keeps its state in memory, starting from the seed "/backend/seed.json", so
 * what the app posts shows in what it reads next. Tests and the app's debug start run it in the
 * same JVM: {@code BackendServer s = BackendServer.start(0); RetrofitClient.BASE_URL = s.baseUrl();}.
 * The public methods below let a test read and steer the state; all of them lock the state.
 */
public final class BackendServer {

    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGM4sSAFAAQAAc3iTskiAAAAAElFTkSuQmCC");

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Store store = new Store();
    private final AccountApi account = new AccountApi(store);
    private final CatalogApi catalog = new CatalogApi(store);
    private final LoyaltyApi loyalty = new LoyaltyApi(store);
    private final InfoApi info = new InfoApi(store);
    private final OrderApi order;
    private final Set<String> failing = new HashSet<>();

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        store.imageBase = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        order = new OrderApi(store, catalog); // prices the seeded orders, so after imageBase
    }

    /** Starts a server on 127.0.0.1 and the given port (0 = any free port). */
    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("backend could not start on port " + port, e);
        }
    }

    /** "http://127.0.0.1:<port>/api/", the app's RetrofitClient.BASE_URL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", PNG);
                return;
            }
            int status = 200;
            JsonObject out;
            try {
                out = api(ex, path);
                if (out == null) {
                    status = 404;
                    out = Json.fail(1, "No endpoint " + ex.getRequestMethod() + " " + path);
                }
            } catch (Json.HttpError e) {
                status = e.status;
                out = Json.fail(e.code, e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                out = Json.fail(3, "Internal server error: " + e);
            }
            send(ex, status, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private JsonObject api(HttpExchange ex, String path) throws IOException {
        if (!path.startsWith("/api/")) return null;
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet())
            if (!h.getValue().isEmpty()) headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(buf);
        }
        JsonObject body = null;
        String text = buf.toString(StandardCharsets.UTF_8).trim();
        if (!text.isEmpty()) {
            try {
                JsonElement e = JsonParser.parseString(text);
                body = e.isJsonObject() ? e.getAsJsonObject() : null;
            } catch (RuntimeException e) {
                throw new Json.HttpError(400, 1, "The body is not JSON.");
            }
        }
        synchronized (store) {
            Req r = new Req(path.substring(5), query(ex.getRequestURI().getRawQuery()), headers, body,
                    store.userOf(headers.get("authorization")));
            return route(ex.getRequestMethod() + " " + r.path, r);
        }
    }

    /** One path per endpoint, exactly as the app's Retrofit interfaces declare it. */
    private JsonObject route(String call, Req r) {
        if (failing.contains(call)) throw new Json.HttpError(500, 3, "Set to fail: " + call);
        switch (call) {
            // sign-in and profile
            case "GET Common/GetAllCountriesWithCallingCode": return account.getCountries(r);
            case "POST Profile/VerifyMobileNumber": return account.verifyMobileNumber(r);
            case "PUT Profile/ResendVerificationCode": return account.resendVerificationCode(r);
            case "POST Profile/CheckValidationCode": return account.checkValidationCode(r);
            case "GET Security/Login": return account.login(r);
            case "GET Profile/GetProfileData": return account.getProfileData(r);
            case "PUT Profile/UpdateProfile": return account.updateProfile(r);
            case "PUT Profile/UpdateLanguage": return account.updateLanguage(r);
            case "PUT Notification/UpdateNotificationToken": return account.updateNotificationToken(r);
            // app, texts, branches, contact, notifications
            case "GET Common/GetApplicationVersion": return info.getApplicationVersion(r);
            case "POST Common/ApplicationLogException": return info.applicationLogException(r);
            case "GET Common/GetSystemResource": return info.getSystemResource(r);
            case "GET Branch/GetBranches": return info.getBranches(r);
            case "GET Branch/GetBranchDetails": return info.getBranchDetails(r);
            case "POST Branch/RateUs": return info.rateUs(r);
            case "GET Common/GetContactInfo": return info.getContactInfo(r);
            case "POST Common/SendContactMessage": return info.sendContactMessage(r);
            case "GET Notification/GetUserNotifications": return info.getUserNotifications(r);
            case "GET Notification/GetNumberofUnreadNotification": return info.getNumberofUnreadNotification(r);
            case "PUT Notification/UpdateSubscriberNotificationStatus": return info.updateSubscriberNotificationStatus(r);
            // catalogue
            case "GET Campaign/GetAdvertizing": return catalog.getAdvertizing(r);
            case "GET Product/GetSliderItems": return catalog.getSliderItems(r);
            case "GET Category/GetBrandCategories": return catalog.getBrandCategories(r);
            case "GET Category/GetSubCategories": return catalog.getSubCategories(r);
            case "GET Product/GetCategoryItemsByCity": return catalog.getCategoryItemsByCity(r);
            case "GET Product/GetProductsByProperties": return catalog.getProductsByProperties(r);
            case "GET Product/GetProductDetailsWithRelatedProduct": return catalog.getProductDetails(r);
            case "GET Product/GetAlsoPeopleAddedItems": return catalog.getAlsoPeopleAddedItems(r);
            case "GET Product/GetProductAllData": return catalog.getProductAllData(r);
            case "GET Home/SearchForProduct": return catalog.searchForProduct(r);
            case "GET Home/GetHomeData": return catalog.getHomeData(r);
            // addresses and orders
            case "GET Common/GetCitiesByCountryId": return order.getCities(r);
            case "GET Common/GetDeliveryAreas": return order.getDeliveryAreas(r);
            case "GET Order/GetUserAddresses": return order.getUserAddresses(r);
            case "POST Order/AddNewCustomerAddress": return order.addNewCustomerAddress(r);
            case "POST Order/UpdateCustomerAddress": return order.updateCustomerAddress(r);
            case "POST Order/DeleteCustomerAddress": return order.deleteCustomerAddress(r);
            case "GET Order/GetOrderSetupData": return order.getOrderSetupData(r);
            case "GET Order/CheckPromotionCode": return order.checkPromotionCode(r);
            case "POST Order/AddOrder": return order.addOrder(r);
            case "GET Order/GetUserOrders": return order.getUserOrders(r);
            case "GET Order/GetOrderWithItemOptionsDetails": return order.getOrderDetails(r);
            case "POST Order/RateOrder": return order.rateOrder(r);
            case "GET Order/GetReorderDetails": return order.getReorderDetails(r);
            // points and rewards
            case "GET Profile/GetUserLoyaltyData": return loyalty.getUserLoyaltyData(r);
            case "GET Profile/GetUserBalanceHistory": return loyalty.getUserBalanceHistory(r);
            case "POST Profile/TransferCustomerBalance": return loyalty.transferCustomerBalance(r);
            case "GET PointsSchema/GetTierConversionValues": return loyalty.getTierConversionValues(r);
            case "GET Reward/GetRewards": return loyalty.getRewards(r);
            case "POST Reward/RedeemReward": return loyalty.redeemReward(r);
            case "GET Reward/GetRedemptionRewards": return loyalty.getRedemptionRewards(r);
            default: return null;
        }
    }

    // ---- for tests: sign-in ----

    /** The last verification code made for a mobile number (any form: "+962 79...", "0096279..."). */
    public String lastVerificationCode(String mobile) {
        synchronized (store) {
            return store.lastCodes.get(Store.normalize(mobile));
        }
    }

    /** Makes every pending code expired (CheckValidationCode answers 6) and lets a resend through at once. */
    public void expireVerificationCodes() {
        synchronized (store) {
            for (Store.Verification v : store.verifications.values()) {
                v.expiresAt = 0;
                v.sentAt = 0;
            }
        }
    }

    /** Makes every access token stale: the next authenticated call gets HTTP 401. */
    public void expireAccessTokens() {
        synchronized (store) {
            store.accessTokens.clear();
        }
    }

    /** Ends the member's sessions: Security/Login then answers 401, and their access tokens are stale. */
    public void revokeSessions(String mobile) {
        synchronized (store) {
            Store.User u = store.userByMobile(mobile);
            if (u == null) return;
            store.sessions.values().removeIf(id -> id == u.id);
            store.accessTokens.values().removeIf(id -> id == u.id);
        }
    }

    /** Signs a member in without the code exchange (made if new): {sessionToken, accessToken} (raw, no "bearer "). */
    public String[] signIn(String mobile) {
        synchronized (store) {
            Store.User u = store.userByMobile(mobile);
            if (u == null) u = store.addUser(mobile);
            String session = account.newSession(u);
            return new String[]{session, account.newAccessToken(session)};
        }
    }

    // ---- for tests: flags ----

    /** The version GetApplicationVersion announces, and whether updating is forced. */
    public void setAppVersion(String versionNumber, boolean forceUpdate, String lastDateToUpdate) {
        synchronized (store) {
            store.appVersion.addProperty("VersionNumber", versionNumber);
            store.appVersion.addProperty("ForceUpdate", forceUpdate);
            store.appVersion.addProperty("LastDateToUpdate", lastDateToUpdate);
        }
    }

    /** Items per page of every paged list (the seed's PageSize). */
    public void setPageSize(int size) {
        synchronized (store) {
            store.shop.addProperty("PageSize", size);
        }
    }

    /** Stops (false, with the reason shown) or resumes taking orders (AddOrder answers 45 when stopped). */
    public void setCanReceiveOrder(boolean can, String reason) {
        synchronized (store) {
            store.appVersion.addProperty("CanRecieveOrder", can);
            store.appVersion.addProperty("ReasonForStoppingOrder", reason);
        }
    }

    /** Ordering window "HH:mm" (local time; outside it CanOrder is false and AddOrder answers 37). */
    public void setOrderingWindow(String from, String to) {
        synchronized (store) {
            store.orderFrom = from;
            store.orderTo = to;
        }
    }

    /** Delivery window "HH:mm" (outside it AddOrder answers 47). */
    public void setDeliveryWindow(String from, String to) {
        synchronized (store) {
            store.deliveryFrom = from;
            store.deliveryTo = to;
        }
    }

    /** What the launch advertisement (type 1) opens: a product, else a category (0 = none). */
    public void setAdvertisement(int productId, int categoryId) {
        synchronized (store) {
            JsonObject ad = store.find("Advertisements", "TypeId", 1);
            ad.addProperty("ProductId", productId);
            ad.addProperty("CategoryId", categoryId);
        }
    }

    /** Sets an order's status (6 = Closed, rateable) and notifies its member; false if there is no such order. */
    public boolean setOrderStatus(int orderId, int status) {
        synchronized (store) {
            return order.setStatus(orderId, status);
        }
    }

    /** Gives a product other price entries (Id, Size, Price, OfferPrice) as JSON, "[]" for none. */
    public void setPrices(int productId, String prices) {
        synchronized (store) {
            store.byId("Products", productId).add("Prices", JsonParser.parseString(prices));
        }
    }

    /** Answers one call (as "GET Order/GetUserAddresses") with HTTP 500 from now on. */
    public void failCall(String call) {
        synchronized (store) {
            failing.add(call);
        }
    }

    // ---- for tests: state (copies) ----

    private static List<JsonObject> copies(List<JsonObject> list, Integer userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list)
            if (userId == null || Json.integer(o, "UserId", 0) == userId) out.add(o.deepCopy());
        return out;
    }

    private Integer userId(String mobile) {
        Store.User u = store.userByMobile(mobile);
        return u == null ? -1 : u.id;
    }

    /** A member: Id, MobileNumber, FirstName, LastName, BirthDate, CountryId, LanguageId, Tier, Balance,
     * RedeemedPoints, ExpiredPoints, PlayerId, UsedPromoCodes, IsCompleted; null if unknown. */
    public JsonObject user(String mobile) {
        synchronized (store) {
            Store.User u = store.userByMobile(mobile);
            if (u == null) return null;
            return Json.obj("Id", u.id, "MobileNumber", u.mobile, "FirstName", u.firstName, "LastName", u.lastName,
                    "BirthDate", u.birthDate, "CountryId", u.countryId, "LanguageId", u.languageId, "Tier", u.tier,
                    "Balance", u.balance, "RedeemedPoints", u.redeemedPoints, "ExpiredPoints", u.expiredPoints,
                    "PlayerId", u.playerId, "UsedPromoCodes", new ArrayList<>(u.usedPromoCodes),
                    "IsCompleted", u.isCompleted());
        }
    }

    /** The member's points balance (-1 if unknown). */
    public int pointsBalance(String mobile) {
        synchronized (store) {
            Store.User u = store.userByMobile(mobile);
            return u == null ? -1 : u.balance;
        }
    }

    /** The member's orders, oldest first, as stored (details shape, with UserId, IsRated, RateValue, CustomerFeedback). */
    public List<JsonObject> orders(String mobile) {
        synchronized (store) {
            return copies(store.orders, userId(mobile));
        }
    }

    /** The member's addresses (Id, Name, Address, CityId, ...). */
    public List<JsonObject> addresses(String mobile) {
        synchronized (store) {
            return copies(new ArrayList<>(store.addresses.values()), userId(mobile));
        }
    }

    /** The member's balance history lines, oldest first (Points signed, TransactionType 0 opening,
     * 1 order, 2 transfer in, 3 transfer out, 4 redeem). */
    public List<JsonObject> balanceHistory(String mobile) {
        synchronized (store) {
            return copies(store.history, userId(mobile));
        }
    }

    /** The member's notifications, oldest first (Id, TriggerTypeId, TriggerId, Title, Body, IsReaded). */
    public List<JsonObject> notifications(String mobile) {
        synchronized (store) {
            return copies(store.notifications, userId(mobile));
        }
    }

    /** The member's redeemed rewards (RewardId, Points, CreationDate). */
    public List<JsonObject> redemptions(String mobile) {
        synchronized (store) {
            return copies(store.redemptions, userId(mobile));
        }
    }

    /** Branch ratings sent by Branch/RateUs (UserId, BranchId, RateValue, FeedBack). */
    public List<JsonObject> branchRatings() {
        synchronized (store) {
            return copies(store.branchRatings, null);
        }
    }

    /** Messages sent by Common/SendContactMessage (UserId or null, Email, Message). */
    public List<JsonObject> contactMessages() {
        synchronized (store) {
            return copies(store.contactMessages, null);
        }
    }

    /** Reports sent by Common/ApplicationLogException, as sent, plus ReceivedDate. */
    public List<JsonObject> exceptionReports() {
        synchronized (store) {
            return copies(store.exceptionReports, null);
        }
    }

    /** Push ids sent by Notification/UpdateNotificationToken, with the member id (0 = guest). */
    public Map<String, Integer> notificationTokens() {
        synchronized (store) {
            return new HashMap<>(store.notificationTokens);
        }
    }
}
