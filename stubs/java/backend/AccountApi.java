package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.UUID;

/**
 * Sign-in by mobile number (verification code, session and access tokens) and the profile
 * endpoints of the stand-in backend. No SMS is sent: each code is printed to the log.
 */
final class AccountApi {

    static final long CODE_VALID_MS = 5 * 60 * 1000;
    static final long RESEND_WAIT_MS = 30 * 1000;

    private final Store store;
    private final SecureRandom random = new SecureRandom();

    AccountApi(Store store) {
        this.store = store;
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private void sendCode(Store.Verification v) {
        v.code = String.format("%04d", random.nextInt(10000));
        v.sentAt = System.currentTimeMillis();
        v.expiresAt = v.sentAt + CODE_VALID_MS;
        store.lastCodes.put(Store.normalize(v.mobile), v.code);
        System.out.println("[backend] verification code for " + v.mobile + ": " + v.code);
    }

    /** Body {"MobileNumber":"+962791234567","CountryId":"113"}; Data = the temporary token. */
    JsonObject verifyMobileNumber(Req r) {
        String digits = Store.normalize(Json.str(r.body, "MobileNumber"));
        if (digits.length() < 8 || digits.length() > 15) return Json.fail(1, "Invalid mobile number.");
        Store.Verification v = new Store.Verification();
        v.mobile = "+" + digits;
        v.countryId = Json.integer(r.body, "CountryId", 113);
        sendCode(v);
        String temp = token();
        store.verifications.put(temp, v);
        return Json.ok("Data", temp);
    }

    JsonObject resendVerificationCode(Req r) {
        Store.Verification v = store.verifications.get(r.header("TempSessionToken"));
        if (v == null) return Json.fail(2, "Unknown verification session.");
        if (System.currentTimeMillis() - v.sentAt < RESEND_WAIT_MS)
            return Json.fail(8, "Please wait before asking for a new code.");
        sendCode(v);
        return Json.ok();
    }

    /** A right code gives the session token (and an access token) and tells whether the profile is complete. */
    JsonObject checkValidationCode(Req r) {
        Store.Verification v = store.verifications.get(r.header("TempSessionToken"));
        if (v == null) return Json.fail(2, "Unknown verification session.");
        if (!v.code.equals(r.q("verificationCode"))) return Json.fail(5, "Invalid verification code.");
        if (System.currentTimeMillis() > v.expiresAt) return Json.fail(6, "The verification code has expired.");
        store.verifications.remove(r.header("TempSessionToken"));
        Store.User u = store.userByMobile(v.mobile);
        if (u == null) {
            u = store.addUser(v.mobile);
            if (store.byId("Countries", v.countryId) != null) u.countryId = v.countryId;
        }
        String session = newSession(u);
        String access = newAccessToken(session);
        return Json.ok("SessionToken", session, "AccessToken", access, "IsProfileCompleted", u.isCompleted());
    }

    String newSession(Store.User u) {
        String session = token();
        store.sessions.put(session, u.id);
        return session;
    }

    String newAccessToken(String session) {
        String access = token();
        store.accessTokens.put(access, store.sessions.get(session));
        return access;
    }

    /** Exchanges the SessionToken header for a new access token; an unknown or revoked one gets 401. */
    JsonObject login(Req r) {
        String session = r.header("SessionToken");
        if (session == null || !store.sessions.containsKey(session))
            throw new Json.HttpError(401, 2, "Invalid session.");
        return Json.ok("Data", newAccessToken(session));
    }

    JsonObject getProfileData(Req r) {
        Store.User u = r.requireUser();
        JsonObject country = store.byId("Countries", u.countryId);
        return Json.ok("FirstName", u.firstName, "LastName", u.lastName,
                "BirthDate", u.birthDate == null ? null : u.birthDate + "T00:00:00",
                "MobileNumber", u.mobile, "CountryId", u.countryId,
                "CountryName", country == null ? null : Store.text(country, "Name", r.arabic()));
    }

    /** Body {"FirstName","LastName","BirthDate"?: "yyyy-M-d","CountryId":"113"}; a birth date is set once. */
    JsonObject updateProfile(Req r) {
        Store.User u = r.requireUser();
        String first = Json.str(r.body, "FirstName");
        String last = Json.str(r.body, "LastName");
        if (first == null || first.trim().isEmpty() || last == null || last.trim().isEmpty())
            return Json.fail(1, "First and last name are required.");
        String birth = Json.str(r.body, "BirthDate");
        if (birth != null && !birth.trim().isEmpty() && u.birthDate == null) {
            try {
                String[] p = birth.split("T")[0].trim().split("-");
                u.birthDate = LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])).toString();
            } catch (RuntimeException e) {
                return Json.fail(1, "Invalid birth date.");
            }
        }
        int country = Json.integer(r.body, "CountryId", u.countryId);
        if (store.byId("Countries", country) != null) u.countryId = country;
        u.firstName = first.trim();
        u.lastName = last.trim();
        return Json.ok();
    }

    JsonObject updateLanguage(Req r) {
        Store.User u = r.requireUser();
        int lang = r.qInt("languageId", 0);
        if (lang != 1 && lang != 2) return Json.fail(1, "Unknown language.");
        u.languageId = lang;
        return Json.ok();
    }

    /** Keeps the push id with the signed-in user (0 for a guest). */
    JsonObject updateNotificationToken(Req r) {
        String id = r.q("updateNotificationToken");
        if (id == null || id.isEmpty()) return Json.fail(1, "No notification token.");
        store.notificationTokens.put(id, r.user == null ? 0 : r.user.id);
        if (r.user != null) r.user.playerId = id;
        return Json.ok("Data", null);
    }

    JsonObject getCountries(Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : store.list("Countries")) {
            JsonObject c = e.getAsJsonObject();
            list.add(Json.obj("Id", Json.integer(c, "Id", 0), "Name", Store.text(c, "Name", r.arabic()),
                    "CallingCode", Json.str(c, "CallingCode")));
        }
        return Json.ok("CountriesList", list);
    }
}
