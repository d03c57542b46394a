/*
 * Wraps the Play Billing client to sell two one-time products. One product unlocks upgrade
 * scenarios in every language of a string array. The other has a product ID looked up per learning
 * language and unlocks only that language. init must run first: it connects through
 * BillingManager, loads both products' prices and then queries owned purchases, with results
 * arriving on callbacks and two Handlers. startPurchase, startPurchase2 and startRestore launch
 * the flows. onPurchasesUpdated and queryHandler write unlock state into the shared phrasebook
 * beans, set SharedClass.pro and post bundles to purchaseresult_timeHandler, which clears pending
 * marks and shows the result dialog.
 */
package com.drabetia.phrasebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.drabetia.phrasebook.util.Base64;
import com.drabetia.phrasebook.util.Base64DecoderException;
import com.drabetia.phrasebook.util.BillingManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;

/**
 * Until init's setup callback reports success, support_billing stays false, so the three start
 * methods only show the unsupported-billing dialog.
 */
public class BillingController {
    /**
     * Product ID of the all-languages product, read from a string resource in init and compared
     * against the product list of every purchase.
     */
    private String pro_id;
    /**
     * Read from resources and Base64-decoded in init; if decoding throws, the resource text is
     * kept as is.
     */
    private String public_key;
    /**
     * True only after the billing client reports an OK setup; set back to false on a disconnect,
     * or when preparing the product queries throws.
     */
    private boolean support_billing;
    /**
     * Set true once init has finished in any way: no Play services, failed setup, a disconnect or
     * the first product-details response. It does not mean billing works; getSupportBilling tells
     * that.
     */
    private boolean ready;
    private BillingManager biller;
    private String package_name;
    /**
     * Learning-language code cut at the first '_' or '-'; used to build the resource name
     * "pro_name_" + lang and as the key for scenario unlock flags.
     */
    private String lang;
    /**
     * Every language code from the product language array; the all-languages product unlocks
     * upgrade scenarios for each entry.
     */
    private String[] lang_list;
    /**
     * When true, queryHandler rewrites scenario unlock flags for an owned purchase. init's setup
     * callback sets it true before its purchase query, and startRestore sets it false, so a
     * restore only sets the pro flag and shows the dialog.
     */
    private boolean query_inventory;
    private String price2 = "";
    /**
     * Product ID of the flow most recently launched by startPurchase or startPurchase2. The
     * ITEM_ALREADY_OWNED branch uses it to choose which unlock to apply, and it stays empty until
     * a flow starts.
     */
    private String use_pro_id = "";
    private String price = "";
    private String currency = "";
    private String currency2 = "";
    /**
     * Set only by startRestore and cleared by both purchase methods; queryHandler posts a result
     * dialog for an owned or missing purchase only while this or isRestore2 is true.
     */
    private boolean isRestore = false;
    private boolean isRestore2 = false;
    /**
     * Prices in micros of the currency unit, as given by getPriceAmountMicros; the getPriceNum
     * getters divide them by one million.
     */
    private long price_num2 = 0;
    private long price_num = 0;
    /**
     * Details kept from the query in init and passed unchanged to launchBillingFlow; they stay
     * null until the matching response arrives, and while null the start methods launch nothing.
     */
    private ProductDetails pro_details = null;
    private ProductDetails pro_details2 = null;
    private Activity activity;

    /**
     * Only stores the activity; no billing work happens until init is called.
     */
    public BillingController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the stored activity and then initialises; later dialogs, toasts and resource
     * lookups all go through the new one.
     */
    public void init(boolean query_inventory, Activity activity) {
        this.activity = activity;
        init(query_inventory);
    }

    public void init(boolean query_inventory) {
        // When Play services are disabled, invalid or missing, init stops at once with ready true
        // and support_billing still false. biller then stays null, and every start method falls
        // through to the unsupported-billing dialog. Other connection results continue with setup.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SERVICE_DISABLED ||
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SERVICE_INVALID ||
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SERVICE_MISSING) {
            ready = true;
            return;
        }

        // Only the part before the first separator is kept: "zh-TW" gives "zh", "en_US" gives
        // "en", and "fr" passes through unchanged.
        lang = SharedClass.getLearnLanguageSetting(activity);
        if (lang.contains("_"))
            lang = lang.substring(0, lang.indexOf("_"));
        else if (lang.contains("-"))
            lang = lang.substring(0, lang.indexOf("-"));

        // From here, ready returns to true only through the setup, disconnect or product-details
        // callbacks below.
        ready = false;
        lang_list = activity.getResources().getStringArray(R.array.array_language_product);

        this.query_inventory = query_inventory;
        package_name = activity.getPackageName();
        pro_id = activity.getResources().getString(R.string.pro_name);
        public_key = activity.getResources().getString(R.string.public_key);
        try {
            public_key = new String(Base64.decode(public_key));
        } catch (Base64DecoderException e1) {
        }

        // create registers both the connection listener and the purchase-update listener defined
        // below; everything after setup happens inside those callbacks.
        biller = BillingManager.getInstance(activity.getApplication());
        biller.create(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any code other than OK ends setup with billing unsupported; no products or
                // purchases are queried.
                int response = billingResult.getResponseCode();
                SharedClass.appendLog("onBillingSetupFinished: " + response + " " + billingResult.getDebugMessage());
                if (response != BillingClient.BillingResponseCode.OK) {
                    support_billing = false;
                    ready = true;
                    return;
                }
                try {
                    support_billing = true;
                    SharedClass.appendLog("init query Setup successful. Querying inventory.");

                    // An IllegalStateException while building or sending the queries only sets
                    // ready. Any other exception reaches the outer catch, which also marks billing
                    // unsupported. Either way, the purchase query below still runs.
                    try {
                        // Two IDs are queried: pro_id, and the per-language ID read from the
                        // resource named "pro_name_" + lang, e.g. "pro_name_de" when lang is "de".
                        // skuTypes runs parallel to skuList, and both entries are one-time INAPP
                        // products.
                        ArrayList<String> skuList = new ArrayList<>();
                        skuList.add(pro_id);
                        skuList.add(activity.getString(SharedClass.getResource(activity, "pro_name_" + lang, "string")));
                        ArrayList<String> skuTypes = new ArrayList<>();
                        skuTypes.add(BillingClient.ProductType.INAPP);
                        skuTypes.add(BillingClient.ProductType.INAPP);

                        // One listener serves both queries, so it runs once per product. Each run
                        // fills only the fields of the product ID it finds, and the first run to
                        // finish already sets ready, so a caller polling isReady may see just one
                        // price filled.
                        ProductDetailsResponseListener listener = new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(
                                    BillingResult billingResult,
                                    final QueryProductDetailsResult queryProductDetailsResult
                            ) {
                                // A null result object becomes a null list, which is handled as
                                // "no inventory" below.
                                List<ProductDetails> details = queryProductDetailsResult == null ? null : queryProductDetailsResult.getProductDetailsList();

                                try {
                                    final int responseCode = billingResult.getResponseCode();
                                    if (responseCode != BillingClient.BillingResponseCode.OK) {
                                        ready = true;
                                        return;
                                    }

                                    // Do we have the inventory?
                                    if (details == null) {
                                        ready = true;
                                        return;
                                    }

                                    // Matching is by product ID: the pro_id entry fills price,
                                    // price_num, currency and pro_details, the per-language entry
                                    // fills the fields ending in 2, and any other ID is ignored.
                                    for (ProductDetails detail : details) {
                                        if (detail.getProductId().equals(pro_id)) {
                                            // If the one-time offer details are null, the
                                            // NullPointerException is swallowed by the catch
                                            // below: the rest of the list is skipped, but ready is
                                            // still set.
                                            price = detail.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                            price_num = detail.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                                            currency = detail.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                                            pro_details = detail;
                                        } else if (detail.getProductId().equals(activity.getString(SharedClass.getResource(activity, "pro_name_" + lang, "string")))) {
                                            price2 = detail.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                            price_num2 = detail.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                                            currency2 = detail.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                                            pro_details2 = detail;
                                        }
                                    }
                                } catch (Exception e) {
                                }

                                ready = true;
                                return;
                            }
                        };

                        // indexOf gives the sku's position to pick its type. If both IDs were the
                        // same string, both calls would get index 0, which changes nothing here
                        // since every type is INAPP.
                        for (String sku : skuList) {
                            biller.querySkuDetails(sku, skuTypes.get(skuList.indexOf(sku)), listener);
                        }

                        skuList.clear();
                        skuTypes.clear();
                    } catch (IllegalStateException ex) {
                        ready = true;
                    }
                } catch (Exception e) {
                    support_billing = false;
                    ready = true;
                }

                // Set after the product queries are sent, so the purchase query below applies
                // unlock flags for anything already owned. This also runs when the try above
                // failed.
                BillingController.this.query_inventory = true;

                // Owned purchases come back through queryHandler, where isRestore decides whether
                // a dialog appears; at startup it is false unless a restore was already started.
                if (BillingController.this.biller != null)
                    BillingController.this.biller.queryPurchases(queryHandler);
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection marks billing unsupported. Nothing in this class
                // reconnects, so the start methods show the unsupported dialog until init runs
                // again.
                support_billing = false;
                ready = true;
            }
        }, new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                try {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Only the first purchase that holds one of the two product IDs is
                        // handled; both branches return, so later entries in the list are left
                        // alone. A null list throws here and ends in the outer catch with no
                        // message posted.
                        for (Purchase purchase : purchases) {
                            if (purchase.getProducts().contains(pro_id)) {
                                Bundle b = new Bundle();
                                // The all-languages product is acknowledged before unlocking; the
                                // per-language one is acknowledged only after its result message
                                // is posted.
                                if (!purchase.isAcknowledged() && biller != null) {
                                    biller.acknowledgePurchase(purchase.getPurchaseToken());
                                }
                                String message = "";
                                // The unlock runs only when the purchase time is not later than
                                // the device clock; otherwise the bundle carries an empty message
                                // and no "action" key.
                                if (purchase.getPurchaseTime() <= System.currentTimeMillis()) {
                                    SharedClass.sendTrackerEvent(activity, "Purchase action", "Transaction Status", "Complete Purchase successfully");
                                    if (SharedClass.iap_type == 1)
                                        SharedClass.sendTrackerEvent(activity, "New model", "Purchase action", "Purchased");
                                    else
                                        SharedClass.sendTrackerEvent(activity, "Current model", "Purchase action", "Purchased");

                                    // Only scenarios of type "upgrade" are unlocked. Each sends a
                                    // "paid" message with its id to
                                    // SharedClass.updateDB_timeHandler when that handler exists.
                                    if (SharedClass.phrasebean != null) {
                                        CategoryBean[] catArray = SharedClass.phrasebean.getCategoryBeanArray();
                                        for (int i = 0; i < catArray.length; i++) {
                                            ScenarioBean[] scenArray = catArray[i].getScenarioBeanArray();
                                            for (int j = 0; j < scenArray.length; j++) {
                                                ScenarioBean scenario = scenArray[j];
                                                if (scenario.getType().equals("upgrade")) {
                                                    Bundle bundle = new Bundle();
                                                    Message msg2 = new Message();
                                                    // With lang_list {"en","fr"}, a scenario gets
                                                    // setUnlock(true,"en") and setUnlock(true,"fr") but
                                                    // only one database message, which carries no "lang"
                                                    // key.
                                                    for (int k = 0; k < lang_list.length; k++)
                                                        scenario.setUnlock(true, lang_list[k]);

                                                    bundle.putString("action", "paid");
                                                    bundle.putString("id", scenario.getSid());
                                                    msg2.setData(bundle);
                                                    if (SharedClass.updateDB_timeHandler != null)
                                                        SharedClass.updateDB_timeHandler.sendMessage(msg2);
                                                }
                                            }
                                        }
                                    }

                                    // SharedClass.pro is the app-wide paid flag; it is set only
                                    // after the unlock loop has finished.
                                    SharedClass.pro = true;
                                    if (activity != null)
                                        message += activity.getResources().getString(R.string.purchase_result_success);
                                    else
                                        message += "Purchase is successful! Thank you!";

                                    b.putString("action", "paid");
                                }

                                Message msg = new Message();
                                b.putString("message", "" + message);
                                msg.setData(b);
                                if (purchaseresult_timeHandler != null)
                                    purchaseresult_timeHandler.sendMessage(msg);
                                return;
                            } else if (purchase.getProducts().contains(activity.getString(SharedClass.getResource(activity, "pro_name_" + lang, "string")))) {
                                Bundle b = new Bundle();
                                String message = "";
                                if (purchase.getPurchaseTime() <= System.currentTimeMillis()) {
                                    SharedClass.sendTrackerEvent(activity, "Purchase action", "Transaction Status", "Complete Purchase successfully");
                                    if (SharedClass.iap_type == 1)
                                        SharedClass.sendTrackerEvent(activity, "New model", "Purchase action", "Purchased");
                                    else
                                        SharedClass.sendTrackerEvent(activity, "Current model", "Purchase action", "Purchased");

                                    if (SharedClass.phrasebean != null) {
                                        CategoryBean[] catArray = SharedClass.phrasebean.getCategoryBeanArray();
                                        for (int i = 0; i < catArray.length; i++) {
                                            ScenarioBean[] scenArray = catArray[i].getScenarioBeanArray();
                                            for (int j = 0; j < scenArray.length; j++) {
                                                ScenarioBean scenario = scenArray[j];
                                                if (scenario.getType().equals("upgrade")) {
                                                    Bundle bundle = new Bundle();
                                                    Message msg2 = new Message();
                                                    scenario.setUnlock(true, lang);
                                                    bundle.putString("action", "paid");
                                                    bundle.putString("id", scenario.getSid());
                                                    bundle.putString("lang", lang);
                                                    msg2.setData(bundle);
                                                    if (SharedClass.updateDB_timeHandler != null)
                                                        SharedClass.updateDB_timeHandler.sendMessage(msg2);
                                                }
                                            }
                                        }
                                    }

                                    SharedClass.pro = true;
                                    if (activity != null)
                                        message += activity.getResources().getString(R.string.purchase_result_success);
                                    else
                                        message += "Purchase is successful! Thank you!";

                                    b.putString("action", "paid");
                                }

                                Message msg = new Message();
                                b.putString("message", "" + message);
                                msg.setData(b);
                                if (purchaseresult_timeHandler != null)
                                    purchaseresult_timeHandler.sendMessage(msg);

                                if (!purchase.isAcknowledged() && biller != null) {
                                    biller.acknowledgePurchase(purchase.getPurchaseToken());
                                }

                                return;
                            }
                        }

                        // None of the purchases is one of our products
                        SharedClass.sendTrackerEvent(activity, "Purchase action", "Payment Failed", "Payment Failed: " + billingResult.getResponseCode());

                        Message msg = new Message();
                        Bundle b = new Bundle();
                        String message = "";
                        if (activity != null)
                            message += activity.getResources().getString(R.string.purchase_result_cancel);
                        else
                            message += "Purchase cancelled!";
                        b.putString("action", "cancel");
                        b.putString("message", "" + message);
                        msg.setData(b);
                        if (purchaseresult_timeHandler != null)
                            purchaseresult_timeHandler.sendMessage(msg);
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                        // Treated as a restore of whichever product the last flow tried to buy,
                        // with use_pro_id picking the branch. If use_pro_id is still empty,
                        // neither branch runs, yet pro is set and success is reported.
                        SharedClass.sendTrackerEvent(activity, "Purchase action", "Transaction Status", "Restore Purchase successfully");

                        Bundle b = new Bundle();
                        if (use_pro_id.equals(pro_id) && SharedClass.phrasebean != null) {
                            CategoryBean[] catArray = SharedClass.phrasebean.getCategoryBeanArray();
                            for (int i = 0; i < catArray.length; i++) {
                                ScenarioBean[] scenArray = catArray[i].getScenarioBeanArray();
                                for (int j = 0; j < scenArray.length; j++) {
                                    ScenarioBean scenario = scenArray[j];
                                    if (scenario.getType().equals("upgrade")) {
                                        Bundle bundle = new Bundle();
                                        Message msg2 = new Message();
                                        for (int k = 0; k < lang_list.length; k++)
                                            scenario.setUnlock(true, lang_list[k]);
                                        bundle.putString("action", "paid");
                                        bundle.putString("id", scenario.getSid());
                                        msg2.setData(bundle);
                                        if (SharedClass.updateDB_timeHandler != null)
                                            SharedClass.updateDB_timeHandler.sendMessage(msg2);
                                    }
                                }
                            }
                        }

                        // Unlike the per-language path for an OK result, this one unlocks every
                        // scenario regardless of type and also clears its pending mark.
                        if (use_pro_id.equals(activity.getString(SharedClass.getResource(activity, "pro_name_" + lang, "string"))) && SharedClass.phrasebean != null) {
                            CategoryBean[] catArray = SharedClass.phrasebean.getCategoryBeanArray();
                            for (int i = 0; i < catArray.length; i++) {
                                ScenarioBean[] scenArray = catArray[i].getScenarioBeanArray();
                                for (int j = 0; j < scenArray.length; j++) {
                                    ScenarioBean scenario = scenArray[j];
                                    Bundle bundle = new Bundle();
                                    Message msg2 = new Message();
                                    scenario.setUnlock(true, lang);
                                    scenario.setPending(false);
                                    bundle.putString("action", "paid");
                                    bundle.putString("id", scenario.getSid());
                                    bundle.putString("lang", lang);
                                    msg2.setData(bundle);
                                    if (SharedClass.updateDB_timeHandler != null)
                                        SharedClass.updateDB_timeHandler.sendMessage(msg2);
                                }
                            }
                        }

                        SharedClass.pro = true;

                        String message = "";
                        if (activity != null)
                            message += activity.getResources().getString(R.string.purchase_result_success);
                        String action = "paid";
                        Message msg = new Message();
                        b.putString("action", action);
                        b.putString("message", "" + message);
                        msg.setData(b);
                        if (purchaseresult_timeHandler != null)
                            purchaseresult_timeHandler.sendMessage(msg);
                    } else {
                        // Any other response code, user cancellation included, is reported with
                        // action "error" and the purchase_cancel text.
                        SharedClass.sendTrackerEvent(activity, "Purchase action", "Payment Failed", "Payment Failed: " + billingResult.getResponseCode());

                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        if (activity != null) {
                            bundle.putString("message", activity.getResources().getString(R.string.purchase_cancel));
                        } else {
                            bundle.putString("message", "Payment Failed");
                        }
                        bundle.putString("action", "error");
                        msg.setData(bundle);
                        if (purchaseresult_timeHandler != null)
                            purchaseresult_timeHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Starts the flow for the all-languages product. The restore flags are cleared first, so
     * queryHandler shows no restore dialog. Then connectivity is checked and every scenario still
     * locked in lang is marked pending. use_pro_id is recorded before launchBillingFlow, so an
     * ITEM_ALREADY_OWNED answer can be matched.
     */
    public void startPurchase() {
        boolean online = checkConnection();
        isRestore = false;
        isRestore2 = false;
        if (!online) {
            Toast.makeText(activity, R.string.error_internet, Toast.LENGTH_SHORT).show();
            return;
        }

        // Both billing support and loaded phrase data are required; with phrasebean null, the
        // unsupported-billing dialog is shown even when billing works.
        if (getSupportBilling() && SharedClass.phrasebean != null) {
            CategoryBean[] catArray = SharedClass.phrasebean.getCategoryBeanArray();
            for (int i = 0; i < catArray.length; i++) {
                ScenarioBean[] scenArray = catArray[i].getScenarioBeanArray();
                for (int j = 0; j < scenArray.length; j++) {
                    ScenarioBean scenario = scenArray[j];
                    if (!scenario.getUnlock(lang))
                        scenario.setPending(true);
                }
            }

            final ProductDetails product = pro_details;

            // Without product details, because the query failed or has not answered yet, nothing
            // is launched and no message is shown; the pending marks set above remain until a
            // result handler clears them.
            if (product != null) {
                SharedClass.sendTrackerEvent(activity, "Purchase action", "Prepare Payment", "Tap Check Price");
                try {
                    SharedClass.appendLog("straart purchase ");
                    use_pro_id = pro_id;
                    ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                    productDetailsParamsList.add(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(product)
                                    .build()
                    );

                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();
                    biller.launchBillingFlow(activity, billingFlowParams);
                } catch (Exception e) {
                    for (int i = 0; i < catArray.length; i++) {
                        ScenarioBean[] scenArray = catArray[i].getScenarioBeanArray();
                        for (int j = 0; j < scenArray.length; j++) {
                            ScenarioBean scenario = scenArray[j];
                            if (!scenario.getUnlock(lang))
                                scenario.setPending(false);
                        }
                    }
                }
            }
        } else {
            SharedClass.sendTrackerEvent(activity, "Purchase action", "Prepare Payment", "Not Support Billing");
            try {
                // Any failure while building or showing the dialog is swallowed, so the method
                // never throws from this branch.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                builder.setTitle(R.string.purchase_result);
                builder.setMessage(R.string.purchase_error_support);
                builder.setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same sequence as startPurchase for the per-language product, using pro_details2 and a
     * use_pro_id resolved from "pro_name_" + lang. Here the "Tap Check Price" event is sent before
     * the pending loop, even when pro_details2 is null.
     */
    public void startPurchase2() {
        isRestore = false;
        isRestore2 = false;
        if (!checkConnection()) {
            Toast.makeText(activity, R.string.error_internet, Toast.LENGTH_SHORT).show();
            return;
        }

        if (getSupportBilling() && SharedClass.phrasebean != null) {
            SharedClass.sendTrackerEvent(activity, "Purchase action", "Prepare Payment", "Tap Check Price");

            CategoryBean[] catArray = SharedClass.phrasebean.getCategoryBeanArray();
            for (int i = 0; i < catArray.length; i++) {
                ScenarioBean[] scenArray = catArray[i].getScenarioBeanArray();
                for (int j = 0; j < scenArray.length; j++) {
                    ScenarioBean scenario = scenArray[j];
                    if (!scenario.getUnlock(lang))
                        scenario.setPending(true);
                }
            }

            final ProductDetails product = pro_details2;

            if (product != null) {
                try {
                    SharedClass.appendLog("straart purchase ");
                    // Resolved again at launch time from the lang set by the last init; the
                    // ITEM_ALREADY_OWNED branch compares against the same lookup.
                    use_pro_id = activity.getString(SharedClass.getResource(activity, "pro_name_" + lang, "string"));
                    ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                    productDetailsParamsList.add(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(product)
                                    .build()
                    );

                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();
                    biller.launchBillingFlow(activity, billingFlowParams);
                } catch (Exception e) {
                    for (int i = 0; i < catArray.length; i++) {
                        ScenarioBean[] scenArray = catArray[i].getScenarioBeanArray();
                        for (int j = 0; j < scenArray.length; j++) {
                            ScenarioBean scenario = scenArray[j];
                            if (!scenario.getUnlock(lang))
                                scenario.setPending(false);
                        }
                    }
                }
            }
        } else {
            SharedClass.sendTrackerEvent(activity, "Purchase action", "Prepare Payment", "Not Support Billing");
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                builder.setTitle(R.string.purchase_result);
                builder.setMessage(R.string.purchase_error_support);
                builder.setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Asks for owned purchases again. query_inventory is cleared, so queryHandler only sets the
     * pro flag and does not rewrite unlock flags; isRestore makes it post a success or not-found
     * dialog. The flags change before the connectivity check, so they stay changed even when
     * offline.
     */
    public void startRestore() {
        query_inventory = false;

        isRestore = true;
        isRestore2 = false;
        boolean online = checkConnection();
        if (!online) {
            Toast.makeText(activity, R.string.error_internet, Toast.LENGTH_SHORT).show();
            return;
        }

        if (getSupportBilling()) {
            SharedClass.sendTrackerEvent(activity, "Purchase action", "Prepare Payment", "Tap Restore Purchase");
            try {
                if (biller != null) {
                    // The answer is handled in queryHandler; the log line here only means the
                    // request was sent.
                    biller.queryPurchases(queryHandler);
                    SharedClass.appendLog("Query inventory was successful.. start false");
                }
            } catch (Exception e) {
                // A failure sending the query clears the pending marks of scenarios still locked
                // in lang.
                if (SharedClass.phrasebean != null) {
                    CategoryBean[] catArray = SharedClass.phrasebean.getCategoryBeanArray();
                    for (int i = 0; i < catArray.length; i++) {
                        ScenarioBean[] scenArray = catArray[i].getScenarioBeanArray();
                        for (int j = 0; j < scenArray.length; j++) {
                            ScenarioBean scenario = scenArray[j];
                            if (!scenario.getUnlock(lang))
                                scenario.setPending(false);
                        }
                    }
                }
            }
        } else {
            SharedClass.sendTrackerEvent(activity, "Purchase action", "Prepare Payment", "Not Support Billing");
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                builder.setTitle(R.string.purchase_result);
                builder.setMessage(R.string.purchase_error_support);
                builder.setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            } catch (Exception e) {
            }
        }
    }

    public BillingManager getBiller() {
        return biller;
    }

    public boolean getSupportBilling() {
        return support_billing;
    }

    public boolean isReady() {
        return ready;
    }

    public String getPrice() {
        return price;
    }

    public String getPrice2() {
        return price2;
    }

    /**
     * Currency code of the all-languages product from getPriceCurrencyCode; empty until its
     * details load.
     */
    public String getCurrecny() {
        return currency;
    }

    /**
     * Micros to units: 2990000 micros gives 2.99. Returns 0.0 until the product details have
     * loaded.
     */
    public double getPriceNum() {
        return (double) price_num / 1000000;
    }

    public double getPriceNum2() {
        return (double) price_num2 / 1000000;
    }

    /**
     * Does nothing when init never created biller; exceptions from destroy are swallowed.
     */
    public void clear() {
        try {
            if (biller != null)
                biller.destroy();
        } catch (Exception e) {
        }
    }

    // Clears pending flags and shows the result of a purchase or restore
    @SuppressLint("HandlerLeak")
    private Handler purchaseresult_timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Expects a bundle with "action" ("paid", "cancel" or "error") and "message". Pending
            // marks are cleared first, outside the try, so they are reset even if building the
            // dialog fails.
            super.handleMessage(msg);
            Bundle b = msg.getData();

            if (SharedClass.phrasebean != null) {
                CategoryBean[] catArray = SharedClass.phrasebean.getCategoryBeanArray();
                for (int i = 0; i < catArray.length; i++) {
                    ScenarioBean[] scenArray = catArray[i].getScenarioBeanArray();
                    for (int j = 0; j < scenArray.length; j++) {
                        ScenarioBean scenario = scenArray[j];
                        if (!scenario.getUnlock(lang))
                            scenario.setPending(false);
                    }
                }
            }

            try {
                LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                String message = b.getString("message");

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                String title = activity.getResources().getString(R.string.purchase_result);
                // Only "paid" switches the title to the rate_result text; every other action keeps
                // the purchase_result title.
                if (b.getString("action").equals("paid"))
                    title = activity.getResources().getString(R.string.rate_result);
                builder.setTitle(title);
                builder.setMessage(message);

                if (b.getString("action").equals("paid")) {
                    CategoryBean[] catArray = SharedClass.phrasebean.getCategoryBeanArray();
                    // Joins the sids of scenarios unlocked in lang with "|"; unlocked sids 3 and 7
                    // give "3|7".
                    String scenarioid = "";
                    for (int i = 0; i < catArray.length; i++) {
                        ScenarioBean[] scenArray = catArray[i].getScenarioBeanArray();
                        for (int j = 0; j < scenArray.length; j++) {
                            ScenarioBean scenario = scenArray[j];
                            if (scenario.getUnlock(lang)) {
                                if (scenarioid.length() > 0)
                                    scenarioid += "|";
                                scenarioid += scenario.getSid();
                            }
                        }
                    }

                    // After a paid result, OK opens the rating dialog if the user has not rated
                    // yet; otherwise, on a screen that is not large, it leaves the current screen
                    // through onBackPressed.
                    builder.setNeutralButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (!SharedClass.rated)
                                SharedClass.openLikeDialog(activity, 1);
                            else if (!SharedClass.isLargeScreen(activity))
                                activity.onBackPressed();
                        }
                    });
                } else {
                    builder.setNeutralButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
                builder.create().show();
            } catch (Exception e) {
            }
        }
    };

    // Receives the list of owned purchases and unlocks content accordingly
    @SuppressLint("HandlerLeak")
    private Handler queryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // msg.obj is cast to the list of owned purchases. A null obj or a null activity ends
            // handling at once, with no dialog and the pending marks left as they are.
            if (msg.obj == null || activity == null)
                return;
            try {
                // Becomes true when any owned purchase holds either product ID; it decides between
                // the owned path and the not-found path below.
                boolean foundHigh = false;

                List<Purchase> purchases = (List<Purchase>) msg.obj;
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        SharedClass.appendLog("Query inventory was successful.. start " + purchase.getProducts());

                        // Both product IDs count as ownership. The unlock pass runs only when
                        // query_inventory is set and pro is not yet true, so a repeated check does
                        // not resend database messages.
                        if (purchase.getProducts().contains(pro_id) || purchase.getProducts().contains(activity.getString(SharedClass.getResource(activity, "pro_name_" + lang, "string")))) {
                            foundHigh = true;
                            if (query_inventory && !SharedClass.pro) {
                                // All-languages product: every scenario, not only upgrade ones, is
                                // unlocked in each language of lang_list. The per-language product
                                // unlocks every scenario in lang and clears its pending mark.
                                if (purchase.getProducts().contains(pro_id)) {
                                    if (SharedClass.phrasebean != null) {
                                        CategoryBean[] catArray = SharedClass.phrasebean.getCategoryBeanArray();
                                        for (int i = 0; i < catArray.length; i++) {
                                            ScenarioBean[] scenArray = catArray[i].getScenarioBeanArray();
                                            for (int j = 0; j < scenArray.length; j++) {
                                                ScenarioBean scenario = scenArray[j];
                                                Bundle bundle = new Bundle();
                                                Message msg2 = new Message();
                                                for (int k = 0; k < lang_list.length; k++)
                                                    scenario.setUnlock(true, lang_list[k]);
                                                bundle.putString("action", "paid");
                                                bundle.putString("id", scenario.getSid());
                                                msg2.setData(bundle);
                                                if (SharedClass.updateDB_timeHandler != null)
                                                    SharedClass.updateDB_timeHandler.sendMessage(msg2);
                                            }
                                        }
                                    }
                                } else {
                                    if (SharedClass.phrasebean != null) {
                                        CategoryBean[] catArray = SharedClass.phrasebean.getCategoryBeanArray();
                                        for (int i = 0; i < catArray.length; i++) {
                                            ScenarioBean[] scenArray = catArray[i].getScenarioBeanArray();
                                            for (int j = 0; j < scenArray.length; j++) {
                                                ScenarioBean scenario = scenArray[j];
                                                Bundle bundle = new Bundle();
                                                Message msg2 = new Message();
                                                scenario.setUnlock(true, lang);
                                                scenario.setPending(false);
                                                bundle.putString("action", "paid");
                                                bundle.putString("id", scenario.getSid());
                                                bundle.putString("lang", lang);
                                                msg2.setData(bundle);
                                                if (SharedClass.updateDB_timeHandler != null)
                                                    SharedClass.updateDB_timeHandler.sendMessage(msg2);
                                            }
                                        }
                                    }
                                }
                            }

                            SharedClass.pro = true;
                            // Called right after pro is set; the not-found paths below call it as
                            // well after their own changes.
                            SharedClass.setAdsParemeter(activity);

                            // Only a restore posts a dialog, and the startup check stays silent.
                            // With two matching purchases, a restore posts two success messages,
                            // one per match.
                            if (isRestore || isRestore2) {
                                String message = "";
                                if (activity != null)
                                    message += activity.getResources().getString(R.string.purchase_result_success);
                                else
                                    message += "Purchase is successful! Thank you!";
                                String action = "paid";
                                Message msg2 = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putString("action", action);
                                bundle.putString("message", "" + message);
                                msg2.setData(bundle);
                                if (purchaseresult_timeHandler != null)
                                    purchaseresult_timeHandler.sendMessage(msg2);
                            }
                        }

                        // Every unacknowledged purchase in the list is acknowledged, whether or
                        // not it matched either product ID.
                        if (!purchase.isAcknowledged() && biller != null) {
                            biller.acknowledgePurchase(purchase.getPurchaseToken());
                        }
                    }

                    // Returning here skips the pending cleanup below; for a restore, the posted
                    // success message clears the marks in purchaseresult_timeHandler.
                    if (foundHigh)
                        return;
                }

                if (!foundHigh)
                {
                    // Nothing owned: a restore reports purchase_result_fail_restore with action
                    // "error". The startup check, where neither restore flag is set, resets
                    // SharedClass.pro to false, so the paid flag follows what the store returns on
                    // each init.
                    if (!isRestore2) {
                        if (isRestore) {
                            String message = "";
                            if (!foundHigh) {
                                if (activity != null)
                                    message += activity.getResources().getString(R.string.purchase_result_fail_restore);
                                else
                                    message += "Purchase is not found!";
                                String action = "error";
                                Message msg2 = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putString("action", action);
                                bundle.putString("message", "" + message);
                                msg2.setData(bundle);
                                if (purchaseresult_timeHandler != null) {
                                    purchaseresult_timeHandler.sendMessage(msg2);
                                }
                                SharedClass.setAdsParemeter(activity);
                            }
                        } else if (!foundHigh) {
                            SharedClass.pro = false;
                            SharedClass.setAdsParemeter(activity);
                        }
                    }

                    // Finally, every scenario still locked in lang loses its pending mark, ending
                    // any wait begun by a start method.
                    if (SharedClass.phrasebean != null) {
                        CategoryBean[] catArray = SharedClass.phrasebean.getCategoryBeanArray();
                        for (int i = 0; i < catArray.length; i++) {
                            ScenarioBean[] scenArray = catArray[i].getScenarioBeanArray();
                            for (int j = 0; j < scenArray.length; j++) {
                                ScenarioBean scenario = scenArray[j];
                                if (!scenario.getUnlock(lang))
                                    scenario.setPending(false);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Delegates to SharedClass.checkConnection with the stored activity; all three start methods
     * stop with a toast when it returns false.
     */
    private boolean checkConnection() {
        return SharedClass.checkConnection(activity);
    }
}
