/*
 * Binds order history rows in an ArrayAdapter whose backing list restart can replace. getView
 * reuses rows through a holder tagged on each view, fills the texts and status from one
 * UserOrderModel, wires the three actions to the optional listener by position, and calls
 * OrderHistory.loadMore when one of the last two rows is drawn. setStatus maps status codes to an
 * image and a label and clears both for other codes, so a reused row shows nothing stale.
 */
package com.torremex.www.altahoneh.ordering;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.squareup.picasso.Picasso;
import com.torremex.www.altahoneh.R;
import com.torremex.www.altahoneh.items.OrderHistoryItems;
import com.torremex.www.altahoneh.utils.UtilityHelper;

import java.util.List;

/**
 * Draws OrderHistory's rows: number, dates, status, total, and the view, rate and reorder
 * actions, which go to the listener. Drawing a row near the end asks OrderHistory for the next
 * page.
 */
public class OrderHistoryAdapter extends ArrayAdapter<OrderHistoryItems.UserOrderModel> {

    /**
     * The row actions; each gets the row position in the current list.
     */
    public interface OnCustomListClicked {
        void OnClickViewOrder(int position);

        void OnClickRateOrder(int position);

        void onClickReorder(int position);
    }

    private Context context;
    private List<OrderHistoryItems.UserOrderModel> items;
    /**
     * The owning screen; used here only to ask for the next page.
     */
    private OrderHistory orderHistory;
    /**
     * Null until setListener is called; clicks before then are dropped.
     */
    private OnCustomListClicked listener;

    /**
     * The list goes to ArrayAdapter and is also kept here; restart later changes only this field.
     */
    public OrderHistoryAdapter(Context context, int resource, List<OrderHistoryItems.UserOrderModel> items, OrderHistory orderHistory) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        this.orderHistory = orderHistory;
    }

    public void setListener(OnCustomListClicked listener) {
        this.listener = listener;
    }

    /**
     * Swaps in the grown or refreshed list; getCount and getItem read this field, not the list
     * given to the superclass.
     */
    public void restart(List<OrderHistoryItems.UserOrderModel> items) {
        // Must be non-null, since getCount and getView read it directly.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public OrderHistoryItems.UserOrderModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay with an order when restart replaces or grows the
        // list.
        return position;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        viewHolder holder;
        // Inflates and looks up the child views once per row view; a recycled row takes them back
        // from its tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.order_history_items, parent, false);
            holder = new viewHolder();
            holder.OrderIdTxt = convertView.findViewById(R.id.OrderIdTxt);
            holder.DateTxt = convertView.findViewById(R.id.DateTxt);
            holder.DeliveryDateTxt = convertView.findViewById(R.id.DeliveryDateTxt);
            holder.orderStatusTxt = convertView.findViewById(R.id.orderStatusTxt);
            holder.TotalTxt = convertView.findViewById(R.id.TotalTxt);
            holder.ViewOrderLayout = convertView.findViewById(R.id.ViewOrderLayout);
            holder.RateOrderLayout = convertView.findViewById(R.id.RateOrderLayout);
            holder.ReOrderLayout = convertView.findViewById(R.id.ReOrderLayout);
            holder.image = convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }

        OrderHistoryItems.UserOrderModel order = items.get(position);
        // Joins the label and the id with one space, e.g. the label and 1042 give the label
        // followed by " 1042".
        holder.OrderIdTxt.setText(String.format("%s %s", context.getResources().getString(R.string.OrderNumber_st), order.getId()));
        holder.DateTxt.setText(context.getResources().getString(R.string.CreationDate_st, order.getCreationDate()));
        // As in OrderDetails, a delivery date is shown only for scheduled orders.
        if (order.getIsScheduled()) {
            holder.DeliveryDateTxt.setText(context.getResources().getString(R.string.DeliveryDate_st, order.getDeliveryDate()));
            holder.DeliveryDateTxt.setVisibility(View.VISIBLE);
        } else {
            // Hidden explicitly because a recycled row may still show an earlier scheduled order's
            // date.
            holder.DeliveryDateTxt.setVisibility(View.GONE);
        }
        holder.TotalTxt.setText(context.getResources().getString(R.string.TotalPrice_st,
                order.getCurrencyAbbreviation() + " " + UtilityHelper.round(order.getTotalAmount())));
        // Set on every bind so the total shows whatever state the reused row had.
        holder.TotalTxt.setVisibility(View.VISIBLE);

        setStatus(holder, order.getStatus());
        // Only a closed order that is not rated yet can be rated.
        holder.RateOrderLayout.setVisibility(order.getStatus() == 6 && !order.getIsRated() ? View.VISIBLE : View.GONE);

        // Listeners are replaced on each bind, so a reused row reports its current position, not
        // the one it was first drawn for.
        holder.ViewOrderLayout.setOnClickListener(v -> {
            if (listener != null) listener.OnClickViewOrder(position);
        });
        holder.RateOrderLayout.setOnClickListener(v -> {
            if (listener != null) listener.OnClickRateOrder(position);
        });
        holder.ReOrderLayout.setOnClickListener(v -> {
            if (listener != null) listener.onClickReorder(position);
        });

        // Request the next page when nearing the end of the list
        if (position + 2 >= getCount()) {
            // With 20 rows, drawing position 18 or 19 calls this, since 18 + 2 >= 20; each such
            // draw calls it again, so it can run more than once for the same page. With 1 row,
            // position 0 already triggers it.
            orderHistory.loadMore();
        }
        return convertView;
    }

    /**
     * The status image and text, mapped as OrderDetails maps them; other codes show neither.
     */
    private void setStatus(viewHolder holder, int status) {
        // 0 marks no match, since Android resource ids are never 0.
        int image = 0, text = 0;
        switch (status) {
            case 0:
                image = R.drawable.pending_payment;
                text = R.string.PendingForPayment;
                break;
            case 1:
                image = R.drawable.pending_for_review;
                text = R.string.PendingForReview_st;
                break;
            case 2:
                image = R.drawable.order_is_cooked;
                text = R.string.Approved_st;
                break;
            // Approved and in-kitchen share the cooked image and differ only in text.
            case 3:
                image = R.drawable.order_is_cooked;
                text = R.string.OrderInKitchen_st;
                break;
            case 4:
                image = R.drawable.delivery_icon;
                text = R.string.OrderReadyForDelivery_st;
                break;
            case 5:
                image = R.drawable.canceled;
                text = R.string.OrderIsCanceled_st;
                break;
            case 6:
                image = R.drawable.closed;
                text = R.string.OrderIsClosed_st;
                break;
            case 10:
                image = R.drawable.faild_payment;
                text = R.string.FailedPayment;
                break;
        }
        if (image != 0) {
            Picasso.get().load(image).into(holder.image);
            holder.orderStatusTxt.setText(context.getResources().getString(text));
        } else {
            // Clearing matters for reused rows, which would otherwise keep the previous order's
            // status; codes 7 to 9 land here too.
            holder.image.setImageDrawable(null);
            holder.orderStatusTxt.setText("");
        }
    }

    /**
     * Caches a row's looked-up views and is stored as the row's tag; being a non-static inner
     * class, each holder keeps a reference to the adapter.
     */
    private class viewHolder {
        TextView OrderIdTxt, DateTxt, DeliveryDateTxt, orderStatusTxt, TotalTxt;
        LinearLayout ViewOrderLayout, RateOrderLayout, ReOrderLayout;
        ImageView image;
    }
}
