/*
 * Shows a dialog that the user can't cancel, listing the saved cards of an AddOrderPayfortModel in
 * a horizontal strip. From it the user can pick a card, add a new one, delete one or close.
 * onCreate sets the layout, finds the views, fills the list and wires the buttons in that order,
 * since each later step uses the views that initControlors found. The dialog acts as the adapter's
 * cardsCallback. A pick, the add button and the close button report to the
 * OnOrderDialogClickListener and then dismiss. A delete calls the server and, on success, removes
 * the card from the model's own list and refreshes the strip.
 */
package com.torremex.www.altahoneh.payfortModels;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torremex.www.altahoneh.R;
import com.torremex.www.altahoneh.items.DataResponse;
import com.torremex.www.altahoneh.restful.CommonAPI;
import com.torremex.www.altahoneh.restful.RetrofitClient;
import com.torremex.www.altahoneh.utils.UtilityHelper;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CardsDialog extends Dialog implements CardsAdapter.cardsCallback {
    private Button addNewCardButton;
    private RecyclerView cardsRecyclerView;
    private TextView emptyText;
    private ProgressBar progressBar;
    private  CardsAdapter cardsAdapter;
    private Context context;
    private AddOrderPayfortModel addOrderPayfortModel;
    private OnOrderDialogClickListener listener;
    private ImageView ExitDialog;
    /**
     * Stores the model and the listener only, because the views exist only once onCreate has run
     * when the dialog is first shown.
     */
    public CardsDialog(@NonNull Context context,AddOrderPayfortModel addOrderPayfortModel,OnOrderDialogClickListener listener) {
        super(context);
        this.context = context;
        this.addOrderPayfortModel = addOrderPayfortModel;
        this.listener = listener;
    }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            // This must come before setContentView, because window features can't be requested
            // after the content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            this.setCancelable(false);
            this.setContentView(R.layout.cards_dialog);
            this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            initControlors();
            setUI();
            dialogEvents();

        }

    private void setUI(){
        setCardsAdapterList();

    }
    /**
     * Runs when the dialog opens and after each successful delete. With cards present, the first
     * call builds the adapter over the model's list. Later calls only notify it, since it already
     * reads that same list. When the list is null or empty, the strip is hidden and emptyText is
     * shown instead, as after the last card is deleted.
     */
    private void setCardsAdapterList(){
        if(addOrderPayfortModel.getCustomerPaymentCardInfos() != null &&
                addOrderPayfortModel.getCustomerPaymentCardInfos().size()>0 ) {
            int screenwidth = UtilityHelper.getScreenWidth();
            if(cardsAdapter == null) {
                cardsAdapter = new CardsAdapter(addOrderPayfortModel.getCustomerPaymentCardInfos(), context, screenwidth);
            }else{
                cardsAdapter.notifyDataSetChanged();
            }
            // The listener, layout manager and adapter are set again on every call, while the
            // adapter instance itself is reused.
            cardsAdapter.setListener(this);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL, false);
            cardsRecyclerView.setLayoutManager(mLayoutManager);
            cardsRecyclerView.setItemAnimator(new DefaultItemAnimator());
            cardsRecyclerView.setAdapter(cardsAdapter);

        }else {
            cardsRecyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }

    }
    //click handlers for the add-card and close buttons
    private void dialogEvents(){

        addNewCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(listener != null){

                    // Passes a null card id here, whereas onClickCard passes the chosen card's
                    // reference id.
                    listener.OrderDialogClick(addOrderPayfortModel,null);
                    dismiss();
                }

            }
        });
        ExitDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(listener != null){

                    // Closing reports a cancel with the same model and no card id.
                    listener.OrderDialogClickCancel(addOrderPayfortModel,null);
                    dismiss();
                }

            }
        });
    }
    //to initilaze controllers
    private void initControlors(){
        addNewCardButton = (Button) findViewById(R.id.addNewCardButton);
        cardsRecyclerView = (RecyclerView) findViewById(R.id.cardsRecyclerView);
        emptyText = (TextView) findViewById(R.id.emptyText);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        ExitDialog = (ImageView) findViewById(R.id.ExitDialog);
        // Tints the spinner with the accent colour. MULTIPLY blends that colour with the
        // drawable's own pixels.
        progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void onClickCard(int postion) {
        if(listener != null && postion != RecyclerView.NO_POSITION){
            // Passes the chosen card's reference id. The position comes from the adapter and
            // indexes the same shared list; it is NO_POSITION while a refresh is not laid out.
            listener.OrderDialogClick(addOrderPayfortModel,addOrderPayfortModel.getCustomerPaymentCardInfos().get(postion).getCardReferenceId());
            dismiss();
        }
    }

    @Override
    public void onClickDeleteCard(int postion) {
        // Such a click is dropped before any request is made.
        if (postion == RecyclerView.NO_POSITION)
            return;
        // The spinner stays up until the call answers, and every answer path below hides it first.
        progressBar.setVisibility(View.VISIBLE);
        CommonAPI  apiService = RetrofitClient.getClient().create(CommonAPI.class);
        final CustomerPaymentCardInfo card = addOrderPayfortModel.getCustomerPaymentCardInfos().get(postion);
        // The server is asked to delete by the card's reference id, not by its position.
        Call<DataResponse> call = apiService.deleteCardPayment(card.getCardReferenceId());
        call.enqueue(new Callback<DataResponse>() {

            @Override
            public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                progressBar.setVisibility(View.GONE);
                // A non-2xx answer, an empty body or IsSucceeded being false all leave the list as
                // it was and show the same generic message.
                if (response.isSuccessful()) {

                    if (response.body() != null) {
                        if (response.body().getIsSucceeded()) {
                            // Only after the server confirms success, the clicked card is removed
                            // locally (by itself, as positions may have moved meanwhile) and the
                            // list is refreshed.
                            addOrderPayfortModel.getCustomerPaymentCardInfos().remove(card);
                            setCardsAdapterList();
                        }else
                        {
                            UtilityHelper.showToast(context,context.getResources().getString(R.string.SomeWrong_st));
                        }


                    } else {
                        UtilityHelper.showToast(context,context.getResources().getString(R.string.SomeWrong_st));
                    }

                } else {
                    UtilityHelper.showToast(context,context.getResources().getString(R.string.SomeWrong_st));
                }
            }

            @Override
            public void onFailure(Call<DataResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                // Retrofit reports network problems, such as no connection or a timeout, as
                // IOException, so those get the no-internet message. Other failures, such as a
                // body that can't be converted, get the generic message.
                if (t instanceof IOException) {
                    UtilityHelper.showToast(context,context.getResources().getString(R.string.noIntenetDesc_st));
                } else {
                    UtilityHelper.showToast(context,context.getResources().getString(R.string.SomeWrong_st));

                }

            }
        });

    }
}
