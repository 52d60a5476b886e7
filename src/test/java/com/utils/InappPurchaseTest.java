/*
 * Drives InappPurchase against the test billing store and checks its reports to the native side as
 * lines on the libgame log tag. Each test fills the store with coins, no_ads and the vip
 * subscription, launches the game, then plays the native start on its own thread. Purchases are
 * signed with an RSA pair that useOwnKey can install as the verification key, so both verified and
 * unverified purchases can be built. Waiting is done by idling the main looper until a line has
 * appeared a given number of times.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingStore;
import com.android.billingclient.api.Purchase;
import com.fenlania.zombiesafari.GameLauncher;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InappPurchaseTest {
    private static final String PURCHASES_DONE = "requestProductPurchasesCompleteCallback true";
    private static KeyPair key;
    private static KeyPair otherKey;
    private Activity game;
    private InappPurchase iap;

    @Before
    public void launch() throws Exception {
        BillingStore.reset();
        BillingStore.addProduct("coins", SkuType.INAPP, "$0.99");
        BillingStore.addProduct("no_ads", SkuType.INAPP, "$2.99");
        BillingStore.addProduct("vip", SkuType.SUBS, "$4.99");
        game = GameLauncher.launch().get();
        iap = InappPurchase.getInstance();
        // The RSA pairs take time to generate, so they are made only while key is null and reused
        // by later tests that find it set.
        if (key == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            key = generator.generateKeyPair();
            otherKey = generator.generateKeyPair();
        }
    }

    @Test
    public void connectionWaitsForInitAndNativeInitThenRunsTheRequestsMadeBefore() throws Exception {
        // Neither the launch nor the native start alone connects. Right after nativeStart, before
        // the main looper has run, the helper is still disabled and prices are empty text.
        assertFalse(iap.isGoogleIAPEnabled());
        nativeStart();
        assertFalse(iap.isGoogleIAPEnabled());
        assertEquals("", iap.getProductPrice("coins"));

        // Idling the main looper lets the connection finish and then run the price and purchase
        // requests made before it.
        await(PURCHASES_DONE, 1);
        assertTrue(iap.isGoogleIAPEnabled());
        assertTrue(count("requestProductPricesCompleteCallback") > 0);
        assertEquals("$0.99", iap.getProductPrice("coins"));
        assertEquals("$4.99", iap.getProductPrice("vip"));
        // gems was added on the native side, but the store has no such product, so its price stays
        // empty text.
        assertEquals("", iap.getProductPrice("gems"));
    }

    @Test
    public void startPurchaseFailsWhileNotConnectedForUnknownOrDetaillessProductsAndOnCancel() throws Exception {
        nativeStart();
        iap.startPurchase("coins");
        // Before the connection is up, a purchase fails at once with 2 2000.
        assertEquals(1, count("purchaseFailedCallback 2 2000"));
        await(PURCHASES_DONE, 1);

        iap.startPurchase("dragon");
        // dragon was never added, giving 2 1002. gems was added but has no store details, giving 2
        // 1003. A coins purchase with nothing queued in the store is reported as 1 0, the cancel
        // case.
        assertEquals(1, count("purchaseFailedCallback 2 1002"));
        iap.startPurchase("gems");
        assertEquals(1, count("purchaseFailedCallback 2 1003"));
        iap.startPurchase("coins");
        assertEquals(1, count("purchaseFailedCallback 1 0"));
    }

    @Test
    public void verifiedNewPurchaseIsReportedOnceAndConsumedOrAcknowledged() throws Exception {
        useOwnKey();
        nativeStart();
        await(PURCHASES_DONE, 1);
        // A history of 5000 characters is stored first. For each new token, the history is cut to
        // 4096 characters and then a bar and a 32-character hash, 33 characters in all, are added.
        // The first token leaves 4096 x plus one entry. The second cuts 33 x off and adds its own
        // entry, so 4063 x and two entries remain.
        game.getPreferences(0).edit().putString("DogbytePurchases", "x".repeat(5000)).commit();
        BillingStore.queuePurchase(purchase("coins", "coins-1", 1, key));
        BillingStore.queuePurchase(purchase("no_ads", "no-ads-1", 1, key));

        iap.startPurchase("coins");
        iap.startPurchase("no_ads");
        // Each product gets exactly one completion line.
        assertEquals(1, count("purchaseCompleteCallback coins"));
        assertEquals(1, count("purchaseCompleteCallback no_ads"));
        // coins, added with type 1, is consumed and no longer owned; no_ads, added with type 0, is
        // acknowledged.
        assertFalse(BillingStore.isOwned("coins-1"));
        assertTrue(BillingStore.isAcknowledged("no-ads-1"));
        // Each new token's MD5 is added after the history is cut to its last 4096 characters.
        assertEquals("x".repeat(4063) + "|85b19cc3b0c58a6bcb6959b7a7087e2e|4de325e59f994b18c26cd4106e9b4aa0",
                game.getPreferences(0).getString("DogbytePurchases", null));

        // The refresh finds no_ads owned but does not report it a second time.
        iap.requestProductPurchases(true);
        await(PURCHASES_DONE, 2);
        assertEquals(1, count("purchaseCompleteCallback no_ads"));
    }

    @Test
    public void purchaseNotSignedWithTheJoinedKeyFailsWith1005AndStaysUntouched() throws Exception {
        nativeStart();
        await(PURCHASES_DONE, 1);
        // Before useOwnKey the built-in key parts are in use, so a purchase signed with the test
        // key fails verification with 1005.
        BillingStore.queuePurchase(purchase("no_ads", "no-ads-1", 1, key));
        iap.startPurchase("no_ads");
        assertEquals(1, count("purchaseFailedCallback 2 1005"));

        useOwnKey();
        // After useOwnKey, a purchase signed with the other pair also fails, so the signature is
        // checked against the joined key alone.
        BillingStore.queuePurchase(purchase("coins", "coins-1", 1, otherKey));
        iap.startPurchase("coins");
        assertEquals(2, count("purchaseFailedCallback 2 1005"));
        // Failed purchases are neither acknowledged nor consumed, and no history is written.
        assertFalse(BillingStore.isAcknowledged("no-ads-1"));
        assertTrue(BillingStore.isOwned("coins-1"));
        assertNull(game.getPreferences(0).getString("DogbytePurchases", null));
    }

    @Test
    public void restoreReportsActiveSubscriptionsThenCompletes() throws Exception {
        useOwnKey();
        nativeStart();
        iap.restorePurchases();
        // A restore asked for before the connection still completes at once.
        assertEquals(1, count("restoreCompleteCallback"));
        await(PURCHASES_DONE, 1);

        BillingStore.addOwned(SkuType.SUBS, purchase("vip", "vip-1", 1, key));
        // Once connected, an owned subscription is reported as a purchase, acknowledged, and
        // followed by a second restore completion.
        iap.restorePurchases();
        assertEquals(1, count("purchaseCompleteCallback vip"));
        assertEquals(2, count("restoreCompleteCallback"));
        assertTrue(BillingStore.isAcknowledged("vip-1"));
    }

    @Test
    public void requestProductPurchasesSetsTimesInSecondsAndClearsThoseNoLongerOwned() throws Exception {
        BillingStore.addOwned(SkuType.INAPP, purchase("no_ads", "no-ads-1", 1700000000123L, key));
        BillingStore.addOwned(SkuType.INAPP, purchase("coins", "coins-1", 500, key));
        useOwnKey();
        nativeStart();
        await(PURCHASES_DONE, 1);
        // Purchase times are kept in seconds: 1700000000123 ms reads back as 1700000000, while 500
        // ms reads back as 1 rather than 0.
        assertEquals(1700000000L, iap.getProductPurchaseTime("no_ads"));
        assertEquals(1L, iap.getProductPurchaseTime("coins"));

        // The consumable was consumed, so the store no longer owns it.
        iap.requestProductPurchases(true);
        await(PURCHASES_DONE, 2);
        assertEquals(1700000000L, iap.getProductPurchaseTime("no_ads"));
        // The first scan consumed coins, so the second no longer sees it and its time returns to
        // 0, while no_ads keeps its own.
        assertEquals(0L, iap.getProductPurchaseTime("coins"));
    }

    /** The native game's start, made on its own thread as the GL thread makes it. */
    private void nativeStart() throws InterruptedException {
        // The thread is joined before returning, so every call has been made, though their results
        // still wait on the main looper.
        Thread gl = new Thread(() -> {
            iap.setNativeInit();
            iap.addProduct("coins", 1);
            iap.addProduct("no_ads", 0);
            iap.addProduct("vip", 2);
            iap.addProduct("gems", 0);
            iap.requestProductPrices();
            iap.requestProductPurchases(true);
        });
        gl.start();
        gl.join();
    }

    /** The four code parts set to the test's own public key, then init again. */
    private void useOwnKey() {
        String k = Base64.encodeToString(key.getPublic().getEncoded(), Base64.NO_WRAP);
        // The Base64 text is cut into three parts of a quarter of its length each and a fourth
        // part holding the rest, so any remainder lands in CODE_4.
        int q = k.length() / 4;
        InappPurchase.CODE_1 = k.substring(0, q);
        InappPurchase.CODE_2 = k.substring(q, 2 * q);
        InappPurchase.CODE_3 = k.substring(2 * q, 3 * q);
        InappPurchase.CODE_4 = k.substring(3 * q);
        // init runs again so the helper picks up the new parts.
        iap.init(game, false);
    }

    private static Purchase purchase(String sku, String token, long time, KeyPair signer) throws Exception {
        // Only the productId, purchaseToken and purchaseTime fields are written, and the
        // SHA1withRSA signature covers exactly these JSON bytes.
        String json = "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\",\"purchaseTime\":" + time + "}";
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(signer.getPrivate());
        signature.update(json.getBytes());
        return new Purchase(json, Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
    }

    /** Runs the main looper until the line was logged the given number of times. */
    private static void await(String line, int times) throws InterruptedException {
        // Up to 500 rounds of idling with 10 ms sleeps, about 5 s. The assertion demands the exact
        // count, so a line logged more often than expected also fails.
        for (int i = 0; i < 500 && count(line) < times; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(line, times, count(line));
    }

    private static int count(String line) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("libgame")) {
            // Counts exact matches only, so a line with extra text is not counted.
            if (item.msg.equals(line)) n++;
        }
        return n;
    }
}
