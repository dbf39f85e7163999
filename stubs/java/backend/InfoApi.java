package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * App version, exception reports, system texts, branches, contact and notifications of the
 * stand-in backend.
 */
final class InfoApi {

    private final Store store;

    InfoApi(Store store) {
        this.store = store;
    }

    JsonObject getApplicationVersion(Req r) {
        JsonObject v = store.appVersion;
        return Json.ok("VersionNumber", Json.str(v, "VersionNumber"), "DownLoadUrl", Json.str(v, "DownLoadUrl"),
                "ForceUpdate", Json.bool(v, "ForceUpdate"), "LastDateToUpdate", Json.str(v, "LastDateToUpdate"),
                "CanRecieveOrder", Json.bool(v, "CanRecieveOrder"),
                "ReasonForStoppingOrder", Json.str(v, "ReasonForStoppingOrder"));
    }

    /** Body {"ClassName","StackTrace","Platform","ApplicationVersion"}: kept as sent, with the time. */
    JsonObject applicationLogException(Req r) {
        JsonObject report = r.body == null ? new JsonObject() : r.body.deepCopy();
        report.addProperty("ReceivedDate", Json.utc(Json.utcNow()));
        store.exceptionReports.add(report);
        return Json.ok();
    }

    JsonObject getSystemResource(Req r) {
        JsonObject res = store.find("SystemResources", "Group", r.qInt("resourceGroup", 0));
        if (res == null) return Json.fail(1, "Unknown resource group.");
        return Json.ok("Data", Store.text(res, "Text", r.arabic()));
    }

    // ---- branches ----

    JsonObject getBranches(Req r) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : store.list("Branches")) all.add(e.getAsJsonObject());
        if (r.qInt("merchantId", 0) != 1) all.clear();
        JsonArray list = new JsonArray();
        for (JsonObject b : Store.page(all, r.qInt("pageNumber", 1), store.pageSize())) {
            JsonArray images = Json.array(b, "Images");
            list.add(Json.obj("Id", Json.integer(b, "Id", 0), "Name", Store.text(b, "Name", r.arabic()),
                    "ImageUrl", images.size() == 0 ? "" : store.image(images.get(0).getAsString())));
        }
        return Json.ok("BranchModel", list);
    }

    JsonObject getBranchDetails(Req r) {
        JsonObject b = store.byId("Branches", r.qInt("branchId", 0));
        if (b == null) return Json.fail(1, "Unknown branch.");
        JsonArray images = new JsonArray();
        int n = 0;
        for (JsonElement e : Json.array(b, "Images")) images.add(Json.obj("Id", ++n, "ImageUrl", store.image(e.getAsString())));
        return Json.ok("Name", Store.text(b, "Name", r.arabic()),
                "Description", Store.text(b, "Description", r.arabic()), "OpeningHours", Json.str(b, "OpeningHours"),
                "Address", Store.text(b, "Address", r.arabic()), "Latitude", Json.str(b, "Latitude"),
                "Longitude", Json.str(b, "Longitude"), "Mobile", Json.str(b, "Mobile"), "BranchImageModel", images);
    }

    /** Body {"BranchId","RateValue","FeedBack"}. */
    JsonObject rateUs(Req r) {
        Store.User u = r.requireUser();
        if (store.byId("Branches", Json.integer(r.body, "BranchId", 0)) == null) return Json.fail(1, "Unknown branch.");
        double value = Json.dbl(r.body, "RateValue", 0);
        if (value < 1 || value > 5) return Json.fail(1, "Rate from 1 to 5.");
        store.branchRatings.add(Json.obj("UserId", u.id, "BranchId", Json.integer(r.body, "BranchId", 0),
                "RateValue", value, "FeedBack", Json.str(r.body, "FeedBack"), "CreationDate", Json.utc(Json.utcNow())));
        return Json.ok("Data", null);
    }

    // ---- contact ----

    JsonObject getContactInfo(Req r) {
        JsonObject c = store.seed.getAsJsonObject("Contact").deepCopy();
        c.addProperty("IsSucceeded", true);
        c.add("Errors", new JsonArray());
        return c;
    }

    /** Body {"Email","Message"}; kept with the member (if signed in) and the time. */
    JsonObject sendContactMessage(Req r) {
        String email = Json.str(r.body, "Email");
        String message = Json.str(r.body, "Message");
        if (message == null || message.trim().isEmpty()) return Json.fail(1, "The message is empty.");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Json.fail(1, "Invalid e-mail.");
        int id = store.newId();
        store.contactMessages.add(Json.obj("Id", id, "UserId", r.user == null ? null : r.user.id, "Email", email.trim(),
                "Message", message.trim(), "CreationDate", Json.utc(Json.utcNow())));
        return Json.ok("Data", String.valueOf(id));
    }

    // ---- notifications ----

    private List<JsonObject> notificationsOf(Store.User u) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject n : store.notifications) if (Json.integer(n, "UserId", 0) == u.id) mine.add(0, n);
        return mine;
    }

    JsonObject getUserNotifications(Req r) {
        List<JsonObject> mine = notificationsOf(r.requireUser());
        int size = Math.max(1, r.qInt("maximumNotificationNumberToGet", store.pageSize()));
        JsonArray list = new JsonArray();
        for (JsonObject n : Store.page(mine, r.qInt("pageNumber", 1), size))
            list.add(Json.pick(n, "Id", "TriggerTypeId", "TriggerId", "Title", "Body", "CreationDate", "IsReaded"));
        return Json.ok("NotificationList", list);
    }

    /** Data = unread count; OrderPossibilityResult = whether ordering is open now and its window. */
    JsonObject getNumberofUnreadNotification(Req r) {
        int unread = 0;
        for (JsonObject n : notificationsOf(r.requireUser())) if (!Json.bool(n, "IsReaded")) unread++;
        return Json.ok("Data", unread, "OrderPossibilityResult", store.orderPossibility());
    }

    /** notificationIds = "12" or "12,13": the member's own notifications become read. */
    JsonObject updateSubscriberNotificationStatus(Req r) {
        Store.User u = r.requireUser();
        String ids = r.q("notificationIds") == null ? "" : r.q("notificationIds");
        for (String id : ids.split(","))
            for (JsonObject n : store.notifications)
                if (Json.integer(n, "UserId", 0) == u.id && Json.integer(n, "Id", 0) == Json.parseInt(id, -1))
                    n.addProperty("IsReaded", true);
        return Json.ok();
    }
}
