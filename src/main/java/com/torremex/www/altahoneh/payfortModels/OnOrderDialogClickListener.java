package com.torremex.www.altahoneh.payfortModels;

/**
 * Callbacks for choosing a payment card or cancelling the cards dialog.
 */

public interface OnOrderDialogClickListener {
    /**
     * cardId is null when no saved card was chosen, for example when adding a new card.
     */
    void OrderDialogClick(AddOrderPayfortModel addOrderPayfortModel, String cardId);
    void OrderDialogClickCancel(AddOrderPayfortModel addOrderPayfortModel, String cardId);
}
