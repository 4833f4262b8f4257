// Stand-in for Samsung Apps Plasma, the in-app purchase service: a store with no server, only what
// UnityPlasma uses. Whoever plays the store fills its catalog; a purchase answers unpaid unless a
// test's own call sets the result of the next one. It answers at once, on the calling thread.
package com.samsungapps.plasma;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Plasma {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_UNPAID = 1;
    public static final int RESULT_ITEM_NOT_FOUND = 2;
    public static final int RESULT_USER_CANCEL = 100;

    public static final ArrayList<ItemInformation> catalog = new ArrayList<ItemInformation>();
    public static final ArrayList<PurchasedItemInformation> purchases = new ArrayList<PurchasedItemInformation>();
    /** Result of the next purchase; back to RESULT_UNPAID once used. */
    public static int nextPurchaseResult = RESULT_UNPAID;

    private PlasmaListener _listener;

    public Plasma(String itemGroupId, Activity activity) {
    }

    public void setPlasmaListener(PlasmaListener listener) {
        _listener = listener;
    }

    public void setShowProgressDialog(boolean show) {
    }

    public void setDeveloperFlag(int flag) {
    }

    public void requestItemInformationList(int transactionId, int startNum, int endNum) {
        _listener.onItemInformationListReceived(transactionId, RESULT_SUCCESS, range(catalog, startNum, endNum));
    }

    public void requestPurchasedItemInformationList(int transactionId, int startNum, int endNum) {
        _listener.onPurchasedItemInformationListReceived(transactionId, RESULT_SUCCESS, range(purchases, startNum, endNum));
    }

    public void requestPurchaseItem(int transactionId, String itemId) {
        ItemInformation item = null;
        for (ItemInformation each : catalog) {
            if (each.getItemId().equals(itemId))
                item = each;
        }
        if (item == null) {
            _listener.onPurchaseItemInitialized(transactionId, RESULT_ITEM_NOT_FOUND, null);
            return;
        }
        PurchaseTicket ticket = new PurchaseTicket(UUID.randomUUID().toString());
        _listener.onPurchaseItemInitialized(transactionId, RESULT_SUCCESS, ticket);
        int result = nextPurchaseResult;
        nextPurchaseResult = RESULT_UNPAID;
        PurchasedItemInformation purchased = null;
        if (result == RESULT_SUCCESS) {
            purchased = new PurchasedItemInformation(item, ticket.getPurchaseId(), System.currentTimeMillis());
            purchases.add(purchased);
        }
        _listener.onPurchaseItemFinished(transactionId, result, purchased);
    }

    /** Entries startNum to endNum, counted from 1, of those there are. */
    private static <T> ArrayList<T> range(List<T> list, int startNum, int endNum) {
        int from = Math.min(startNum - 1, list.size());
        return new ArrayList<T>(list.subList(from, Math.max(from, Math.min(endNum, list.size()))));
    }
}
