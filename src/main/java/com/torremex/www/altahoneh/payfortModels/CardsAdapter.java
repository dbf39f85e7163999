/*
 * Shows a customer's saved payment cards as fixed-width tiles in a RecyclerView. Each tile has the
 * card number as text, an image loaded by Picasso and a delete icon. The adapter keeps a reference
 * to the list it is given, so the owner changes that list and then notifies the adapter. A tap on
 * the text or the image reports a card choice, and a tap on the delete icon reports a deletion.
 * Both pass the holder's current position to the cardsCallback that was set.
 */
package com.torremex.www.altahoneh.payfortModels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torremex.www.altahoneh.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CardsAdapter extends RecyclerView.Adapter<CardsAdapter.MyViewHolder> {

    private List<CustomerPaymentCardInfo> items;
    private Context context;
    private int width;
    /**
     * Stays null until setListener is called, and clicks are ignored while it is null.
     */
    private  cardsCallback listener;

    public void setListener(cardsCallback listener) {
        this.listener = listener;
    }

    public interface cardsCallback {

       void onClickCard(int postion);

       void onClickDeleteCard(int postion);

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {


        private TextView cardTitle;
        private ImageView cardImage;
        private ImageView deleteIcon;


        private MyViewHolder(View view) {
            super(view);

            cardTitle = (TextView) view.findViewById(R.id.cardTitle);
            cardImage = (ImageView) view.findViewById(R.id.cardImage);
            deleteIcon = (ImageView) view.findViewById(R.id.deleteIcon);


        }
    }

    public CardsAdapter(List<CustomerPaymentCardInfo> items, Context context,int width) {
        this.items = items;
        this.context = context;
        // Stores the given width less 100. For example, a width of 1080 is kept as 980, and
        // onCreateViewHolder then makes tiles 392 wide.
        this.width = width-100;
    }

    @Override
    public CardsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cards_items, parent, false);
        // each card takes width / 2.5 and wraps its content vertically
        double tileWidth = width / 2.5;
        itemView.setLayoutParams(new RecyclerView.LayoutParams((int) tileWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new CardsAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CardsAdapter.MyViewHolder holder, int position) {
        CustomerPaymentCardInfo card = items.get(position);
        holder.cardTitle.setText(card.getCardNumber());
        // fit() scales the image to the exact size of cardImage, so Picasso waits until that view
        // has been measured.
        Picasso.get()
                .load(card.getImageUrl())
                .fit()
                .into(holder.cardImage);
        holder.cardTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(listener != null){

                    // The position is read when the click happens, not when the row was bound, so
                    // it stays right after rows move. It can be RecyclerView.NO_POSITION, and the
                    // callback must handle that.
                    listener.onClickCard(holder.getAdapterPosition());

                }
            }
        });
        holder.cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){

                    listener.onClickCard(holder.getAdapterPosition());

                }
            }
        });
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){

                    listener.onClickDeleteCard(holder.getAdapterPosition());

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
