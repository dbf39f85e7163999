/*
 * Binds the items of one placed order to read-only rows that show the name, quantity, image,
 * instructions, option names and prices. The OrderDetailItems passed along with the list supplies
 * the currency abbreviation for every row, and restart replaces both together before redrawing.
 * getCount and getItem read the items field, so the rows follow the list given to restart rather
 * than the one given to the constructor. No tap handlers are set on the rows.
 */
package com.torremex.www.altahoneh.ordering;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torremex.www.altahoneh.R;
import com.torremex.www.altahoneh.items.OrderDetailItems;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OrderDetailsAdapter extends ArrayAdapter<OrderDetailItems.OrderItems> {
    private Context context;
    private List<OrderDetailItems.OrderItems> items;
    /**
     * Supplies the currency abbreviation prefixed to every price.
     */
    private OrderDetailItems orderDetailItems;

    public OrderDetailsAdapter(Context context, int resource, List<OrderDetailItems.OrderItems> items,OrderDetailItems orderDetailItems) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        this.orderDetailItems=orderDetailItems;
    }

    public void restart(List<OrderDetailItems.OrderItems> items,OrderDetailItems orderDetailItems){
        this.items = items;
        this.orderDetailItems=orderDetailItems;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public OrderDetailItems.OrderItems getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id.
        return i;
    }

    /**
     * Cached row views, stored in the row's tag.
     */
    public class viewHolder {
        TextView title,quantityPlay,addOnes,price,offerPrice,specialInstructions;
        ImageView image;
        View separatorView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final OrderDetailsAdapter.viewHolder holder;
        // Rows are reused when offered, so each field below is set or hidden on every bind.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.order_details_items, parent, false);
            holder = new OrderDetailsAdapter.viewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.quantityPlay = (TextView) convertView.findViewById(R.id.quantityPlay);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.addOnes = (TextView) convertView.findViewById(R.id.addOnes);
            holder.separatorView = (View) convertView.findViewById(R.id.separatorView);
            holder.specialInstructions = (TextView) convertView.findViewById(R.id.specialInstructions);
            holder.offerPrice = (TextView) convertView.findViewById(R.id.offerPrice);
            convertView.setTag(holder);
        } else {
            holder = (OrderDetailsAdapter.viewHolder) convertView.getTag();
        }

        // With an offer, price shows the non-offer total struck through and offerPrice shows the
        // total including option prices. Without one, price shows that total and the strike flag
        // is cleared for recycled rows.
        if (items.get(position).getOfferPrice()>0.0){
            holder.offerPrice.setVisibility(View.VISIBLE);
            holder.price.setText(orderDetailItems.getCurrencyAbbreviation() + " " +items.get(position).getNoneOfferTotalPrice());
            holder.offerPrice.setText(orderDetailItems.getCurrencyAbbreviation() + " " +items.get(position).getTotalPriceWithOptionItemsPrices());
            holder.price.setPaintFlags(holder.price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.offerPrice.setVisibility(View.GONE);
            holder.price.setText(orderDetailItems.getCurrencyAbbreviation() + " " +items.get(position).getTotalPriceWithOptionItemsPrices());
            holder.price.setPaintFlags(holder.price.getPaintFlags() &~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // The quantity is turned into text by concatenating it with an empty string, since setText
        // with an int would be read as a resource id.
        holder.quantityPlay.setText("" + items.get(position).getQuantity());
        holder.title.setText(items.get(position).getName());
        // With no URL the placeholder is loaded, which also replaces a recycled row's picture.
        if (items.get(position).getUrl()!=null &&!items.get(position).getUrl().isEmpty())
            Picasso.get()
                    .load(items.get(position).getUrl())
                    .resize(300,300)
                    .into(holder.image);
        else
            Picasso.get().load(R.drawable.place_holder).into(holder.image);
        // Null and empty instructions both hide the line.
        if (items.get(position).getSpecialInstructions()!=null && !items.get(position).getSpecialInstructions().matches("")) {
            String instructions = context.getResources().getString(R.string.orderSpecialInstructions_st,
                    items.get(position).getSpecialInstructions());
            holder.specialInstructions.setText(instructions);
            holder.specialInstructions.setVisibility(View.VISIBLE);
        } else {
            holder.specialInstructions.setVisibility(View.GONE);

        }


        // A non-empty option list always yields at least " , ", so cutting two characters stays in
        // range. The result keeps a trailing space: Rice gives "Rice ".
        if (items.get(position).getOrderItemOptions().size() > 0) {
            String options = "";
            for (int c = 0; c < items.get(position).getOrderItemOptions().size(); c++) {
                options = options + items.get(position).getOrderItemOptions().get(c).getName() + " , ";
            }
            options = options.substring(0, options.length() - 2);
            holder.addOnes.setText(options);
            holder.addOnes.setVisibility(View.VISIBLE);
            holder.separatorView.setVisibility(View.VISIBLE);
        } else {
            holder.addOnes.setVisibility(View.GONE);
            holder.separatorView.setVisibility(View.GONE);
        }

        return convertView;
    }

}
