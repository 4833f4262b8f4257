/*
 * Checks UnityCMPlugin against GameInterface and UnityPlayer. GameInterface's static fields set
 * the music setting, the exit answer and the next billing outcome, and record each initialized
 * activity and billed code; UnityPlayer records the messages sent to Unity. setUp resets that
 * state and gives each test a plug-in that has not been inited, which most tests then init with
 * the GameManager object.
 */
package com.velbeza.unitycm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.emagsoftware.gamebilling.api.GameInterface;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityCMPluginTest {
    private static final String MONEY = "com.velbeza.armorslays2.chs.money150000";

    private Activity _activity;
    private UnityCMPlugin _plugin;

    @Before
    public void setUp() throws Exception {
        _activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = _activity;
        // These static lists and settings can carry over from an earlier test, so each is reset;
        // BILL_FAIL is also the value doBilling falls back to after each bill.
        UnityPlayer.sentMessages.clear();
        GameInterface.initializedApps.clear();
        GameInterface.billedCodes.clear();
        GameInterface.nextBillingOutcome = GameInterface.BILL_FAIL;
        GameInterface.musicEnabled = true;
        GameInterface.exitConfirmed = true;
        _plugin = newPlugin();
    }

    /** Unity starts each game with a plug-in that has not been inited yet. */
    private static UnityCMPlugin newPlugin() throws Exception {
        Field instance = UnityCMPlugin.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        // Clearing the private static _instance means instance() does not hand back the plug-in an
        // earlier test inited.
        instance.set(null, null);
        return UnityCMPlugin.instance();
    }

    @Test
    public void initStartsBillingOnceWithUnitysActivity() {
        _plugin.init("GameManager", 0);
        // The second init must not start billing again, so the list holds the activity only once.
        _plugin.init("GameManager", 0);
        assertEquals(Collections.singletonList(_activity), GameInterface.initializedApps);
    }

    @Test
    public void enterGameLogsOnlyInDebugMode() throws Exception {
        _plugin.init("GameManager", 0);
        _plugin.enterGame();
        assertTrue(ShadowLog.getLogsForTag(UnityCMPlugin.TAG).isEmpty());

        // A new plug-in is taken so that init with 1 is a first init and not a repeat of the one
        // above.
        _plugin = newPlugin();
        _plugin.init("GameManager", 1);
        _plugin.enterGame();
        assertEquals("enterGame", ShadowLog.getLogsForTag(UnityCMPlugin.TAG).get(0).msg);
    }

    @Test
    public void isBackgroundMusicEnableAnswersTheSdksSetting() {
        _plugin.init("GameManager", 0);
        assertTrue(_plugin.isBackgroundMusicEnable());
        GameInterface.musicEnabled = false;
        assertFalse(_plugin.isBackgroundMusicEnable());
    }

    @Test
    public void exitGameFinishesUnitysActivityOnlyWhenConfirmed() {
        _plugin.init("GameManager", 0);
        // With exitConfirmed false, GameInterface.exit calls onCancelExit, and the activity must
        // stay open.
        GameInterface.exitConfirmed = false;
        _plugin.exitGame();
        assertFalse(_activity.isFinishing());

        GameInterface.exitConfirmed = true;
        _plugin.exitGame();
        assertTrue(_activity.isFinishing());
    }

    @Test
    public void purchaseBillsTheProductsCodeAndTellsUnityEachOutcome() {
        _plugin.init("GameManager", 0);
        // No outcome is set, so the bill fails. doBilling then resets the outcome to BILL_FAIL,
        // which is why each later outcome is set just before its purchase.
        _plugin.purchase(MONEY);
        assertEquals("GameManager.OnPurchaseFail()", last());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        GameInterface.nextBillingOutcome = GameInterface.BILL_CANCEL;
        _plugin.purchase(MONEY);
        assertEquals("GameManager.OnPurchaseCancel()", last());
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());

        GameInterface.nextBillingOutcome = GameInterface.BILL_SUCCESS;
        _plugin.purchase(MONEY);
        assertEquals("GameManager.OnPurchaseOK(" + MONEY + ")", last());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // All three purchases of the same product billed the same code.
        assertEquals(Arrays.asList("000", "000", "000"), GameInterface.billedCodes);
    }

    @Test
    public void purchaseOfTheSecondProductBillsItsOwnCode() {
        _plugin.init("GameManager", 0);
        _plugin.purchase("com.velbeza.armorslays2.chs.enegy10");
        assertEquals(Collections.singletonList("001"), GameInterface.billedCodes);
    }

    @Test
    public void purchaseOfAnUnknownProductOrBeforeInitDoesNothing() {
        // Nothing may be billed or sent to Unity, either before init or, after init, for a product
        // the plug-in does not know.
        _plugin.purchase(MONEY);
        _plugin.init("GameManager", 0);
        _plugin.purchase("com.velbeza.armorslays2.chs.unknown");
        assertTrue(GameInterface.billedCodes.isEmpty());
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }

    @Test
    public void getVersion() {
        assertEquals("1.0", UnityCMPlugin.getVersion());
    }

    /**
     * Returns the last message sent to Unity; it throws IndexOutOfBoundsException when none was
     * sent.
     */
    private static String last() {
        return UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
    }
}
