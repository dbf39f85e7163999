package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Points of the stand-in backend: loyalty summary, balance history (one line per change),
 * transfers between members, tiers, rewards and their redemption.
 */
final class LoyaltyApi {

    private final Store store;

    LoyaltyApi(Store store) {
        this.store = store;
    }

    JsonObject getUserLoyaltyData(Req r) {
        Store.User u = r.requireUser();
        JsonObject l = store.loyalty;
        return Json.ok("Balance", u.balance, "RedeemedPoints", u.redeemedPoints, "ExpiredPoints", u.expiredPoints,
                "CurrencyDisplayName", Json.str(store.shop, "Currency"),
                "AddConvertionData", Json.obj("EquivalentCashAmountPerUnit", Json.integer(l, "EarnCash", 1),
                        "NumberOfPoints", Json.integer(l, "EarnPoints", 1)),
                "RedeemConvertionData", Json.obj("EquivalentCashAmountPerUnit", Json.integer(l, "RedeemCash", 1),
                        "NumberOfPoints", Json.integer(l, "RedeemPoints", 1)));
    }

    /** The member's points changes, newest first, paged. */
    JsonObject getUserBalanceHistory(Req r) {
        Store.User u = r.requireUser();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject h : store.history) if (Json.integer(h, "UserId", 0) == u.id) mine.add(0, h);
        JsonArray list = new JsonArray();
        for (JsonObject h : Store.page(mine, r.qInt("pageNumber", 1), store.pageSize()))
            list.add(Json.pick(h, "Points", "Description", "CreationDate", "ActivationDate", "ExpiryDate"));
        return Json.ok("UserBalanceHistoryModel", list);
    }

    /** Body {"MobileNumber":"+962...","TransferBalance":"150"}: moves points to another member. */
    JsonObject transferCustomerBalance(Req r) {
        Store.User u = r.requireUser();
        Store.User to = store.userByMobile(Json.str(r.body, "MobileNumber"));
        int points = Json.integer(r.body, "TransferBalance", 0);
        if (to == null) return Json.fail(4, "No member has this mobile number.");
        if (to.id == u.id) return Json.fail(13, "You cannot transfer points to yourself.");
        if (points < Json.integer(store.loyalty, "TransferMinimum", 1))
            return Json.fail(1, "The least transfer is " + Json.integer(store.loyalty, "TransferMinimum", 1) + " points.");
        if (points > u.balance) return Json.fail(12, "Not enough balance.");
        store.addPoints(u, -points, 3, "Transfer to " + to.mobile, null);
        store.addPoints(to, points, 2, "Transfer from " + u.mobile, null);
        store.notify(to.id, 17, 0, "Points received", u.mobile + " sent you " + points + " points.");
        return Json.ok("Data", String.valueOf(u.balance));
    }

    JsonObject getTierConversionValues(Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : store.list("Tiers")) {
            JsonObject t = e.getAsJsonObject();
            list.add(Json.obj("PersentValue", Json.dbl(t, "PersentValue", 0), "Discount", Json.dbl(t, "Discount", 0)));
        }
        return Json.ok("PointsSchemaModel", list);
    }

    JsonObject getRewards(Req r) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : store.list("Rewards")) all.add(e.getAsJsonObject());
        JsonArray list = new JsonArray();
        for (JsonObject s : Store.page(all, r.qInt("pageNumber", 1), store.pageSize()))
            list.add(Json.obj("Id", Json.integer(s, "Id", 0), "Name", Store.text(s, "Name", r.arabic()),
                    "Points", Json.integer(s, "Points", 0), "Description", Store.text(s, "Description", r.arabic()),
                    "ImageUrl", store.image(Json.str(s, "ImageUrl"))));
        return Json.ok("RewardModel", list);
    }

    /** Costs the reward's points: 22 when the balance is short, 23 for a once-only reward taken before. */
    JsonObject redeemReward(Req r) {
        Store.User u = r.requireUser();
        JsonObject s = store.byId("Rewards", r.qInt("id", 0));
        if (s == null) return Json.fail(1, "Unknown reward.");
        int id = Json.integer(s, "Id", 0);
        if (Json.bool(s, "OncePerUser"))
            for (JsonObject x : store.redemptions)
                if (Json.integer(x, "UserId", 0) == u.id && Json.integer(x, "RewardId", 0) == id)
                    return Json.fail(23, "This reward can be redeemed once only.");
        int cost = Json.integer(s, "Points", 0);
        if (u.balance < cost) return Json.fail(22, "Not enough points.");
        store.addPoints(u, -cost, 4, "Redeemed " + Json.str(s, "Name"), null);
        u.redeemedPoints += cost;
        int redemption = store.newId();
        store.redemptions.add(Json.obj("Id", redemption, "UserId", u.id, "RewardId", id, "Points", cost,
                "Code", "RW" + redemption, "RedemptionDate", Json.utc(Json.utcNow())));
        store.notify(u.id, 4, id, "Reward redeemed", "You redeemed " + Json.str(s, "Name") + ".");
        return Json.ok();
    }

    /** The member's redeemed rewards (the wallet), newest first, each with its voucher code. */
    JsonObject getRedemptionRewards(Req r) {
        Store.User u = r.requireUser();
        JsonArray list = new JsonArray();
        for (int i = store.redemptions.size() - 1; i >= 0; i--) {
            JsonObject x = store.redemptions.get(i);
            if (Json.integer(x, "UserId", 0) == u.id) {
                JsonObject s = store.byId("Rewards", Json.integer(x, "RewardId", 0));
                list.add(Json.obj("Name", Store.text(s, "Name", r.arabic()), "ImageUrl", store.image(Json.str(s, "ImageUrl")),
                        "Code", Json.str(x, "Code"), "RedemptionDate", Json.str(x, "RedemptionDate")));
            }
        }
        return Json.ok("Data", list);
    }
}
