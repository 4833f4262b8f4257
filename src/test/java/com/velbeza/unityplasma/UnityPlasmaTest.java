/*
 * Checks UnityPlasma against Plasma and against the messages UnityPlayer records. Plasma's static
 * catalog, purchases and nextPurchaseResult play the store and answer each request at once, on the
 * calling thread. setUp gives each test the consumable GOLD and the nonconsumable NO_ADS, no
 * purchases, an unpaid next purchase and a plug-in that has not been inited; open() inits it and
 * loads the catalog.
 */
package com.velbeza.unityplasma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.samsungapps.plasma.ItemInformation;
import com.samsungapps.plasma.Plasma;
import com.samsungapps.plasma.PurchasedItemInformation;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityPlasmaTest {
    private static final ItemInformation GOLD =
            new ItemInformation("000000000001", "Gold", 0.99, "$", true, true, "com.velbeza.gold", "consumable");
    private static final ItemInformation NO_ADS =
            new ItemInformation("000000000002", "No Ads", 1.99, "$", true, true, "com.velbeza.noads", "nonconsumable");

    private UnityPlasma _plugin;

    @Before
    public void setUp() throws Exception {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.sentMessages.clear();
        Plasma.catalog.clear();
        Plasma.catalog.addAll(Arrays.asList(GOLD, NO_ADS));
        Plasma.purchases.clear();
        // Plasma resets nextPurchaseResult to RESULT_UNPAID after each purchase, so a test sets
        // another result just before the purchase it is meant for.
        Plasma.nextPurchaseResult = Plasma.RESULT_UNPAID;
        // Unity starts each game with a plug-in that has not been inited yet.
        Field instance = UnityPlasma.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        _plugin = UnityPlasma.instance();
    }

    /** init, then isPlasmaExist as the game does before it sells. */
    private void open() {
        _plugin.init("000000000000", 2, 0, 1, "GameManager");
        _plugin.isPlasmaExist();
        // Messages from the catalog load are dropped so that each test sees only what its own
        // calls send.
        UnityPlayer.sentMessages.clear();
    }

    @Test
    public void eachCallAnswersFalseBeforeInit() {
        assertFalse(_plugin.isPlasmaExist());
        assertFalse(_plugin.retrievePurchasedItem());
        assertFalse(_plugin.purchaseItem("com.velbeza.gold"));
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }

    @Test
    public void isPlasmaExistTellsUnityTheSizeOfTheCatalogInitAsksFor() {
        _plugin.init("000000000000", 1, 0, 1, "GameManager");
        assertTrue(_plugin.isPlasmaExist());
        // The catalog holds two items, but init was given 1 here and the expected count is 1.
        assertEquals(Collections.singletonList("GameManager.isPlasmaExist(1)"), UnityPlayer.sentMessages);
    }

    @Test
    public void aFailedCatalogRequestTellsUnityIsPlasmaExist0() {
        open();
        // Result code 1 is not RESULT_SUCCESS and the list is null, so Unity must be told 0.
        _plugin.onItemInformationListReceived(9, 1, null);
        assertEquals(Collections.singletonList("GameManager.isPlasmaExist(0)"), UnityPlayer.sentMessages);
    }

    @Test
    public void retrievePurchasedItemTellsUnityThePurchases() {
        Plasma.purchases.add(new PurchasedItemInformation(NO_ADS, "P1", 0));
        open();
        assertTrue(_plugin.retrievePurchasedItem());
        assertEquals("GameManager.OnPurchasedItemListSuccessful(1)", UnityPlayer.sentMessages.get(0));
    }

    @Test
    public void purchaseItemBuysTheCatalogItemOfThatId() {
        open();
        Plasma.nextPurchaseResult = Plasma.RESULT_SUCCESS;
        assertTrue(_plugin.purchaseItem("com.velbeza.gold"));
        assertEquals(Collections.singletonList("GameManager.OnPurchaseSuccessful(com.velbeza.gold)"), UnityPlayer.sentMessages);
        // The purchase reached Plasma under GOLD's item id, so the plug-in matched the game's
        // identifier against reserved1 of its catalog.
        assertEquals("000000000001", Plasma.purchases.get(0).getItemId());
    }

    @Test
    public void purchaseItemAnswersFalseOnAnEmptyCatalogAndAnUnknownId() {
        open();
        assertFalse(_plugin.purchaseItem("com.velbeza.unknown"));
        Plasma.catalog.clear();
        // Loads the now empty catalog again, so the plug-in has no item left to buy.
        _plugin.isPlasmaExist();
        assertFalse(_plugin.purchaseItem("com.velbeza.gold"));
    }

    @Test
    public void onlyAConsumableIsBoughtAgain() {
        Plasma.purchases.add(new PurchasedItemInformation(NO_ADS, "P1", 0));
        Plasma.purchases.add(new PurchasedItemInformation(GOLD, "P2", 0));
        open();
        Plasma.nextPurchaseResult = Plasma.RESULT_SUCCESS;
        assertTrue(_plugin.purchaseItem("com.velbeza.noads"));
        assertEquals(Collections.singletonList("GameManager.OnPurchaseSuccessful(com.velbeza.noads)"), UnityPlayer.sentMessages);
        // NO_ADS was already bought and is not consumable, so Unity hears success while Plasma's
        // purchases stay at 2; the unused RESULT_SUCCESS waits for the next purchase.
        assertEquals(2, Plasma.purchases.size());

        assertTrue(_plugin.purchaseItem("com.velbeza.gold"));
        // GOLD is consumable, so it goes to Plasma again and uses that RESULT_SUCCESS.
        assertEquals(3, Plasma.purchases.size());
    }

    @Test
    public void aPurchaseThatFailsTellsUnityCancelledOrFailedWithItsCode() {
        open();
        Plasma.nextPurchaseResult = Plasma.RESULT_USER_CANCEL;
        _plugin.purchaseItem("com.velbeza.gold");
        _plugin.purchaseItem("com.velbeza.gold");
        Plasma.catalog.remove(GOLD);
        _plugin.purchaseItem("com.velbeza.gold");
        // Result 100 gives no record and so is reported as cancelled with null. The reset result 1
        // makes the second purchase fail with 1. GOLD is still in the plug-in's catalog but gone
        // from Plasma's, so requestPurchaseItem answers RESULT_ITEM_NOT_FOUND, which is 2.
        assertEquals(Arrays.asList("GameManager.OnPurchaseCancelled(null)", "GameManager.OnPurchaseFailed(1)",
                "GameManager.OnPurchaseFailed(2)"), UnityPlayer.sentMessages);
    }

    @Test
    public void getVersion() {
        assertEquals("1.0", UnityPlasma.getVersion());
    }
}
