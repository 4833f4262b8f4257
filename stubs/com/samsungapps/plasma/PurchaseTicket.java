// Stand-in for Samsung Apps Plasma's purchase ticket: only what UnityPlasma uses.
package com.samsungapps.plasma;

public class PurchaseTicket {
    private final String _purchaseId;

    public PurchaseTicket(String purchaseId) {
        _purchaseId = purchaseId;
    }

    public String getPurchaseId() {
        return _purchaseId;
    }
}
