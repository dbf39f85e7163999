package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Addresses, order setup, promo codes, placing orders (priced from the catalogue), order history,
 * details, rating and reorder of the stand-in backend.
 */
final class OrderApi {

    private final Store store;
    private final CatalogApi catalog;

    OrderApi(Store store, CatalogApi catalog) {
        this.store = store;
        this.catalog = catalog;
        for (Store.User u : store.users.values()) {
            JsonObject seedUser = store.byId("Users", u.id);
            for (JsonElement e : Json.array(seedUser, "Orders")) seedOrder(u, e.getAsJsonObject());
        }
    }

    // ---- addresses ----

    private JsonObject address(JsonObject a, boolean ar) {
        JsonObject city = store.byId("Cities", Json.integer(a, "CityId", 0));
        JsonObject o = a.deepCopy();
        o.remove("UserId");
        o.addProperty("CityName", city == null ? null : Store.text(city, "Name", ar));
        return o;
    }

    JsonObject getUserAddresses(Req r) {
        Store.User u = r.requireUser();
        JsonArray list = new JsonArray();
        for (JsonObject a : store.addresses.values())
            if (Json.integer(a, "UserId", 0) == u.id) list.add(address(a, r.arabic()));
        return Json.ok("Addresses", list);
    }

    /** Body {"Id"?,"Address","Name","CityId","BuildingNumber"?,"Latitude","Longitude"}; Data = the id. */
    JsonObject addNewCustomerAddress(Req r) {
        return saveAddress(r, r.requireUser(), new JsonObject());
    }

    JsonObject updateCustomerAddress(Req r) {
        Store.User u = r.requireUser();
        JsonObject a = store.addresses.get(Json.integer(r.body, "Id", 0));
        if (a == null || Json.integer(a, "UserId", 0) != u.id) return Json.fail(1, "Unknown address.");
        return saveAddress(r, u, a);
    }

    private JsonObject saveAddress(Req r, Store.User u, JsonObject a) {
        JsonObject b = r.body;
        String name = Json.str(b, "Name");
        String text = Json.str(b, "Address");
        int city = Json.integer(b, "CityId", 0);
        if (name == null || name.trim().isEmpty() || text == null || text.trim().isEmpty())
            return Json.fail(1, "Name and address are required.");
        if (store.byId("Cities", city) == null) return Json.fail(1, "Unknown city.");
        int id = a.has("Id") ? Json.integer(a, "Id", 0) : store.newId();
        a.addProperty("Id", id);
        a.addProperty("UserId", u.id);
        a.addProperty("Name", name.trim());
        a.addProperty("Address", text.trim());
        a.addProperty("CityId", city);
        for (String k : new String[]{"AreaId", "BuildingNumber", "Floor", "Apartment", "Latitude", "Longitude"})
            if (b.has(k)) a.add(k, b.get(k));
        store.addresses.put(id, a);
        return Json.ok("Data", String.valueOf(id));
    }

    JsonObject deleteCustomerAddress(Req r) {
        Store.User u = r.requireUser();
        JsonObject a = store.addresses.get(r.qInt("id", 0));
        if (a == null || Json.integer(a, "UserId", 0) != u.id) return Json.fail(1, "Unknown address.");
        store.addresses.remove(r.qInt("id", 0));
        return Json.ok("Data", null);
    }

    JsonObject getCities(Req r) {
        int country = r.qInt("countryId", 113);
        JsonArray list = new JsonArray();
        for (JsonElement e : store.list("Cities")) {
            JsonObject c = e.getAsJsonObject();
            if (Json.integer(c, "CountryId", 0) == country)
                list.add(Json.obj("Id", Json.integer(c, "Id", 0), "Name", Store.text(c, "Name", r.arabic())));
        }
        if (list.size() == 0) return Json.fail(1, "No cities for this country.");
        return Json.ok("CitiesList", list);
    }

    JsonObject getDeliveryAreas(Req r) {
        int city = r.qInt("cityId", 0);
        JsonArray list = new JsonArray();
        for (JsonElement e : store.list("Areas")) {
            JsonObject a = e.getAsJsonObject();
            if (Json.integer(a, "CityId", 0) == city)
                list.add(Json.obj("Id", Json.integer(a, "Id", 0), "Name", Store.text(a, "Name", r.arabic())));
        }
        return Json.ok("AreasList", list);
    }

    // ---- setup and promo codes ----

    JsonObject getOrderSetupData(Req r) {
        Store.User u = r.requireUser();
        return Json.ok("DeliveryFees", Json.dbl(store.shop, "DeliveryFees", 0), "Tax", Json.dbl(store.shop, "Tax", 0),
                "Discount", Json.dbl(store.tier(u), "Discount", 0));
    }

    JsonObject promo(String code) {
        for (JsonElement e : store.list("PromoCodes"))
            if (Json.str(e.getAsJsonObject(), "Code").equalsIgnoreCase(code == null ? "" : code.trim()))
                return e.getAsJsonObject();
        return null;
    }

    static boolean expired(JsonObject promo) {
        String exp = Json.str(promo, "ExpiryDate");
        return exp != null && LocalDateTime.parse(exp).isBefore(Json.utcNow());
    }

    /** PromotionCodeStatus: 0 expired or inactive, 1 used by this member, 2 unknown, 4 valid, 5 below the minimum. */
    JsonObject checkPromotionCode(Req r) {
        Store.User u = r.requireUser();
        JsonObject p = promo(r.q("promotionCode"));
        double amount = 0;
        try {
            amount = Double.parseDouble(r.q("orderAmount"));
        } catch (RuntimeException ignored) {
        }
        int status;
        if (p == null) status = 2;
        else if (!Json.bool(p, "Active") || expired(p)) status = 0;
        else if (u.usedPromoCodes.contains(Json.str(p, "Code"))) status = 1;
        else if (amount > 0 && amount < Json.dbl(p, "MinimumOrderAmount", 0)) status = 5;
        else status = 4;
        return Json.ok("PromotionCodeStatus", status,
                "PromotionType", p == null ? null : Json.integer(p, "PromotionType", 0),
                "Value", p == null ? null : Json.dbl(p, "Value", 0),
                "MinimumOrderAmount", p == null ? 0.0 : Json.dbl(p, "MinimumOrderAmount", 0));
    }

    // ---- placing an order ----

    /**
     * Prices the body's "OrderItems" from the catalogue into stored order lines; returns a failure
     * envelope (with the out-of-stock names for code 21) or null when every line is valid.
     */
    private JsonObject priceItems(JsonArray in, JsonArray out, boolean ar) {
        JsonArray outOfStock = new JsonArray();
        if (in.size() == 0) return Json.fail(1, "The order has no items.");
        for (JsonElement e : in) {
            JsonObject line = e.getAsJsonObject();
            JsonObject p = catalog.product(Json.integer(line, "ItemID", 0));
            if (p == null || !Json.bool(p, "HasOnlineOrdering")) return Json.fail(1, "Unknown product.");
            String name = Store.text(p, "Name", ar);
            if (!Json.bool(p, "InStock")) {
                outOfStock.add(Json.obj("ProductName", name));
                continue;
            }
            JsonObject price = null;
            for (JsonElement x : Json.array(p, "Prices"))
                if (Json.integer(x.getAsJsonObject(), "Id", 0) == Json.integer(line, "PriceId", 0)) price = x.getAsJsonObject();
            int qty = Json.integer(line, "Quantity", 0);
            if (price == null || qty < 1 || qty > 100) return Json.fail(1, "Invalid price or quantity for " + name + ".");
            JsonArray options = new JsonArray();
            double optionsPrice = 0;
            List<Integer> groupsChosen = new ArrayList<>();
            for (JsonElement oe : Json.array(line, "OrderItemOptions")) {
                JsonObject o = oe.getAsJsonObject();
                int itemId = Json.integer(o, "ProductOptionItemId", 0);
                if (itemId == 0) continue; // options of an item without options come as empty strings
                JsonObject group = null, item = null;
                for (JsonElement g : Json.array(p, "Options"))
                    for (JsonElement i : Json.array(g.getAsJsonObject(), "Items"))
                        if (Json.integer(i.getAsJsonObject(), "ProductOptionItemId", 0) == itemId) {
                            group = g.getAsJsonObject();
                            item = i.getAsJsonObject();
                        }
                if (item == null || Json.integer(group, "OptionId", 0) != Json.integer(o, "OptionId", 0))
                    return Json.fail(1, "Invalid option for " + name + ".");
                groupsChosen.add(Json.integer(group, "OptionId", 0));
                optionsPrice += Json.dbl(item, "Price", 0);
                options.add(Json.obj("OptionId", Json.integer(group, "OptionId", 0), "ProductOptionItemId", itemId,
                        "Name", Json.str(item, "Name"), "Price", Json.dbl(item, "Price", 0)));
            }
            for (JsonElement g : Json.array(p, "Options")) {
                int gid = Json.integer(g.getAsJsonObject(), "OptionId", 0);
                long chosen = groupsChosen.stream().filter(x -> x == gid).count();
                if (Json.integer(g.getAsJsonObject(), "OptionType", 1) == 2 && chosen != 1)
                    return Json.fail(1, "Choose one " + Json.str(g.getAsJsonObject(), "OptionName") + " for " + name + ".");
            }
            double base = Json.dbl(price, "Price", 0);
            double offer = Json.dbl(price, "OfferPrice", 0);
            if (Json.bool(p, "IncludedInTotalPriceLimitation") && base > Json.dbl(p, "OrderTotalPriceLimitation", 0))
                return Json.fail(1, name + " is above the online order limit.");
            out.add(Json.obj("ProductId", Json.integer(p, "Id", 0), "CategoryId", Json.integer(p, "CategoryId", 0),
                    "BrandId", catalog.brandId(), "PriceId", Json.integer(price, "Id", 0), "Name", name,
                    "Label", Json.str(price, "Size"), "Url", catalog.firstImage(p), "Quantity", qty,
                    "Price", base, "OfferPrice", offer,
                    "SpecialInstructions", Json.str(line, "SpecialInstructions") == null ? "" : Json.str(line, "SpecialInstructions"),
                    "OrderItemOptions", options,
                    "NoneOfferTotalPrice", Json.round((base + optionsPrice) * qty),
                    "TotalPriceWithOptionItemsPrices", Json.round(((offer > 0 ? offer : base) + optionsPrice) * qty)));
        }
        if (outOfStock.size() > 0) {
            JsonObject f = Json.fail(21, "Some items are out of stock.");
            f.add("OutOfStockItem", outOfStock);
            return f;
        }
        return null;
    }

    /**
     * Body as CheckOutOrder sends it ("OrderItems", "ShippingAddressId", "PromotionCode"...).
     * Totals: subtotal of lines, minus the tier discount, minus the promo, plus tax on the rest,
     * plus the delivery fee. Points are earned on the total at the seed's rate and tier bonus.
     */
    JsonObject addOrder(Req r) {
        Store.User u = r.requireUser();
        JsonObject b = r.body == null ? new JsonObject() : r.body;
        JsonObject result = order(u, b, r.arabic());
        if (!Json.bool(result, "IsSucceeded")) {
            result.add("OrderPossibilityResult", store.orderPossibility());
            if (!result.has("OutOfStockItem")) result.add("OutOfStockItem", new JsonArray());
            result.add("UnavailableItems", new JsonArray());
            result.add("CustomerPaymentCardInfos", new JsonArray());
        }
        return result;
    }

    private JsonObject placeOrder(Store.User u, JsonObject b, boolean ar) {
        if (!Json.bool(store.appVersion, "CanRecieveOrder")) {
            String reason = Json.str(store.appVersion, "ReasonForStoppingOrder");
            return Json.fail(45, reason == null || reason.isEmpty() ? "Orders are not accepted now." : reason);
        }
        if (!Store.within(store.orderFrom, store.orderTo)) return Json.fail(37, "The shop is closed now.");
        if (!Store.within(store.deliveryFrom, store.deliveryTo)) return Json.fail(47, "No delivery at this time.");
        JsonObject address = store.addresses.get(Json.integer(b, "ShippingAddressId", 0));
        if (address == null || Json.integer(address, "UserId", 0) != u.id) return Json.fail(1, "Unknown address.");
        JsonArray lines = new JsonArray();
        JsonObject error = priceItems(Json.array(b, "OrderItems"), lines, ar);
        if (error != null) return error;
        double sub = 0;
        for (JsonElement e : lines) sub += Json.dbl(e.getAsJsonObject(), "TotalPriceWithOptionItemsPrices", 0);
        double tierDiscount = Json.dbl(store.tier(u), "Discount", 0);
        double brandDiscount = sub * tierDiscount;
        double rest = sub - brandDiscount;
        String code = Json.str(b, "PromotionCode");
        JsonObject promo = null;
        double promoAmount = 0;
        if (code != null && !code.trim().isEmpty()) {
            promo = promo(code);
            if (promo == null) return Json.fail(16, "Promo code does not exist.");
            if (!Json.bool(promo, "Active")) return Json.fail(17, "Promo code is not active.");
            if (expired(promo)) return Json.fail(19, "Promo code has expired.");
            if (u.usedPromoCodes.contains(Json.str(promo, "Code"))) return Json.fail(18, "Promo code already used.");
            if (sub < Json.dbl(promo, "MinimumOrderAmount", 0)) return Json.fail(15, "Order below the promo minimum.");
            double value = Json.dbl(promo, "Value", 0);
            promoAmount = Json.integer(promo, "PromotionType", 0) == 0 ? rest * value / 100 : Math.min(value, rest);
            rest -= promoAmount;
        }
        double tax = Json.dbl(store.shop, "Tax", 0);
        double taxAmount = rest * tax;
        double fees = Json.dbl(store.shop, "DeliveryFees", 0);
        double total = Json.round(rest + taxAmount + fees);
        JsonObject order = Json.obj("Id", store.newId(), "UserId", u.id, "Status", 1,
                "CreationDate", Json.utc(Json.utcNow()), "DeliveryDate", Json.utc(LocalDateTime.now().withNano(0)),
                "IsScheduled", false, "ShippingAddressId", Json.integer(address, "Id", 0),
                "AddressName", Json.str(address, "Name"), "Address", Json.str(address, "Address"),
                "OrderDeliveryMethod", Json.integer(b, "OrderDeliveryMethod", 1),
                "SpecialInstructions", Json.str(b, "SpecialInstructions"), "PaymentsType", Json.integer(b, "PaymentsType", 1),
                "HasGiftWrapping", Json.bool(b, "HasGiftWrapping"),
                "PromotionCode", promo == null ? null : Json.str(promo, "Code"),
                "PromotionType", promo == null ? null : Json.integer(promo, "PromotionType", 0),
                "DiscountAmount", promo == null ? null : Json.round(promoAmount),
                "DiscountSchema", tierDiscount, "BrandDiscount", Json.round(brandDiscount),
                "RedemptionAmount", 0.0, "SubTotalAmount", Json.round(sub), "Tax", tax,
                "TaxAmount", Json.round(taxAmount), "DeliveryFees", fees, "TotalAmount", total,
                "CurrencyAbbreviation", Json.str(store.shop, "Currency"), "IsRated", false, "RateValue", null,
                "CustomerFeedback", null, "OrderItems", lines);
        if (promo != null) u.usedPromoCodes.add(Json.str(promo, "Code"));
        store.orders.add(order);
        return Json.ok("OrderPossibilityResult", store.orderPossibility(), "UnavailableItems", new JsonArray(),
                "OutOfStockItem", new JsonArray(), "CustomerPaymentCardInfos", new JsonArray());
    }

    /** Points for a total: cash / EarnCash * EarnPoints, plus the tier's PersentValue, rounded down. */
    int pointsFor(Store.User u, double total) {
        double perCash = Json.dbl(store.loyalty, "EarnPoints", 0) / Json.dbl(store.loyalty, "EarnCash", 1);
        return (int) Math.floor(total * perCash * (1 + Json.dbl(store.tier(u), "PersentValue", 0)));
    }

    /** Places an order (from the app or the seed), then earns its points and notifies. */
    JsonObject order(Store.User u, JsonObject body, boolean ar) {
        JsonObject res = placeOrder(u, body, ar);
        if (!Json.bool(res, "IsSucceeded")) return res;
        JsonObject order = store.orders.get(store.orders.size() - 1);
        int id = Json.integer(order, "Id", 0);
        int points = pointsFor(u, Json.dbl(order, "TotalAmount", 0));
        order.addProperty("EarnedPoints", points);
        if (points > 0) store.addPoints(u, points, 1, "Points for order #" + id, id);
        store.notify(u.id, 11, id, "Order received", "Your order #" + id + " is pending for review.");
        return res;
    }

    private void seedOrder(Store.User u, JsonObject s) {
        String from = store.orderFrom, to = store.orderTo, dFrom = store.deliveryFrom, dTo = store.deliveryTo;
        boolean can = Json.bool(store.appVersion, "CanRecieveOrder");
        store.orderFrom = store.deliveryFrom = "00:00";
        store.orderTo = store.deliveryTo = "23:59";
        store.appVersion.addProperty("CanRecieveOrder", true);
        JsonObject res = placeOrder(u, s, false);
        store.orderFrom = from;
        store.orderTo = to;
        store.deliveryFrom = dFrom;
        store.deliveryTo = dTo;
        store.appVersion.addProperty("CanRecieveOrder", can);
        if (!Json.bool(res, "IsSucceeded")) throw new IllegalStateException("seed order: " + res);
        JsonObject order = store.orders.get(store.orders.size() - 1);
        store.orders.remove(order);
        order.addProperty("Id", Json.integer(s, "Id", 0));
        order.addProperty("Status", Json.integer(s, "Status", 1));
        LocalDateTime when = Json.utcNow().minusDays(Json.integer(s, "DaysAgo", 0));
        order.addProperty("CreationDate", Json.utc(when));
        order.addProperty("DeliveryDate", Json.utc(when));
        store.orders.add(0, order);
    }

    // ---- history, details, rating, reorder ----

    private JsonObject owned(Req r, String id) {
        Store.User u = r.requireUser();
        for (JsonObject o : store.orders)
            if (String.valueOf(Json.integer(o, "Id", -1)).equals(id) && Json.integer(o, "UserId", 0) == u.id) return o;
        return null;
    }

    /** The member's orders, newest first, paged. */
    JsonObject getUserOrders(Req r) {
        Store.User u = r.requireUser();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : store.orders) if (Json.integer(o, "UserId", 0) == u.id) mine.add(0, o);
        JsonArray list = new JsonArray();
        for (JsonObject o : Store.page(mine, r.qInt("pageNumber", 1), store.pageSize()))
            list.add(Json.pick(o, "Id", "Status", "IsScheduled", "IsRated", "CreationDate", "DeliveryDate",
                    "TotalAmount", "CurrencyAbbreviation"));
        return Json.ok("UserOrderModel", list);
    }

    JsonObject getOrderDetails(Req r) {
        JsonObject o = owned(r, r.q("id"));
        if (o == null) return Json.fail(1, "Unknown order.");
        JsonObject d = Json.pick(o, "Id", "Status", "IsScheduled", "IsRated", "CreationDate", "DeliveryDate",
                "CurrencyAbbreviation", "Tax", "TaxAmount", "DeliveryFees", "SubTotalAmount", "DiscountAmount",
                "RedemptionAmount", "BrandDiscount", "TotalAmount");
        JsonArray items = new JsonArray();
        for (JsonElement e : Json.array(o, "OrderItems")) {
            JsonObject line = Json.pick(e.getAsJsonObject(), "Name", "Url", "Quantity", "OfferPrice",
                    "NoneOfferTotalPrice", "TotalPriceWithOptionItemsPrices", "SpecialInstructions");
            JsonArray options = new JsonArray();
            for (JsonElement op : Json.array(e.getAsJsonObject(), "OrderItemOptions"))
                options.add(Json.pick(op.getAsJsonObject(), "Name"));
            line.add("OrderItemOptions", options);
            items.add(line);
        }
        d.add("OrderItems", items);
        d.addProperty("IsSucceeded", true);
        d.add("Errors", new JsonArray());
        return d;
    }

    /** Body {"OrderId","RateValue","CustomerFeedback"}: once, by the owner, on a closed order. */
    JsonObject rateOrder(Req r) {
        JsonObject o = owned(r, Json.str(r.body, "OrderId"));
        if (o == null) return Json.fail(1, "Unknown order.");
        if (Json.integer(o, "Status", 0) != 6) return Json.fail(1, "Only closed orders can be rated.");
        if (Json.bool(o, "IsRated")) return Json.fail(1, "The order is already rated.");
        double value = Json.dbl(r.body, "RateValue", 0);
        if (value < 1 || value > 5) return Json.fail(1, "Rate from 1 to 5.");
        o.addProperty("IsRated", true);
        o.addProperty("RateValue", value);
        o.addProperty("CustomerFeedback", Json.str(r.body, "CustomerFeedback"));
        return Json.ok("Data", null);
    }

    /** The order's lines at today's catalogue prices, skipping what can no longer be ordered. */
    JsonObject getReorderDetails(Req r) {
        JsonObject o = owned(r, r.q("id"));
        if (o == null) return Json.fail(1, "Unknown order.");
        JsonArray data = new JsonArray();
        for (JsonElement e : Json.array(o, "OrderItems")) {
            JsonObject line = e.getAsJsonObject();
            JsonObject p = catalog.product(Json.integer(line, "ProductId", 0));
            if (p == null || !Json.bool(p, "HasOnlineOrdering") || !Json.bool(p, "InStock")) continue;
            JsonArray in = new JsonArray();
            in.add(Json.obj("ItemID", Json.integer(line, "ProductId", 0), "PriceId", Json.integer(line, "PriceId", 0),
                    "Quantity", Json.integer(line, "Quantity", 1), "SpecialInstructions", Json.str(line, "SpecialInstructions"),
                    "OrderItemOptions", Json.array(line, "OrderItemOptions")));
            JsonArray out = new JsonArray();
            if (priceItems(in, out, r.arabic()) != null) continue;
            JsonObject now = out.get(0).getAsJsonObject();
            JsonArray options = new JsonArray();
            for (JsonElement oe : Json.array(now, "OrderItemOptions")) {
                JsonObject op = oe.getAsJsonObject();
                options.add(Json.obj("Id", Json.integer(op, "ProductOptionItemId", 0), "OptionId", Json.integer(op, "OptionId", 0),
                        "Name", Json.str(op, "Name"), "ItemTotalPrice", Json.dbl(op, "Price", 0)));
            }
            data.add(Json.obj("Id", Json.integer(now, "ProductId", 0), "Label", Json.str(now, "Label"),
                    "Name", Json.str(now, "Name"), "CategoryId", Json.integer(now, "CategoryId", 0), "Url", Json.str(now, "Url"),
                    "Price", Json.dbl(now, "Price", 0), "OfferPrice", Json.dbl(now, "OfferPrice", 0),
                    "PriceId", Json.integer(now, "PriceId", 0), "CurrencyAbbreviation", Json.str(store.shop, "Currency"),
                    "BrandId", catalog.brandId(), "BrandName", catalog.brandName(r.arabic()),
                    "Instructions", Json.str(now, "SpecialInstructions"), "Quantity", Json.integer(now, "Quantity", 1),
                    "ItemTotalPrice", Json.dbl(now, "TotalPriceWithOptionItemsPrices", 0),
                    "NoneOfferTotalPrice", Json.dbl(now, "NoneOfferTotalPrice", 0),
                    "HasOptions", Json.array(p, "Options").size() > 0, "ReorderOptionItems", options));
        }
        return Json.ok("Data", data);
    }

    /** Sets an order's status (a test's stand-in for the shop staff) and notifies the member. */
    boolean setStatus(int orderId, int status) {
        for (JsonObject o : store.orders)
            if (Json.integer(o, "Id", 0) == orderId) {
                o.addProperty("Status", status);
                int trigger = status == 6 ? 13 : status == 5 ? 16 : status == 4 ? 12 : 11;
                store.notify(Json.integer(o, "UserId", 0), trigger, orderId, "Order update",
                        "Your order #" + orderId + " changed its status.");
                return true;
            }
        return false;
    }
}
