/*
 * Binds a list of product items to product rows, showing image, name, quantity and first price,
 * and turns the add and subtract icons into basket updates. A click never writes a quantity
 * itself, except when subtracting from 1: it sets isAdd and asks DataBaseAdapter.GetApp for the
 * stored "Basket", passing the row position as the message code. GetApp_db then computes the new
 * quantity from that basket and hands the item to BasketHelper.addToBasket, with this adapter as
 * the callback. Because isAdd is one shared field, the latest click decides the direction that a
 * pending read uses. Rows near the end of the list ask the hosting fragment to load more.
 */
package com.torremex.www.altahoneh.ordering;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.altahoneh.R;
import com.torremex.www.altahoneh.database.ApiHelper;
import com.torremex.www.altahoneh.database.DataBaseAble;
import com.torremex.www.altahoneh.database.DataBaseAdapter;
import com.torremex.www.altahoneh.home.adapters.OnAddToDB;
import com.torremex.www.altahoneh.home.fragments.HomeProducts;
import com.torremex.www.altahoneh.items.Basket;
import com.torremex.www.altahoneh.items.ProductItemPrices;
import com.torremex.www.altahoneh.items.ProductItems;
import com.torremex.www.altahoneh.products.ProductsFragment;
import com.torremex.www.altahoneh.utils.BasketHelper;
import com.torremex.www.altahoneh.utils.Dialogs;
import com.torremex.www.altahoneh.utils.GlobalConstants;
import com.torremex.www.altahoneh.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.List;

public class ProductsAdapter extends ArrayAdapter<ProductItems> implements DataBaseAble {

    /**
     * Told to refresh after each database write reported through SetApp_db; may stay null, in
     * which case only the rows redraw.
     */
    private OnAddToDB listener;

    public void setListener(OnAddToDB listener){
        this.listener = listener;
    }

    private Context context;
    private List<ProductItems> items;
    private String brandName;
    private Fragment fragment;
    /**
     * Direction flag read by GetApp_db: true adds one unit, false removes one; each click sets it
     * just before its GetApp request.
     */
    private boolean isAdd;
    /**
     * A value of 0 makes add clicks, and subtract clicks above quantity 1, return without touching
     * the basket.
     */
    private int brandId;
    private DataBaseAdapter db;
    private ApiHelper apiHelper;

    public ProductsAdapter(Context context, int resource, List<ProductItems> items , Fragment fragment , String brandName , int brandId) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        this.fragment = fragment;
        this.brandName = brandName;
        this.brandId = brandId;
        db = new DataBaseAdapter();
        apiHelper = new ApiHelper(context);

    }

    /**
     * getCount and getItem read this field rather than the list given to the superclass, so the
     * new list shows on the next redraw.
     */
    public void restart(List<ProductItems> items){
        this.items = items;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ProductItems getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not tied to products and change when restart
        // swaps the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        viewHolder viewHolder;
        // A row is inflated only when no recycled view is offered; the holder then travels with
        // the view as its tag.
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.product_item_header, parent, false);
            viewHolder = new viewHolder();
            initControlors(v, viewHolder);
            // convert dp to px.
            // Set the View params.
            ViewGroup.LayoutParams params = v.getLayoutParams();
            // Inflating with a parent usually supplies params, but a full-width set is built when
            // none exist; either way the height is forced to 260dp.
            if (params == null)
                params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) UtilityHelper.convertDpToPixel(260, context));
            else
                params.height = (int) UtilityHelper.convertDpToPixel(260, context);
            v.setLayoutParams(params);
            v.setTag(viewHolder);
        } else
            viewHolder = (viewHolder) v.getTag();

        // A null or empty URL still loads the placeholder, so a recycled row never keeps the
        // previous product's image.
        if (items.get(position).getImageUrl()!=null&&!items.get(position).getImageUrl().isEmpty()){
            Picasso.get().load(items.get(position).getImageUrl()).error(R.drawable.place_holder).into(viewHolder.productImage);
        }else {
            Picasso.get().load(R.drawable.place_holder).into(viewHolder.productImage);
        }
        viewHolder.productTitle.setText(items.get(position).getName());
        // This quantity is the item's own field, changed by the click handlers and by GetApp_db,
        // not read from the basket.
        viewHolder.quantityPlay.setText(String.valueOf(items.get(position).getQuantity()));
        // Only the first price entry is shown; with no prices both texts are hidden.
        if (items.get(position).getProductItemPrices() !=null && items.get(position).getProductItemPrices().size() > 0) {
            // A zero or missing price hides the price text but keeps its space, so the offer text
            // stays aligned.
            if (items.get(position).getProductItemPrices().get(0).getPrice() == null || items.get(position).getProductItemPrices().get(0).getPrice() == 0) {
                viewHolder.priceText.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.priceText.setVisibility(View.VISIBLE);
            }
            viewHolder.priceText.setText(items.get(position).getProductItemPrices().get(0).getPrice() + " " + items.get(position).getProductItemPrices().get(0).getCurrancyDisplayName());
            // An offer price above 0 strikes through the normal price and shows the offer beside
            // it.
            if (items.get(position).getProductItemPrices().get(0).getOfferPrice() > 0) {
                viewHolder.priceText.setPaintFlags(viewHolder.priceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                viewHolder.offerPriceText.setText(items.get(position).getProductItemPrices().get(0).getOfferPrice() + " " + items.get(position).getProductItemPrices().get(0).getCurrancyDisplayName());
                viewHolder.offerPriceText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.offerPriceText.setVisibility(View.INVISIBLE);
                // The strike flag must be cleared here because a recycled row may still carry it
                // from an item that had an offer.
                viewHolder.priceText.setPaintFlags(viewHolder.priceText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } else {
            viewHolder.priceText.setVisibility(View.INVISIBLE);
            viewHolder.offerPriceText.setVisibility(View.INVISIBLE);
        }
        // Items with options, or without online ordering, get no quantity controls at all.
        if (items.get(position).getHasOptions() || !items.get(position).getHasOnlineOrdering()){
            viewHolder.quantityLayout.setVisibility(View.GONE);
        }else {
            viewHolder.quantityLayout.setVisibility(View.VISIBLE);
        }
        // Listeners are set on every bind so the captured position always matches the item now
        // shown in a recycled row.
        viewHolder.addIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (items.get(position).getProductItemPrices() == null)
                    return;
                if (items.get(position).getProductItemPrices().size() == 0)
                    return;
                if (items.get(position).getProductItemPrices().get(0).getPrice() == null)
                    return;
                if (GlobalConstants.SessionToken == null) {
                    Dialogs.signUpDialog(new WeakReference<>((Activity) context));
                    return;
                }
                // The check uses the shown quantity, so a click at 30 still goes through and the
                // stored quantity can reach 31.
                if(items.get(position).getQuantity()>30)
                    return;
                if (brandId != 0) {
                    isAdd = true;
                    // The basket is read first; the position travels as the message code so
                    // GetApp_db knows which row to update.
                    db.GetApp("Basket", position, ProductsAdapter.this, apiHelper.App, apiHelper.Cache);
                } else
                    return;
            }
        });
        viewHolder.subtractIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (items.get(position).getProductItemPrices() == null)
                    return;
                if (items.get(position).getProductItemPrices().size() == 0)
                    return;
                if (items.get(position).getProductItemPrices().get(0).getPrice() == null)
                    return;
                if (GlobalConstants.SessionToken == null) {
                    Dialogs.signUpDialog(new WeakReference<>((Activity) context));
                    return;
                }
                if (items.get(position).getQuantity() == 0)
                    return;
                // At quantity 1 the item is removed from the basket directly, with no basket read
                // and no GetApp_db pass.
                if (items.get(position).getQuantity() == 1) {
                    items.get(position).setQuantity(0);
                    BasketHelper.deleteFromBasket(items.get(position).getId(),ProductsAdapter.this ,context);
                    return;
                } else {
                    Log.e("brandId" , brandId+"!" );
                    if (brandId != 0) {
                        isAdd = false;
                        db.GetApp("Basket", position, ProductsAdapter.this, apiHelper.App, apiHelper.Cache);
                    } else
                        return;
                }
            }
        });

        // With 20 items, binding position 18 or 19 calls loadMore, and it does so again on every
        // rebind of those rows.
        if (position + 2 >= getCount()) {
            if (fragment != null) {
                if (fragment instanceof ProductsFragment) {
                    ((ProductsFragment) fragment).loadMore();
                } else if (fragment instanceof HomeProducts) {
                    ((HomeProducts) fragment).loadMore();
                }
            }
        }
        return v;
    }

    /**
     * Looks each child view up once per inflated row, so later binds read them from the holder.
     */
    private void initControlors(View view, viewHolder viewHolder) {
        viewHolder.productTitle = (TextView) view.findViewById(R.id.productTitle);
        viewHolder.productImage = (ImageView) view.findViewById(R.id.productImage);
        viewHolder.priceText = (TextView) view.findViewById(R.id.price);
        viewHolder.offerPriceText = (TextView) view.findViewById(R.id.offer_price);
        viewHolder.addIcon = (ImageView) view.findViewById(R.id.add_icon);
        viewHolder.subtractIcon = (ImageView) view.findViewById(R.id.subtract_icon);
        viewHolder.quantityPlay = (TextView) view.findViewById(R.id.quantity_play);
        viewHolder.quantityLayout = (LinearLayout) view.findViewById(R.id.quantity_layout);
    }


    /**
     * Holds the child views of one row; stored as the row's tag and reused when the row is
     * recycled.
     */
    public class viewHolder {
        private TextView productTitle, priceText, offerPriceText, quantityPlay;
        private ImageView productImage, addIcon, subtractIcon;
        private LinearLayout quantityLayout;
    }


    /**
     * Runs after a basket write reports back; the listener is refreshed first, then all rows
     * redraw with the new quantities.
     */
    @Override
    public void SetApp_db(String key, int messageCode) {
        if (listener != null){
            listener.refreshDB();
        }
        notifyDataSetChanged();
    }

    @Override
    public void SetCache_db(String key, int messageCode) {

    }

    /**
     * position is the row position passed from the click as the message code. The new quantity
     * is the stored basket quantity plus or minus one; for example, stored 3 becomes 4 on add and
     * 2 on subtract. An empty or missing basket sets 1.
     */
    @Override
    public void GetApp_db(String key, String value, int position) {
        if (value != null) {
            Type type = new TypeToken<Basket>(){}.getType();
            // The value is parsed as a whole Basket; items are matched to this row by comparing
            // item ids.
            Basket basket = new Gson().fromJson(value + "", type);
            if (basket.getBasketItems() != null) {
                if (basket.getBasketItems().size() > 0) {
                    for (int i = 0; i < basket.getBasketItems().size(); i++) {
                        // An item missing from a non-empty basket keeps its current quantity, and
                        // if that is 0, the step below turns it into 1.
                        if (basket.getBasketItems().get(i).getItemId() == items.get(position).getId()) {
                            if (isAdd)
                                items.get(position).setQuantity(basket.getBasketItems().get(i).getItemQuantity() + 1);
                            else
                                items.get(position).setQuantity(basket.getBasketItems().get(i).getItemQuantity() - 1);
                        }
                    }
                } else
                    items.get(position).setQuantity(1);
            } else
                items.get(position).setQuantity(1);
        } else
            items.get(position).setQuantity(1);

        // A result of 0 is written as 1, so this path never stores an item with zero units; for
        // example, stored 1 on a subtract gives 0, which becomes 1.
        if (items.get(position).getQuantity() == 0)
            items.get(position).setQuantity(1);

        // The whole item, with its new quantity and the brand name and id, is written; this
        // adapter receives the write result in SetApp_db.
        BasketHelper.addToBasket(BasketHelper.addItemToBasketJSON(items.get(position), brandName, brandId), this, context);
        notifyDataSetChanged();

    }

    @Override
    public void GetCache_db(String key, String value, int messageCode) {

    }
}
