// Stands in for the maker's purchase callback interface (written from its caller, util/ChargeHelper).
package com.renralia.joshige.common.purchase.intreface;

/**
 * What PurchaseService reports back to the charge flow.
 */
public interface PurchaseActionCallback {

    /** The store's step is done; the flow goes on from the saved action. */
    void callbackPurchaseResult();

    /** Nothing was bought (the user canceled, or no unfinished purchase was found). */
    void callbackCanceledIncompleteSettlement();
}
