/*
 * Drives Google Play Billing for the pay plug-in. It shares one connection, reads prices and runs
 * a purchase flow, and has every purchase verified by the server before it consumes in-app items
 * or acknowledges subscriptions. initGoogleBillingHelper must run before any other call, because
 * each one uses billingClient. Only one purchase flow is tracked at a time, in paySku, paySkuType,
 * payOrderId and payCallback; onPurchasesUpdated takes and clears that callback before reporting.
 * The handling set holds purchase tokens from verification until consume or acknowledge ends, and
 * the connecting list queues callers while a connection is being set up.
 */
package com.obvanix.sdk.payplugin.google.Impl;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.GooglePayCallback;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.QuerySkuCallBack;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.VerifyPurchase;
import com.obvanix.sdk.payplugin.google.Impl.network.PDNewGooglePayRequest;
import com.obvanix.utils.CallBack.PDPayCallback;
import com.obvanix.utils.CallBack.PDPayProductListCallback;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Google Play Billing: connects, reads SKU details, runs the purchase flow, has each purchase
 * verified by the server and then consumes (in-app) or acknowledges (subscription) it.
 */
public class GoogleBillingHelper implements PurchasesUpdatedListener {

    private static GoogleBillingHelper instance;

    /**
     * Holds the application context, so the singleton does not keep an activity alive.
     */
    private Context mContext;
    private BillingClient billingClient;

    // The purchase flow in progress (one at a time).
    private String paySku;
    /**
     * paySkuType decides between consume and acknowledge after verification. payOrderId is handed
     * to the receipt verification together with the purchase.
     */
    private String paySkuType;
    private String payOrderId;
    private GooglePayCallback payCallback;

    // Tokens of purchases being verified, so that a re-query does not verify one twice.
    private final Set<String> handling = Collections.synchronizedSet(new HashSet<String>());
    // Callers waiting for the connection being set up.
    private final List<OnConnected> connecting = new ArrayList<>();

    /**
     * Tells a caller of connect whether the client became ready or, as a message, why it did not.
     */
    private interface OnConnected {
        void onReady();

        void onFailed(String msg);
    }

    public static synchronized GoogleBillingHelper getInstance() {
        if (instance == null) {
            instance = new GoogleBillingHelper();
        }
        return instance;
    }

    /**
     * The client is built only on the first call. Later calls keep that client but replace
     * mContext, which is used for verification requests.
     */
    public void initGoogleBillingHelper(Context context) {
        mContext = context.getApplicationContext();
        if (billingClient == null) {
            // Registers this helper as the purchases listener, so every purchase-flow result
            // arrives in onPurchasesUpdated. Enabling pending purchases means a purchase can
            // report the PENDING state.
            billingClient = BillingClient.newBuilder(mContext).setListener(this).enablePendingPurchases().build();
        }
    }

    /** The client to use; tests hand in their own. null makes init build Google Play's client. */
    void setBillingClient(BillingClient client) {
        billingClient = client;
    }

    private static String describe(BillingResult result) {
        // Example: response code 6 with debug message "err" gives "code:6|content:err".
        return "code:" + result.getResponseCode() + "|content:" + result.getDebugMessage();
    }

    private void connect(final OnConnected l) {
        // A ready client skips the queue and calls back at once, on the caller's thread.
        if (billingClient.isReady()) {
            l.onReady();
            return;
        }
        // Callers that come while a connection is being set up wait for its outcome: the client
        // refuses a second startConnection then.
        connecting.add(l);
        // Only the first waiter in the list starts the connection. With two callers queued, the
        // second returns here and is served when connected runs.
        if (connecting.size() > 1) return;
        billingClient.startConnection(new BillingClientStateListener() {
            // The listener can hear a disconnect after a successful setup. The done flag lets only
            // its first event count, so the waiters are not served twice by one connection
            // attempt.
            private boolean done;

            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (done) return;
                done = true;
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    connected(null);
                } else {
                    PDLog.e("google billing setup failed " + describe(result));
                    connected(describe(result));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                if (done) return;
                done = true;
                connected("billing service disconnected");
            }
        });
    }

    /** Hands the outcome of the connection to each caller that waits for it (failure null: ready). */
    private void connected(String failure) {
        // The list is copied and cleared before the callbacks run. A waiter that calls connect
        // again from its callback therefore starts a new attempt instead of joining the list being
        // walked.
        List<OnConnected> waiting = new ArrayList<>(connecting);
        connecting.clear();
        for (OnConnected l : waiting) {
            if (failure == null) l.onReady();
            else l.onFailed(failure);
        }
    }

    private void querySku(List<String> skus, String skuType, final QuerySkuCallBack cb) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                // A non-OK code and a null list both end in onQuertFailed, with no details. An OK
                // reply with an empty list still counts as success.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    cb.onQuerySuccecss(list);
                } else {
                    PDLog.e("query sku details failed " + describe(result));
                    cb.onQuertFailed();
                }
            }
        });
    }

    /**
     * Store prices of the given register ids (joined by ","): ids ending ".sub" are subscriptions.
     */
    public void getGoogleProductList(String productIds, final PDPayProductListCallback callback) {
        final List<String> inapp = new ArrayList<>();
        final List<String> subs = new ArrayList<>();
        // Blank entries, such as the one a trailing comma leaves, are skipped. isSubOrder decides
        // which list each id joins.
        for (String id : productIds.split(",")) {
            id = id.trim();
            if (id.isEmpty()) continue;
            if (GoogleBillingKit.isSubOrder(id)) subs.add(id);
            else inapp.add(id);
        }
        connect(new OnConnected() {
            @Override
            public void onReady() {
                queryPrices(inapp, subs, new JSONObject(), callback);
            }

            @Override
            public void onFailed(String msg) {
                callback.onFailed(msg);
            }
        });
    }

    /**
     * Queries in at most two rounds, in-app ids first and then subscriptions, and collects both
     * into one prices object keyed by SKU. Each round recurses with the list it finished emptied,
     * and the call with both lists empty ends in onSuccess. Example: in-app [a] and subs [b.sub]
     * query INAPP for a, then recurse with ([], [b.sub]) to query SUBS, then with ([], []) to
     * report.
     */
    private void queryPrices(final List<String> inapp, final List<String> subs, final JSONObject prices,
                             final PDPayProductListCallback callback) {
        // With no ids at all, success comes at once with an empty object and no query is made.
        if (inapp.isEmpty() && subs.isEmpty()) {
            callback.onSuccess(prices);
            return;
        }
        final boolean isInapp = !inapp.isEmpty();
        querySku(isInapp ? inapp : subs, isInapp ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS,
                new QuerySkuCallBack() {
                    @Override
                    public void onQuerySuccecss(List<SkuDetails> skuDetailsList) {
                        try {
                            for (SkuDetails details : skuDetailsList) {
                                JSONObject price = new JSONObject();
                                price.put("goods_dis_price", GoogleBillingKit.getDisPlayAmount(details.getPriceAmountMicros()));
                                price.put("goods_dis_currency", details.getPriceCurrencyCode());
                                prices.put(details.getSku(), price);
                            }
                        } catch (Exception e) {
                            // A failed put is only logged. The SKUs already written stay, and the
                            // next round still runs.
                            PDLog.e(e);
                        }
                        // After the in-app round, the subscription list comes next. After the
                        // subscription round both lists are empty, which ends the recursion.
                        queryPrices(Collections.<String>emptyList(), isInapp ? subs : Collections.<String>emptyList(),
                                prices, callback);
                    }

                    @Override
                    public void onQuertFailed() {
                        // A failure in either round fails the whole list, and the prices gathered
                        // in the first round are dropped.
                        callback.onFailed("query sku details failed");
                    }
                });
    }

    public void initiatePurchaseFlow(final Activity activity, final String sku, final String skuType,
                                     final String orderId, final GooglePayCallback callback) {
        // Stored before connecting, because onPurchasesUpdated reads these fields when the store
        // answers, which can be long after this method returns.
        paySku = sku;
        paySkuType = skuType;
        payOrderId = orderId;
        payCallback = callback;
        connect(new OnConnected() {
            @Override
            public void onReady() {
                querySku(Collections.singletonList(sku), skuType, new QuerySkuCallBack() {
                    @Override
                    public void onQuerySuccecss(List<SkuDetails> skuDetailsList) {
                        // payCallback is cleared before reporting, so a late onPurchasesUpdated
                        // for this flow finds no callback and only logs.
                        if (skuDetailsList.isEmpty()) {
                            payCallback = null;
                            callback.onFailed(null, "sku not found: " + sku, "");
                            return;
                        }
                        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build();
                        BillingResult result = billingClient.launchBillingFlow(activity, params);
                        // A failed launch goes through onPurchasesUpdated so that it takes the
                        // same path as a store failure. The payCallback == callback check skips
                        // this when another flow has replaced the callback or the store has
                        // already answered.
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK && payCallback == callback) {
                            onPurchasesUpdated(result, null);
                        }
                    }

                    @Override
                    public void onQuertFailed() {
                        payCallback = null;
                        callback.onFailed(null, "query sku details failed", "");
                    }
                });
            }

            @Override
            public void onFailed(String msg) {
                payCallback = null;
                callback.onFailed(null, msg, "");
            }
        });
    }

    /** Result of the purchase flow. */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Taking and clearing the callback first means a flow is reported through it at most once.
        // Updates that arrive with no flow in progress are only logged.
        GooglePayCallback callback = payCallback;
        payCallback = null;
        if (callback == null) {
            PDLog.d("purchases updated without a purchase flow " + describe(result));
            return;
        }
        int code = result.getResponseCode();
        if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            callback.onCancel(null, describe(result), "");
        } else if (code != BillingClient.BillingResponseCode.OK || purchases == null) {
            callback.onFailed(null, describe(result), "");
        } else {
            for (Purchase purchase : purchases) {
                // Only purchases of the SKU this flow asked for count. The first match decides the
                // outcome, and the rest of the list is ignored.
                if (!purchase.getSkus().contains(paySku)) continue;
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    verifyAndFinish(purchase, payOrderId, paySkuType, callback);
                } else {
                    callback.onFailed(purchase, "purchase pending", "");
                }
                return;
            }
            callback.onFailed(null, "no purchase of " + paySku, "");
        }
    }

    /**
     * Fulfils an owned OOAP item: finds its purchase, has it verified with orderId, consumes it.
     */
    public void doPayOOAPP(final String sku, final String orderId, final GooglePayCallback callback) {
        connect(new OnConnected() {
            @Override
            public void onReady() {
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> list) {
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
                            callback.onFailed(null, describe(result), "");
                            return;
                        }
                        for (Purchase purchase : list) {
                            // Only a completed purchase of exactly this SKU is fulfilled, and only
                            // the first one found. orderId ties it to the order the caller
                            // created.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.getSkus().contains(sku)) {
                                verifyAndFinish(purchase, orderId, BillingClient.SkuType.INAPP, callback);
                                return;
                            }
                        }
                        // Reached when the query succeeded but nothing owned matches sku.
                        callback.onFailed(null, "no owned purchase of " + sku, "");
                    }
                });
            }

            @Override
            public void onFailed(String msg) {
                callback.onFailed(null, msg, "");
            }
        });
    }

    /**
     * Re-queries owned purchases and finishes the ones left unfinished (verify with order id "",
     * then consume or acknowledge). With isOOAP, each owned OOAP item is reported to the game
     * (2400), to be fulfilled through doPayOOAPP.
     */
    public void queryPurchases(final boolean isOOAP) {
        connect(new OnConnected() {
            @Override
            public void onReady() {
                // Both purchase types are queried at once. Only the in-app query can report OOAP
                // items, since the subscription query always gets false.
                queryOwned(BillingClient.SkuType.INAPP, isOOAP);
                queryOwned(BillingClient.SkuType.SUBS, false);
            }

            @Override
            public void onFailed(String msg) {
                // A connection failure is only logged; nobody is told.
                PDLog.e("query purchases failed " + msg);
            }
        });
    }

    private void queryOwned(final String skuType, final boolean isOOAP) {
        billingClient.queryPurchasesAsync(skuType, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> list) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
                    PDLog.e("query purchases failed " + describe(result));
                    return;
                }
                for (Purchase purchase : list) {
                    // Pending purchases are left alone until a later query finds them PURCHASED.
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
                    // the purchase flow in progress finishes its own purchase
                    if (payCallback != null && purchase.getSkus().contains(paySku)) continue;
                    // Only the first SKU of a purchase decides whether it is treated as an OOAP
                    // item.
                    String sku = purchase.getSkus().get(0);
                    if (GoogleBillingKit.isOOAPOrder(sku)) {
                        // OOAP items are never verified or consumed here, whatever isOOAP is.
                        // isOOAP only decides whether the game hears of them, so it can fulfil
                        // them through doPayOOAPP with an order id.
                        if (isOOAP) PDPayCallback.callBackOOAPPurchase(sku);
                        continue;
                    }
                    // Acknowledged subscriptions are already finished. In-app purchases need no
                    // such check, because a consumed purchase no longer shows among owned
                    // purchases.
                    if (BillingClient.SkuType.SUBS.equals(skuType) && purchase.isAcknowledged()) continue;
                    // With order id "" and no callback, the server verifies without an order, and
                    // the outcome reaches only the log.
                    verifyAndFinish(purchase, "", skuType, null);
                }
            }
        });
    }

    private void verifyAndFinish(Purchase purchase, String orderId, final String skuType, final GooglePayCallback callback) {
        final String token = purchase.getPurchaseToken();
        // add returns false when the token is already present. A second verification of the same
        // purchase, for instance a re-query racing the flow, is turned away, and only a caller
        // with a callback hears of it.
        if (!handling.add(token)) {
            PDLog.d("purchase already being verified: " + token);
            if (callback != null) callback.onFailed(purchase, "purchase already being verified", "");
            return;
        }
        PDNewGooglePayRequest.ReceiptVerifyToBilling(purchase, mContext, orderId, new VerifyPurchase() {
            @Override
            public void onverifySuccess(Purchase purchase) {
                finishPurchase(purchase, skuType, callback);
            }

            @Override
            public void onverifyFailed(Purchase purchase, String msg) {
                // The token is freed on failure, so a later re-query can try the same purchase
                // again.
                handling.remove(token);
                PDLog.e("verify failed " + msg);
                if (callback != null) callback.onFailed(purchase, msg, msg);
            }
        });
    }

    /** The server has accepted the purchase: consume or acknowledge it, then report success. */
    private void finishPurchase(final Purchase purchase, String skuType, final GooglePayCallback callback) {
        final String token = purchase.getPurchaseToken();
        // skuType, not the purchase itself, picks the step: SUBS acknowledges, and any other value
        // consumes.
        if (BillingClient.SkuType.SUBS.equals(skuType)) {
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build(),
                    new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult result) {
                            finished(purchase, result, callback);
                        }
                    });
        } else {
            billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(),
                    new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult result, String purchaseToken) {
                            finished(purchase, result, callback);
                        }
                    });
        }
    }

    private void finished(Purchase purchase, BillingResult result, GooglePayCallback callback) {
        // The token is freed whatever the result, so the purchase does not stay blocked in
        // handling.
        handling.remove(purchase.getPurchaseToken());
        // The server has credited the purchase; an unfinished one is finished by the next re-query.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            PDLog.e("consume/acknowledge failed " + describe(result));
        }
        // Both branches of finishPurchase end in onSuccess. describe(result) lets the caller tell
        // an OK finish from a failed one.
        if (callback != null) callback.onSuccess(purchase, describe(result), "");
    }
}
