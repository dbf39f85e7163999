/*
 * Keeps the shopping basket as a JSON string stored under the key "Basket" through
 * GlobalConstants.db, shaped as {"BasketItems":[...]}. addItemToBasketJSON builds one item object
 * from a product. The two addToBasket overloads and deleteFromBasket each ask the store for the
 * current basket with GetApp, edit the item array inside the GetApp_db callback, and write the
 * whole basket back with SetApp. They pass the caller's DataBaseAble to SetApp so the caller is
 * told about the save. Items are removed by copying through RemoveJSONArray. Each successful add
 * logs an add-to-cart event to Firebase and to Facebook.
 */
package com.torremex.www.altahoneh.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.altahoneh.database.ApiHelper;
import com.torremex.www.altahoneh.database.DataBaseAble;
import com.torremex.www.altahoneh.items.ItemOption;
import com.torremex.www.altahoneh.items.ProductItems;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasketHelper {

    /**
     * Returns a new array holding every element except index pos, for example [a,b,c] with pos 1
     * gives [a,c]. The source array is not changed, and a pos outside the range gives a full copy.
     * Callers therefore reassign their array and step the index back. If reading fails partway
     * through, the elements copied so far are returned.
     */
    public static JSONArray RemoveJSONArray(JSONArray array, int pos) {
        JSONArray remaining = new JSONArray();
        try {
            for (int i = 0; i < array.length(); i++) {
                if (i != pos)
                    remaining.put(array.get(i));
            }
        } catch (Exception e) {

        }
        return remaining;
    }

    /**
     * Uses only the first price entry for every price field. A product with no price entries
     * throws out of this method, since only JSONException is caught.
     */
    public static JSONObject addItemToBasketJSON(ProductItems item, String BrandName, int brandId) {
        JSONObject itemOBJ = new JSONObject();
        try {
            itemOBJ.put("ItemId", item.getId());
            itemOBJ.put("ItemName", item.getName() + "");
            itemOBJ.put("ItemCategoryId", item.getCategoryId());
            itemOBJ.put("ItemURL", item.getImageUrl() + "");
            itemOBJ.put("ItemPrice", item.getProductItemPrices().get(0).getPrice());
            itemOBJ.put("ItemOfferPrice", item.getProductItemPrices().get(0).getOfferPrice());
            itemOBJ.put("ItemPriceId", item.getProductItemPrices().get(0).getId());
            itemOBJ.put("ItemPriceUnit", item.getProductItemPrices().get(0).getCurrancyDisplayName() + "");
            itemOBJ.put("ItemBrandId", brandId);
            itemOBJ.put("ItemBrandName", BrandName);
            itemOBJ.put("HasOptions", item.getHasOptions());
            itemOBJ.put("ItemInstructions", "");

            // An item with options always starts at quantity 1, stored as the string "1"; getInt
            // still reads it as a number later. It gets a freshly generated unique id, and its
            // totals equal the unit prices.
            if (item.getHasOptions()) {
                itemOBJ.put("ItemQuantity", "" + 1);
                itemOBJ.put("ItemUniqueId", UtilityHelper.generateUniqueId());
                itemOBJ.put("ItemTotalPrice", 1 * item.getProductItemPrices().get(0).getPrice());
                itemOBJ.put("ItemTotalOfferPrice", 1 * item.getProductItemPrices().get(0).getOfferPrice());
            } else {
                // An item without options uses the product's own quantity and id, and its totals
                // are unit price times quantity; for example 2.5 × 3 gives 7.5.
                itemOBJ.put("ItemQuantity", item.getQuantity());
                itemOBJ.put("ItemUniqueId", item.getId());
                itemOBJ.put("ItemTotalPrice", item.getProductItemPrices().get(0).getPrice() * item.getQuantity());
                itemOBJ.put("ItemTotalOfferPrice", item.getProductItemPrices().get(0).getOfferPrice() * item.getQuantity());
            }

        } catch (JSONException e) {
        }

        return itemOBJ;
    }

    /**
     * Replaces rather than merges. For an item without options, every stored entry with the same
     * ItemId is dropped before the new item is appended, so the new quantity wins. An item with
     * options is appended next to any existing entries. When nothing is stored yet, the basket
     * becomes just this item. The write always uses handler number 0.
     */
    public static void addToBasket(final JSONObject item, final DataBaseAble mDataBaseAble, final Context activity) {

        // Shared by both callback branches. arrayBasket already holds the item, ready for the case
        // where no basket is stored.
        final JSONObject jsonObject = new JSONObject();
        JSONArray arrayBasket = new JSONArray();
        final ApiHelper apiHelper = new ApiHelper(activity);

        try {
            arrayBasket.put(item);
            jsonObject.put("BasketItems", arrayBasket);
        } catch (JSONException e) {
        }
        GlobalConstants.db.GetApp("Basket", 0, new DataBaseAble() {
            @Override
            public void GetApp_db(String Key, String value, int handlerNum) {

                if (value != null) {
                    // Only results for the handler number 0 passed to GetApp are processed; any
                    // other number leaves the basket unchanged.
                    if (handlerNum == 0) {
                        try {
                            JSONObject storedBasket = new JSONObject(value);
                            JSONArray jsonArray = storedBasket.getJSONArray("BasketItems");
                            // A missing HasOptions key throws a JSONException here, and then
                            // nothing is saved and no event is logged.
                            if(!item.getBoolean("HasOptions")) {
                                // The array is rebuilt after each removal and i steps back, so the
                                // element that slides into slot i is checked too.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject storedItem = jsonArray.getJSONObject(i);
                                    if (storedItem.getInt("ItemId") == item.getInt("ItemId"))
                                        jsonArray = BasketHelper.RemoveJSONArray(jsonArray, i--);

                                }
                            }
                            jsonArray.put(item);
                            jsonObject.put("BasketItems", jsonArray);

                            // The item name is reported as both content name and content type, and
                            // ItemTotalPrice is passed as the amount.
                            eventGoogle(activity, item.getString("ItemName"), "" + item.getInt("ItemId"), item.getString("ItemName"), item.getDouble("ItemTotalPrice"));
                            eventFacebook(activity, item.getString("ItemName"), "" + item.getInt("ItemId"), item.getString("ItemName"), item.getDouble("ItemTotalPrice"));

                            GlobalConstants.db.SetApp("Basket", jsonObject.toString(), 0, mDataBaseAble, apiHelper.App, apiHelper.Cache);
                        } catch (JSONException e) {
                        }
                    }
                } else {
                    try {

                        jsonObject.put("BasketItems", arrayBasket);

                        eventGoogle(activity, item.getString("ItemName"), "" + item.getInt("ItemId"), item.getString("ItemName"), item.getDouble("ItemTotalPrice"));
                        eventFacebook(activity, item.getString("ItemName"), "" + item.getInt("ItemId"), item.getString("ItemName"), item.getDouble("ItemTotalPrice"));

                        GlobalConstants.db.SetApp("Basket", jsonObject.toString(), 0, mDataBaseAble, apiHelper.App, apiHelper.Cache);
                    } catch (JSONException e) {
                    }
                }

            }

            // These callbacks stay empty because this listener is only used for the GetApp read.
            @Override
            public void SetApp_db(String value, int handlerNum) {

            }

            @Override
            public void GetCache_db(String Key, String value, int handlerNum) {

            }

            @Override
            public void SetCache_db(String value, int handlerNum) {

            }
        }, apiHelper.App, apiHelper.Cache);
    }


    /**
     * Drops every stored entry with this ItemId, whatever its price or options. It saves with
     * handler number 10, which lets the caller tell a deletion apart from an add. When no basket
     * is stored, nothing is written and the caller's callback is not invoked from here.
     */
    public static void deleteFromBasket(final int itemId, final DataBaseAble mDataBaseAble, final Context mContext) {

        final ApiHelper apiHelper = new ApiHelper(mContext);
        final JSONObject jsonObject = new JSONObject();

        GlobalConstants.db.GetApp("Basket", 0, new DataBaseAble() {

            @Override
            public void GetApp_db(String Key, String value, int handlerNum) {

                if (value != null) {
                    if (handlerNum == 0) {
                        try {
                            JSONObject storedBasket = new JSONObject(value);
                            JSONArray jsonArray = storedBasket.getJSONArray("BasketItems");
                            // Trace for deleting 5 from [5,7,5]: i=0 matches, giving [7,5], and i
                            // goes back to 0, so 7 is kept; at i=1 the 5 matches, leaving [7].
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject storedItem = jsonArray.getJSONObject(i);
                                if (storedItem.getInt("ItemId") == itemId)
                                    jsonArray = BasketHelper.RemoveJSONArray(jsonArray, i--);
                            }
                            jsonObject.put("BasketItems", jsonArray);
                            GlobalConstants.db.SetApp("Basket", jsonObject.toString(), 10, mDataBaseAble, apiHelper.App, apiHelper.Cache);
                        } catch (JSONException e) {
                        }
                    }
                }
            }

            @Override
            public void SetApp_db(String value, int handlerNum) {

            }

            @Override
            public void GetCache_db(String Key, String value, int handlerNum) {

            }

            @Override
            public void SetCache_db(String value, int handlerNum) {

            }
        }, apiHelper.App, apiHelper.Cache);
    }

    /**
     * Merges instead of replacing. A stored entry matches when ItemId, ItemPriceId and
     * ItemInstructions are equal and, if the stored entry has options, its option ids match in
     * order. Each match is removed and its quantity and totals are folded into the new item, which
     * is appended at the end. The write uses the handler number received in GetApp_db, not the
     * handlerNum parameter.
     */
    public static void addToBasket(final JSONObject itemsModel, final DataBaseAble mDataBaseAble, final Context mContext, final int handlerNum) {
        final JSONObject jsonObject = new JSONObject();

        final ApiHelper apiHelper = new ApiHelper(mContext);

        GlobalConstants.db.GetApp("Basket", 0, new DataBaseAble() {

            @Override
            public void GetApp_db(String Key, String value, int num) {

                // item to store, merged with a matching basket entry if one exists
                JSONObject mergedItem = itemsModel;
                try {
                    if (value == null) {

                        JSONArray arrayBasket = new JSONArray();

                        arrayBasket.put(itemsModel);
                        jsonObject.put("BasketItems", arrayBasket);

                        eventGoogle(mContext, itemsModel.getString("ItemName"), "" + itemsModel.getInt("ItemId"), itemsModel.getString("ItemName"), itemsModel.getDouble("ItemTotalPrice"));
                        eventFacebook(mContext, itemsModel.getString("ItemName"), "" + itemsModel.getInt("ItemId"), itemsModel.getString("ItemName"), itemsModel.getDouble("ItemTotalPrice"));

                        GlobalConstants.db.SetApp("Basket", jsonObject.toString(), num, mDataBaseAble, apiHelper.App, apiHelper.Cache);
                    } else {

                        JSONObject storedBasket = new JSONObject(value);
                        JSONArray jsonArray = storedBasket.getJSONArray("BasketItems");

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject storedItem = jsonArray.getJSONObject(i);

                            // Instructions are compared as exact strings, so different wording
                            // keeps separate entries. A missing key throws and aborts the whole
                            // add without saving.
                            if (storedItem.getInt("ItemId") == mergedItem.getInt("ItemId")
                                    && storedItem.getInt("ItemPriceId") == mergedItem.getInt("ItemPriceId")
                                    && storedItem.getString("ItemInstructions").equals(mergedItem.getString("ItemInstructions"))) {
                                // The stored entry's HasOptions flag decides whether the option
                                // lists must also match.
                                if (storedItem.getBoolean("HasOptions")) {

                                    Type listType = new TypeToken<List<ItemOption>>() {
                                    }.getType();
                                    // Each JSONArray is turned into its JSON text and parsed into
                                    // ItemOption lists. A missing itemOptions array throws a
                                    // JSONException and nothing is saved.
                                    List<ItemOption> storedOptions = new Gson().fromJson("" + storedItem.getJSONArray("itemOptions"), listType);
                                    List<ItemOption> newOptions = new Gson().fromJson("" + mergedItem.getJSONArray("itemOptions"), listType);

                                    if (isOptionsListsEquals(storedOptions, newOptions)) {
                                        Log.e("Options", "Equals");
                                        // mergedItem is the same object as itemsModel, because
                                        // EditQuantityAndPrice changes it in place. The analytics
                                        // calls below therefore report the merged total.
                                        mergedItem = EditQuantityAndPrice(mergedItem, storedItem);
                                        jsonArray = RemoveJSONArray(jsonArray, i--);
                                    }
                                } else {
                                    Log.e("NoOptions", "NoOptions");
                                    mergedItem = EditQuantityAndPrice(mergedItem, storedItem);
                                    // Several matching entries fold into one; for example stored
                                    // quantities 2 and 1 plus a new 1 give a single entry of 4.
                                    jsonArray = RemoveJSONArray(jsonArray, i--);
                                }
                            }
                        }

                        // The merged entry is appended, so it moves to the end of the basket.
                        jsonArray.put(mergedItem);
                        jsonObject.put("BasketItems", jsonArray);

                        eventGoogle(mContext, itemsModel.getString("ItemName"), "" + itemsModel.getInt("ItemId"), itemsModel.getString("ItemName"), itemsModel.getDouble("ItemTotalPrice"));
                        eventFacebook(mContext, itemsModel.getString("ItemName"), "" + itemsModel.getInt("ItemId"), itemsModel.getString("ItemName"), itemsModel.getDouble("ItemTotalPrice"));
                        GlobalConstants.db.SetApp("Basket", jsonObject.toString(), num, mDataBaseAble, apiHelper.App, apiHelper.Cache);
                    }
                } catch (JSONException e) {

                }

            }

            @Override
            public void SetApp_db(String value, int handlerNum) {

            }

            @Override
            public void GetCache_db(String Key, String value, int handlerNum) {

            }

            @Override
            public void SetCache_db(String value, int handlerNum) {

            }
        }, apiHelper.App, apiHelper.Cache);
    }

    /**
     * Compares option ids position by position, so order matters: [3,5] against [3,5] is true, and
     * against [5,3] is false. A null list, a size mismatch, or two empty lists all give false,
     * because with empty lists the loop never sets isMatched.
     */
    private static boolean isOptionsListsEquals(List<ItemOption> stored, List<ItemOption> added) {
        boolean isMatched = false;
        if (stored != null && added != null) {
            if (stored.size() != added.size())
                return isMatched;

            for (int i = 0; added.size() > i; i++) {
                if (stored.get(i).getOptionId() == added.get(i).getOptionId()) {
                    isMatched = true;
                } else {
                    isMatched = false;
                    break;
                }
            }
            Log.e("isMatched", "" + isMatched);
        }
        return isMatched;
    }

    /**
     * Adds quantities and totals of storedItem into itemsModel in place, e.g. 2 + 1 gives 3, and 5.0 +
     * 2.5 gives 7.5.
     */
    private static JSONObject EditQuantityAndPrice(JSONObject itemsModel, JSONObject storedItem) {
        // All reads happen before any put, so a missing or non-numeric field leaves itemsModel
        // unchanged.
        try {
            int quantity = itemsModel.getInt("ItemQuantity") + storedItem.getInt("ItemQuantity");
            double itemTotalPrice = itemsModel.getDouble("ItemTotalPrice") + storedItem.getDouble("ItemTotalPrice");
            double itemTotalOfferPrice = itemsModel.getDouble("ItemTotalOfferPrice") + storedItem.getDouble("ItemTotalOfferPrice");

            itemsModel.put("ItemTotalOfferPrice", itemTotalOfferPrice);
            itemsModel.put("ItemTotalPrice", itemTotalPrice);
            itemsModel.put("ItemQuantity", quantity);

        } catch (JSONException e) {
        }

        return itemsModel;
    }

    /**
     * Logs to Firebase using the Facebook SDK's event and parameter name constants as keys, with
     * the currency fixed to JOD.
     */
    public static void eventGoogle(Context mContext, String contentName, String contentId, String contentType, double amount) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, contentName);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId); //productID
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "JOD");

        firebaseAnalytics.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, params);
    }


    public static void eventFacebook(Context mContext, String contentName, String contentId, String contentType, double amount) {
        AppEventsLogger logger = AppEventsLogger.newLogger(mContext);

        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, contentName);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId); //productID
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "JOD");

        // Facebook receives the amount as the event's value to sum, along with the same
        // parameters.
        logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, amount, params);
    }

}
