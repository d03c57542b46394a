/*
 * Keeps one BillingClient for the whole process behind a singleton that holds the Application.
 * create must come first: the query, acknowledge and launch methods use client directly, and it is
 * null before create and after destroy. Results come back asynchronously, through the listeners
 * given to create and to querySkuDetails. Owned purchases instead come back as a Message sent to
 * the caller's Handler.
 */
package com.drabetia.phrasebook.util;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.Collections;

/**
 * One Play Billing client for the app, over the billing library: connection, product details,
 * owned purchases, acknowledgement and the purchase flow.
 */
public class BillingManager {
    /**
     * The single instance. The Application from the first getInstance call is kept, and the
     * arguments of later calls are ignored.
     */
    private static BillingManager instance;
    /**
     * Built on the Application, so the client does not hold on to any activity.
     */
    private final Application application;
    private BillingClient client;

    private BillingManager(Application application) {
        this.application = application;
    }

    public static synchronized BillingManager getInstance(Application application) {
        if (instance == null)
            instance = new BillingManager(application);
        return instance;
    }

    /** Builds a new client with the listeners and connects it; works again after destroy. */
    public void create(BillingClientStateListener stateListener, PurchasesUpdatedListener purchasesListener) {
        // Ends any earlier connection first, so only one client is ever connected.
        destroy();
        client = BillingClient.newBuilder(application)
                .setListener(purchasesListener)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
        // The connection is asynchronous; stateListener hears when it is ready or lost, and calls
        // made before that depend on the library's handling.
        client.startConnection(stateListener);
    }

    public void querySkuDetails(String productId, String productType, ProductDetailsResponseListener listener) {
        // Asks about exactly one product of the given type.
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId).setProductType(productType).build()))
                .build();
        client.queryProductDetailsAsync(params, listener);
    }

    /** Posts the owned in-app purchases to the handler as a List of Purchase in msg.obj. */
    public void queryPurchases(final Handler handler) {
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (billingResult, purchases) -> {
                    Message msg = new Message();
                    // On any response other than OK, obj stays null, so the handler can tell a
                    // failed query from a successful one.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        msg.obj = purchases;
                    // Sent through the handler, so the receiver runs on the handler's thread
                    // rather than the billing callback's.
                    handler.sendMessage(msg);
                });
    }

    public void acknowledgePurchase(String purchaseToken) {
        client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build(),
                billingResult -> { });
    }

    public void launchBillingFlow(Activity activity, BillingFlowParams params) {
        client.launchBillingFlow(activity, params);
    }

    public void destroy() {
        if (client != null) {
            // Nulling the client makes a repeated destroy do nothing and lets create build a fresh
            // client.
            client.endConnection();
            client = null;
        }
    }
}
