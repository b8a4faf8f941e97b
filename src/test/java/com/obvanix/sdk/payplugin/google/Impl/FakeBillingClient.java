/*
 * Subclasses BillingClient so the pay plug-in runs against an in-memory store. store holds the
 * SkuDetails a query can find, owned the purchases, and consumed and acknowledged record the
 * tokens the plug-in finished. launchBillingFlow adds toBuy to owned and reports it synchronously
 * to the listener, normally GoogleBillingHelper. Subscription versus in-app follows a ".sub"
 * suffix on the product id, both in sku() and in queryPurchasesAsync. Setup completes at once or,
 * with setupMillis, after a delay on a thread with the callback on the main looper; three methods
 * throw UnsupportedOperationException.
 */
package com.obvanix.sdk.payplugin.google.Impl;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Test-only Play store: purchases succeed here, and only here. */
public class FakeBillingClient extends BillingClient {

    public final List<SkuDetails> store = new ArrayList<>();
    public final List<Purchase> owned = new ArrayList<>();
    /**
     * Package-private, so only tests in this package read the finished tokens directly.
     */
    final List<String> consumed = new ArrayList<>();
    final List<String> acknowledged = new ArrayList<>();
    /** What the purchase screen buys. */
    Purchase toBuy;
    private final PurchasesUpdatedListener listener;
    /**
     * ready turns true when setup completes and false after endConnection; connecting only matters
     * on the delayed setup path.
     */
    private boolean ready;
    private boolean connecting;
    /** How long a connection takes to set up (real time); 0: at once, within startConnection. */
    public long setupMillis;

    /**
     * Package-private; tests in other packages go through install().
     */
    FakeBillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    static BillingResult ok() {
        // Every successful answer uses this OK result with an empty debug message.
        return BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).setDebugMessage("").build();
    }

    /** Hands the pay plug-in this store (for tests of other packages). */
    public static FakeBillingClient install() {
        // The helper serves as both the purchase listener and the holder of the client.
        FakeBillingClient fake = new FakeBillingClient(GoogleBillingHelper.getInstance());
        GoogleBillingHelper.getInstance().setBillingClient(fake);
        return fake;
    }

    /** Gives the pay plug-in Google Play's client back (unavailable here). */
    public static void uninstall(Context context) {
        GoogleBillingHelper.getInstance().setBillingClient(null);
        // Clearing first and then initialising lets the helper build its own client again.
        GoogleBillingHelper.getInstance().initGoogleBillingHelper(context);
    }

    public static Purchase purchase(String sku, String token) throws Exception {
        // A minimal purchase JSON in purchase state 0 and not acknowledged; the signature is
        // "sig-" plus the token, so purchase("gem.1","t1") is signed "sig-t1".
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token
                + "\",\"purchaseState\":0,\"acknowledged\":false}", "sig-" + token);
    }

    public static SkuDetails sku(String sku, long micros, String currency) throws Exception {
        // The type comes from a case-sensitive suffix test: "month.sub" becomes subs and "gem.1"
        // becomes inapp.
        return new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"" + (sku.endsWith(".sub") ? "subs" : "inapp")
                + "\",\"price_amount_micros\":" + micros + ",\"price_currency_code\":\"" + currency + "\"}");
    }

    @Override
    public void startConnection(BillingClientStateListener l) {
        // With no delay the listener is called inside startConnection, before it returns.
        if (setupMillis == 0) {
            ready = true;
            l.onBillingSetupFinished(ok());
            return;
        }
        // As Play Billing: a second start while the first is connecting is refused at once.
        if (connecting) {
            l.onBillingSetupFinished(BillingResult.newBuilder().setResponseCode(BillingResponseCode.DEVELOPER_ERROR)
                    .setDebugMessage("Client is already in the process of connecting to billing service.").build());
            return;
        }
        connecting = true;
        // The delay is real time on a separate thread; an interrupt ends the thread without
        // calling the listener, and connecting stays true.
        new Thread(() -> {
            try {
                Thread.sleep(setupMillis);
            } catch (InterruptedException e) {
                return;
            }
            // The finishing callback is posted to the main looper, so it only runs when a test
            // idles that looper.
            new Handler(Looper.getMainLooper()).post(() -> {
                connecting = false;
                ready = true;
                l.onBillingSetupFinished(ok());
            });
        }).start();
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails d : store) {
            // A product matches only when its id is in the requested list and its type equals the
            // requested type.
            if (params.getSkusList().contains(d.getSku()) && d.getType().equals(params.getSkuType())) found.add(d);
        }
        l.onSkuDetailsResponse(ok(), found);
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The purchase is recorded as owned before the listener hears of it, so a query made from
        // the listener already sees it.
        owned.add(toBuy);
        listener.onPurchasesUpdated(ok(), Collections.singletonList(toBuy));
        return ok();
    }

    @Override
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener l) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase p : owned) {
            // Only the first product id of each purchase decides its type.
            if (skuType.equals(p.getSkus().get(0).endsWith(".sub") ? SkuType.SUBS : SkuType.INAPP)) list.add(p);
        }
        l.onQueryPurchasesResponse(ok(), list);
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        consumed.add(params.getPurchaseToken());
        // Consuming removes the purchase from owned, so later queries no longer return it;
        // acknowledging leaves it owned.
        owned.removeIf(p -> p.getPurchaseToken().equals(params.getPurchaseToken()));
        l.onConsumeResponse(ok(), params.getPurchaseToken());
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        acknowledged.add(params.getPurchaseToken());
        l.onAcknowledgePurchaseResponse(ok());
    }

    @Override
    public int getConnectionState() {
        // CONNECTED only once a setup has completed and no endConnection has followed.
        return ready ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        // Every feature is reported as supported.
        return ok();
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void endConnection() {
        ready = false;
    }

    @Override
    public void launchPriceChangeConfirmationFlow(Activity a, PriceChangeFlowParams p, PriceChangeConfirmationListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener l) {
        throw new UnsupportedOperationException();
    }
}
