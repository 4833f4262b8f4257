// Stand-in for Samsung Apps Plasma's record of a purchase: only what UnityPlasma uses.
package com.samsungapps.plasma;

public class PurchasedItemInformation extends ItemInformation {
    private final String _paymentId;
    private final long _purchaseDate;

    public PurchasedItemInformation(ItemInformation item, String paymentId, long purchaseDate) {
        super(item.getItemId(), item.getItemName(), item.getItemPrice(), item.getCurrencyUnit(),
                item.getCurrencyUnitHasPenny(), item.getCurrencyUnitPrecedes(), item.getReserved1(), item.getReserved2());
        _paymentId = paymentId;
        _purchaseDate = purchaseDate;
    }

    public String getPaymentId() {
        return _paymentId;
    }

    public long getPurchaseDate() {
        return _purchaseDate;
    }
}
