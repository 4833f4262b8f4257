// Stand-in for Samsung Apps Plasma's listener: the four callbacks UnityPlasma overrides.
package com.samsungapps.plasma;

import java.util.ArrayList;

public interface PlasmaListener {
    void onItemInformationListReceived(int transactionId, int resultCode, ArrayList<ItemInformation> itemInformationList);

    void onPurchaseItemFinished(int transactionId, int resultCode, PurchasedItemInformation purchasedItemInformation);

    void onPurchaseItemInitialized(int transactionId, int resultCode, PurchaseTicket purchaseTicket);

    void onPurchasedItemInformationListReceived(int transactionId, int resultCode, ArrayList<PurchasedItemInformation> purchasedItemInformationList);
}
