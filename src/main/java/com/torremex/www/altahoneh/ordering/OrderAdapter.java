/*
 * Binds basket items to list rows that show the name, quantity, price with any offer price, add-on
 * options, special instructions and a circular image. Each row's delete, image and plus/minus taps
 * go to an OnCustomListClicked listener along with the row position; the adapter never changes the
 * list itself. Callers swap in a new list with restart. Because getCount and getItem read the
 * items field rather than the list given to the ArrayAdapter constructor, the rows follow that new
 * list. Quantity changes are only proposed to the listener, and only within 1 to 29.
 */
package com.torremex.www.altahoneh.ordering;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torremex.www.altahoneh.R;
import com.torremex.www.altahoneh.items.Basket;
import com.torremex.www.altahoneh.items.ItemOption;
import com.torremex.www.altahoneh.utils.CircleTransform;
import com.torremex.www.altahoneh.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OrderAdapter extends ArrayAdapter<Basket.BasketItem> {
    private Context context;
    private List<Basket.BasketItem> items;
    private OnCustomListClicked listener;
    /**
     * Shared scratch string for building the options line; reset at the start of every row that
     * has options.
     */
    private String options = "";

    public OrderAdapter(Context context, int resource, List<Basket.BasketItem> items) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
    }

    /**
     * Replaces the list the rows read from and redraws; the list passed to the superclass
     * constructor is not updated.
     */
    public void restart(List<Basket.BasketItem> items){
        this.items = items;
        this.notifyDataSetChanged();
    }

    public void setListener(OnCustomListClicked listener) {
        this.listener = listener;
    }

    /**
     * Callbacks receive the adapter position of the tapped row. For quantity changes, quantity is
     * the proposed new value, already kept within 1 to 29.
     */
    public interface  OnCustomListClicked{

        void OnClickDeleteFromBasket(int position);

        void OnClickProductImage(View view,int position);

        void onClickChangeQuantity(int position,int quantity);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Basket.BasketItem getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across restart.
        return i;
    }

    /**
     * Caches a row's view lookups in the row's tag so recycled rows skip findViewById.
     */
    public class viewHolder {
        TextView title, price,specialInstructions,offerPrice,quantityPlay;
        TextView addOnes;
        ImageView delete;
        ImageView image;
        LinearLayout quantityLayout;
        TextView Plus;
        TextView Minus;
        View separatorView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final OrderAdapter.viewHolder holder;
        // A new row is inflated only when no recycled view is offered; otherwise the cached holder
        // is reused, so every field below is set or hidden on each bind.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.order_items, parent, false);
            holder = new OrderAdapter.viewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.delete = (ImageView) convertView.findViewById(R.id.delete);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.addOnes = (TextView) convertView.findViewById(R.id.addOnes);
            holder.separatorView = (View) convertView.findViewById(R.id.separatorView);
            holder.specialInstructions = (TextView) convertView.findViewById(R.id.specialInstructions);
            holder.offerPrice = (TextView) convertView.findViewById(R.id.offerPrice);
            holder.quantityLayout = (LinearLayout) convertView.findViewById(R.id.quantityLayout);
            holder.Plus = (TextView) convertView.findViewById(R.id.Plus);
            holder.Minus = (TextView) convertView.findViewById(R.id.Minus);
            holder.quantityPlay = (TextView) convertView.findViewById(R.id.quantityPlay);

            convertView.setTag(holder);
        } else {
            holder = (OrderAdapter.viewHolder) convertView.getTag();
        }
        
        holder.quantityPlay.setText(String.valueOf(items.get(position).getItemQuantity()));
        //Set product image
        if (items.get(position).getItemURL() != null && !items.get(position).getItemURL().matches("")
                && !items.get(position).getItemURL().equals("null")) {
            // The URL is used only when it is non-null, non-empty and not the text null; otherwise
            // the placeholder is loaded, which also replaces the image left on a recycled row.
            // Both are resized to 300 by 300 and passed through CircleTransform.
            Picasso.get().load(items.get(position).getItemURL()).resize(300, 300)
                    .transform(new CircleTransform())
                    .into(holder.image);
        } else {
            Picasso.get().load(R.drawable.place_holder).resize(300, 300)
                    .transform(new CircleTransform())
                    .into(holder.image);
        }
        // The delete icon is recoloured on every bind.
        UtilityHelper.ChangeIconColor(holder.delete, context.getResources().getDrawable(R.drawable.delete_order),
                Color.parseColor("#585555"));
        // Listeners are recreated on each bind so they capture this row's current position, not
        // the position a recycled view was first built for.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener!=null)
                    listener.OnClickProductImage(view,position);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.OnClickDeleteFromBasket(position);
            }
        });

        // The instructions line is shown only when the text is non-empty, and it is formatted
        // through the orderSpecialInstructions_st string.
        if (!items.get(position).getItemInstructions().matches("")) {
            String instructions = context.getResources().getString(R.string.orderSpecialInstructions_st,
                    items.get(position).getItemInstructions());
            holder.specialInstructions.setText(instructions);
            holder.specialInstructions.setVisibility(View.VISIBLE);
        } else {
            holder.specialInstructions.setVisibility(View.GONE);

        }
        if (items.get(position).getHasOptions()) {
            // Names are joined with " , " and the last two characters are cut, so Cheese and Onion
            // give "Cheese , Onion " with one trailing space.
            options = "";
            for (int c = 0; c < items.get(position).getItemOptions().size(); c++) {
                options = options + items.get(position).getItemOptions().get(c).getOptionName() + " , ";
            }
            // Each option adds at least three characters, so a length over 2 means at least one
            // option; an empty option list hides the add-ons line and its separator.
            if (options.length() > 2) {
                options = options.substring(0, options.length() - 2);
                holder.addOnes.setText(options);
                holder.addOnes.setVisibility(View.VISIBLE);
                holder.separatorView.setVisibility(View.VISIBLE);
            } else {
                holder.addOnes.setVisibility(View.GONE);
                holder.separatorView.setVisibility(View.GONE);

            }
        } else {
            holder.addOnes.setVisibility(View.GONE);
            holder.separatorView.setVisibility(View.GONE);
        }

        holder.title.setText(items.get(position).getItemName());
        // With an offer, the regular price is struck through and the offer price is shown beside
        // it; otherwise the strike flag is cleared, since a recycled row may still carry it.
        if (items.get(position).getItemTotalOfferPrice() > 0) {
            holder.price.setPaintFlags(holder.price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.offerPrice.setText(items.get(position).getItemPriceUnit()+" "+ UtilityHelper.round(items.get(position).getItemTotalOfferPrice(),2));
            holder.offerPrice.setVisibility(View.VISIBLE);
        } else {
            holder.offerPrice.setVisibility(View.GONE);
            holder.price.setPaintFlags(holder.price.getPaintFlags() &~Paint.STRIKE_THRU_TEXT_FLAG);
        }
        // Shown as the item's price unit, a space, and the total passed through
        // UtilityHelper.round with 2.
        holder.price.setText(items.get(position).getItemPriceUnit()+" "+ UtilityHelper.round(items.get(position).getItemTotalPrice(),2));
        holder.Plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //increase quantity
                int quantity = items.get(position).getItemQuantity() + 1;
                // Plus proposes quantity + 1 and stops at 30, so 29 is the highest value sent: at
                // 29 a tap computes 30 and returns.
                if (quantity >= 30) {
                    return;
                }
                if (quantity < 1) {
                    return;
                }
                // The displayed quantity changes only after the listener updates the item and the
                // list is redrawn.
                if (listener != null)
                    listener.onClickChangeQuantity(position, quantity);

            }
        });
        holder.Minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //decrease quantity
                int quantity = items.get(position).getItemQuantity() - 1;
                // Minus proposes quantity - 1 and stops below 1: at 1 a tap computes 0 and
                // returns, so minus never proposes 0.
                if (quantity >= 30) {
                    return;
                }
                if (quantity < 1) {
                    return;
                }
                if (listener != null)
                    listener.onClickChangeQuantity(position, quantity);


            }
        });

        return convertView;
    }

}
