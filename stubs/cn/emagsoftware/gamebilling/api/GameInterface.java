// Stand-in for the carrier's game billing SDK: only what UnityCMPlugin uses. It bills nothing and
// answers unpaid, unless a test's own call sets the outcome of the next bill.
package cn.emagsoftware.gamebilling.api;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class GameInterface {
    public interface GameExitCallback {
        void onCancelExit();
        void onConfirmExit();
    }

    public interface BillingCallback {
        void onUserOperCancel();
        void onBillingSuccess();
        void onBillingFail();
    }

    public static final int BILL_FAIL = 0;
    public static final int BILL_SUCCESS = 1;
    public static final int BILL_CANCEL = 2;

    /** Outcome of the next doBilling; back to BILL_FAIL once used. */
    public static int nextBillingOutcome = BILL_FAIL;
    public static boolean musicEnabled = true;
    /** The player's answer to the exit question. */
    public static boolean exitConfirmed = true;

    /** The activities the SDK was started with, and the billing codes asked for. */
    public static final List<Activity> initializedApps = new ArrayList<Activity>();
    public static final List<String> billedCodes = new ArrayList<String>();

    public static void initializeApp(Activity activity) {
        initializedApps.add(activity);
    }

    public static boolean isMusicEnabled() {
        return musicEnabled;
    }

    public static void exit(GameExitCallback callback) {
        if (exitConfirmed) {
            callback.onConfirmExit();
        } else {
            callback.onCancelExit();
        }
    }

    public static void doBilling(boolean flag1, boolean flag2, String billingCode, BillingCallback callback) {
        billedCodes.add(billingCode);
        int outcome = nextBillingOutcome;
        nextBillingOutcome = BILL_FAIL;
        if (outcome == BILL_SUCCESS) {
            callback.onBillingSuccess();
        } else if (outcome == BILL_CANCEL) {
            callback.onUserOperCancel();
        } else {
            callback.onBillingFail();
        }
    }
}
