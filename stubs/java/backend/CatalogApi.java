package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Categories, products, search, home data, slider and advertisement endpoints of the stand-in
 * backend, all read from the seed catalogue. Product property flags: 2 new arrival, 4 deal of the
 * week, 8 special.
 */
final class CatalogApi {

    private final Store store;

    CatalogApi(Store store) {
        this.store = store;
    }

    // ---- JSON shapes ----

    List<JsonObject> products() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : store.list("Products")) all.add(e.getAsJsonObject());
        return all;
    }

    JsonObject product(int id) {
        return store.byId("Products", id);
    }

    String brandName(boolean ar) {
        return Store.text(store.shop, "BrandName", ar);
    }

    int brandId() {
        return Json.integer(store.shop, "BrandId", 1);
    }

    JsonArray prices(JsonObject p) {
        JsonArray a = new JsonArray();
        for (JsonElement e : Json.array(p, "Prices")) {
            JsonObject x = e.getAsJsonObject();
            a.add(Json.obj("Id", Json.integer(x, "Id", 0), "Price", Json.dbl(x, "Price", 0),
                    "OfferPrice", Json.dbl(x, "OfferPrice", 0), "CurrancyDisplayName", Json.str(store.shop, "Currency"),
                    "Size", Json.str(x, "Size")));
        }
        return a;
    }

    String firstImage(JsonObject p) {
        JsonArray images = Json.array(p, "Images");
        return images.size() == 0 ? "" : store.image(images.get(0).getAsString());
    }

    /** A product in list form (ProductItems). */
    JsonObject item(JsonObject p, boolean ar) {
        return Json.obj("Id", Json.integer(p, "Id", 0), "Name", Store.text(p, "Name", ar),
                "Description", Store.text(p, "Description", ar), "CategoryId", Json.integer(p, "CategoryId", 0),
                "ImageUrl", firstImage(p), "HasOptions", Json.array(p, "Options").size() > 0,
                "HasOnlineOrdering", Json.bool(p, "HasOnlineOrdering"), "ProductItemPrices", prices(p),
                "BrandId", brandId(), "BrandName", brandName(ar), "Quantity", 0);
    }

    JsonArray items(List<JsonObject> list, boolean ar) {
        JsonArray a = new JsonArray();
        for (JsonObject p : list) a.add(item(p, ar));
        return a;
    }

    /** A product with images, prices, option groups and related products (AddToBasketNetworkItems). */
    JsonObject details(JsonObject p, boolean ar) {
        JsonArray images = new JsonArray();
        int n = 0;
        for (JsonElement e : Json.array(p, "Images")) images.add(Json.obj("Id", ++n, "Url", store.image(e.getAsString())));
        JsonArray options = new JsonArray();
        for (JsonElement e : Json.array(p, "Options")) {
            JsonObject g = e.getAsJsonObject();
            JsonArray optionItems = new JsonArray();
            for (JsonElement i : Json.array(g, "Items")) {
                JsonObject o = i.getAsJsonObject();
                optionItems.add(Json.obj("ProductOptionItemId", Json.integer(o, "ProductOptionItemId", 0),
                        "Name", Json.str(o, "Name"), "Price", Json.dbl(o, "Price", 0), "IsSelected", false));
            }
            options.add(Json.obj("OptionId", Json.integer(g, "OptionId", 0), "OptionName", Json.str(g, "OptionName"),
                    "OptionLable", Json.str(g, "OptionLable"), "OptionType", Json.integer(g, "OptionType", 1),
                    "OptionItems", optionItems));
        }
        List<JsonObject> related = new ArrayList<>();
        for (JsonElement e : Json.array(p, "Related")) {
            JsonObject rp = product(e.getAsInt());
            if (rp != null) related.add(rp);
        }
        return Json.obj("Id", Json.integer(p, "Id", 0), "CategoryId", Json.integer(p, "CategoryId", 0),
                "Name", Store.text(p, "Name", ar), "Description", Store.text(p, "Description", ar),
                "HasOptions", options.size() > 0, "HasOnlineOrdering", Json.bool(p, "HasOnlineOrdering"),
                "Url", Json.str(p, "VideoUrl"), "BrandId", brandId(), "BrandName", brandName(ar),
                "IncludedInTotalPriceLimitation", Json.bool(p, "IncludedInTotalPriceLimitation"),
                "OrderTotalPriceLimitation", Json.dbl(p, "OrderTotalPriceLimitation", 0),
                "ProductItemImageModel", images, "ProductItemPriceModel", prices(p),
                "ProductItemOptions", options, "RelatedProductModel", items(related, ar));
    }

    List<JsonObject> children(int parentId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : store.list("Categories"))
            if (Json.integer(e.getAsJsonObject(), "ParentId", 0) == parentId) list.add(e.getAsJsonObject());
        return list;
    }

    JsonObject category(JsonObject c, boolean ar) {
        int id = Json.integer(c, "Id", 0);
        return Json.obj("Id", id, "Name", Store.text(c, "Name", ar), "BackgroundImageUrl", store.image(Json.str(c, "Image")),
                "HasSubCategory", !children(id).isEmpty());
    }

    private JsonObject categoryPage(List<JsonObject> all, int page, boolean ar) {
        JsonArray list = new JsonArray();
        for (JsonObject c : Store.page(all, page, store.pageSize())) list.add(category(c, ar));
        return Json.ok("CategoryModel", list, "TotalNumberofResult", all.size());
    }

    private JsonObject productPage(List<JsonObject> all, int page, boolean ar) {
        return Json.ok("ProductItems", items(Store.page(all, page, store.pageSize()), ar),
                "TotalNumberofResult", all.size(), "BrandId", brandId(), "BrandName", brandName(ar));
    }

    private static boolean hasProperty(JsonObject p, int flag) {
        for (JsonElement e : Json.array(p, "Properties")) if (e.getAsInt() == flag) return true;
        return false;
    }

    private List<JsonObject> withProperty(int flag) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : products()) if (hasProperty(p, flag)) list.add(p);
        return list;
    }

    // ---- endpoints ----

    JsonObject getBrandCategories(Req r) {
        List<JsonObject> all = r.qInt("brandId", 0) == brandId() ? children(0) : new ArrayList<>();
        return categoryPage(all, r.qInt("pageNumber", 1), r.arabic());
    }

    JsonObject getSubCategories(Req r) {
        return categoryPage(children(r.qInt("parentCategoryId", 0)), r.qInt("pageNumber", 1), r.arabic());
    }

    JsonObject getCategoryItemsByCity(Req r) {
        int cat = r.qInt("categoryId", 0);
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject p : products()) if (Json.integer(p, "CategoryId", 0) == cat) all.add(p);
        return productPage(all, r.qInt("pageNumber", 1), r.arabic());
    }

    JsonObject getProductsByProperties(Req r) {
        List<JsonObject> all = r.qInt("brandId", 0) == brandId() ? withProperty(r.qInt("productPropertry", 0)) : new ArrayList<>();
        return productPage(all, r.qInt("pageNumber", 1), r.arabic());
    }

    JsonObject getProductDetails(Req r) {
        JsonObject p = product(r.qInt("productId", 0));
        if (p == null) return Json.fail(1, "Unknown product.");
        JsonObject d = details(p, r.arabic());
        d.addProperty("IsSucceeded", true);
        d.add("Errors", new JsonArray());
        return d;
    }

    /** Products most often ordered by other members, most ordered first. */
    JsonObject getAlsoPeopleAddedItems(Req r) {
        Map<Integer, Integer> counts = new HashMap<>();
        for (JsonObject o : store.orders) {
            if (r.user != null && Json.integer(o, "UserId", 0) == r.user.id) continue;
            for (JsonElement e : Json.array(o, "OrderItems")) {
                int id = Json.integer(e.getAsJsonObject(), "ProductId", 0);
                counts.merge(id, Json.integer(e.getAsJsonObject(), "Quantity", 1), Integer::sum);
            }
        }
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject p : products()) if (counts.containsKey(Json.integer(p, "Id", 0))) all.add(p);
        all.sort((a, b) -> counts.get(Json.integer(b, "Id", 0)) - counts.get(Json.integer(a, "Id", 0)));
        return productPage(all, r.qInt("pageNumber", 1), r.arabic());
    }

    /** Case-insensitive match on the name or description, in both languages. */
    JsonObject searchForProduct(Req r) {
        String q = r.q("query") == null ? "" : r.q("query").trim().toLowerCase();
        List<JsonObject> all = new ArrayList<>();
        if (!q.isEmpty())
            for (JsonObject p : products())
                for (String k : new String[]{"Name", "NameAr", "Description", "DescriptionAr"}) {
                    String v = Json.str(p, k);
                    if (v != null && v.toLowerCase().contains(q)) {
                        all.add(p);
                        break;
                    }
                }
        return productPage(all, r.qInt("pageNumber", 1), r.arabic());
    }

    JsonObject getSliderItems(Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : store.list("Sliders")) list.add(slide(e.getAsJsonObject(), r.arabic()));
        return Json.ok("Data", list);
    }

    private JsonObject slide(JsonObject s, boolean ar) {
        JsonObject p = product(Json.integer(s, "ProductId", 0));
        return Json.obj("ImageUrl", store.image(Json.str(s, "ImageUrl")), "HasProduct", p != null,
                "ProductItemId", p == null ? null : Json.integer(p, "Id", 0),
                "ProductName", p == null ? null : Store.text(p, "Name", ar));
    }

    JsonObject getAdvertizing(Req r) {
        JsonObject ad = store.find("Advertisements", "TypeId", r.qInt("typeId", 0));
        if (ad == null) return Json.ok("Data", null);
        JsonArray images = new JsonArray();
        for (JsonElement e : Json.array(ad, "Images")) images.add(Json.obj("ImageUrl", store.image(e.getAsString())));
        int pid = Json.integer(ad, "ProductId", 0);
        int cid = Json.integer(ad, "CategoryId", 0);
        return Json.ok("Data", Json.obj("Images", images, "ProductId", pid == 0 ? null : pid, "CategoryId", cid == 0 ? null : cid));
    }

    /** Type 23 opens a category, 24 a product; "Errors" is a single object here, not a list. */
    JsonObject getProductAllData(Req r) {
        int type = r.qInt("productModuleType", 0);
        int id = r.qInt("productModuleId", 0);
        JsonObject p = type == 24 ? product(id) : null;
        JsonObject c = store.byId("Categories", p != null ? Json.integer(p, "CategoryId", 0) : id);
        if (c == null || (type != 23 && p == null))
            return Json.obj("IsSucceeded", false, "Errors", Json.obj("ErrorCode", 1, "ErrorMessage", "Not found."));
        JsonObject brand = Json.obj("OpeningHours", Json.str(store.shop, "OpeningHours"), "IsOpen", store.canOrder());
        JsonObject item = p == null ? null : details(p, r.arabic());
        if (item != null) item.addProperty("Url", firstImage(p)); // Master shows Url as the image here
        return Json.obj("IsSucceeded", true, "Errors", null, "BrandModel", brand, "CategoryModel", category(c, r.arabic()),
                "ProductItemModel", item);
    }

    JsonObject getHomeData(Req r) {
        if (r.qInt("brandId", 0) != brandId()) return Json.fail(1, "Unknown brand.");
        boolean ar = r.arabic();
        List<JsonObject> offers = new ArrayList<>();
        for (JsonObject p : products())
            for (JsonElement e : Json.array(p, "Prices"))
                if (Json.dbl(e.getAsJsonObject(), "OfferPrice", 0) > 0) {
                    offers.add(p);
                    break;
                }
        JsonArray roots = new JsonArray();
        for (JsonObject c : children(0)) roots.add(category(c, ar));
        JsonArray sliders = new JsonArray();
        for (JsonElement e : store.list("Sliders")) sliders.add(slide(e.getAsJsonObject(), ar));
        JsonObject contact = store.seed.getAsJsonObject("Contact");
        return Json.ok("NewArraivalProducts", Json.obj("ProductItems", items(withProperty(2), ar)),
                "DealOfTheWeekProducts", Json.obj("ProductItems", items(withProperty(4), ar)),
                "SpecialProducts", Json.obj("ProductItems", items(withProperty(8), ar)),
                "BestSellerProducts", Json.obj("ProductItems", Json.array(bestSellers(r), "ProductItems")),
                "SpecialOfferProducts", Json.obj("ProductItems", items(offers, ar)),
                "RootCategories", roots, "HomeSliders", sliders,
                "WebSiteUrl", Json.str(contact, "WebSiteUrl"), "FaceBookUrl", Json.str(contact, "FaceBookUrl"),
                "InstagramUrl", Json.str(contact, "InstagramUrl"), "TiwtterUrl", Json.str(contact, "TiwtterUrl"),
                "MobileNumber", Json.str(contact, "MobileNumber"));
    }

    /** Best sellers: every member's orders counted (the also-added list without the caller). */
    private JsonObject bestSellers(Req r) {
        return getAlsoPeopleAddedItems(new Req(r.path, new HashMap<>(), r.headers, null, null));
    }
}
