package backend;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * One request to the stand-in backend: query parameters, headers (names in lower case), the JSON
 * body if any, and the signed-in user resolved from the access token.
 */
final class Req {

    final String path;
    final Map<String, String> query;
    final Map<String, String> headers;
    final JsonObject body;
    /** The user of a valid access token, or null. */
    final Store.User user;

    Req(String path, Map<String, String> query, Map<String, String> headers, JsonObject body, Store.User user) {
        this.path = path;
        this.query = query;
        this.headers = headers;
        this.body = body;
        this.user = user;
    }

    String q(String name) {
        return query.get(name);
    }

    int qInt(String name, int def) {
        return Json.parseInt(query.get(name), def);
    }

    String header(String name) {
        return headers.get(name.toLowerCase());
    }

    /** The signed-in user; an absent or stale access token is answered with HTTP 401. */
    Store.User requireUser() {
        if (user == null) throw new Json.HttpError(401, 2, "Authorization has been denied for this request.");
        return user;
    }

    /** Arabic when the UserLanguage header says 1, else the user's stored language. */
    boolean arabic() {
        String l = header("UserLanguage");
        if (l != null && !l.isEmpty()) return l.trim().equals("1") || l.trim().equalsIgnoreCase("ar");
        return user != null && user.languageId == 1;
    }
}
