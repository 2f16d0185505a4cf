/*
 * Wraps a Play Billing client as a process-wide singleton. The constructor builds the client,
 * registers three subscription product ids, and starts connecting. After a successful setup it
 * queries in-app purchases, then queries subscriptions if nothing is purchased yet, then fetches
 * product details one pending product at a time. Purchases coming from the store or from queries
 * pass through handlePurchases, which stores the purchased flag and token in AppPrefs and
 * acknowledges them. The UI receives product details, tokens and ready billing parameters through
 * the PurchaseCallback set with setListener.
 */
package app.locker;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalsafen.lockerforwhatsapp.UILApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingHandler implements PurchasesUpdatedListener {

    public static BillingHandler instance;


    /**
     * Every getInstance call overwrites this, so analytics and toasts use the context of whichever
     * caller came last.
     */
    public static Context context;

    public PurchaseCallback listener;
    public BillingClient billingClient;
    /**
     * Collects the ProductDetails from each successful details response. The shown code never
     * clears it, so repeated queries keep appending to it.
     */
    public List skuDetails = new ArrayList();

    public String purchaseToken = "";

    /**
     * Products whose details still need fetching. Each SkuItem's isDetailed flag marks it as done.
     */
    public List<SkuItem> subscriptionSkus = new ArrayList();


    public static Context getContext() {
        return context;
    }

    /**
     * The context is assigned before the null check because the constructor reads the static
     * context when it builds the billing client.
     */
    public static BillingHandler getInstance(Context c) {
        context = c;
        if (instance == null) {
            instance = new BillingHandler();
        }
        return instance;
    }


    /**
     * Response code 0 is BillingResponseCode.OK. The purchases go straight to handlePurchases, and
     * the analytics step afterwards has its own catch so an analytics error cannot undo purchase
     * handling.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List list) {
        if (billingResult.getResponseCode() == 0 && list != null) {
            handlePurchases(list);

            try {
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                Bundle params = new Bundle();
                params.putString("on_purchase_done", "");
                mFirebaseAnalytics.logEvent("on_purchase_done", params);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Asks the client for owned purchases of type "inapp" or "subs", and the answer arrives in the
     * listener. Each purchase in the answer overwrites the stored flag and token, so when there
     * are several purchases the last one in the list decides the final state.
     */
    public List queryPurchases(boolean isInApp) {

        List purchases = new ArrayList();

        PurchasesResponseListener listener = new PurchasesResponseListener() {

            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List purchaseses) {

                purchases.addAll(purchaseses);
                if (AppConstants.debugEnabled) {
                    Log.e("getCurrentPurchase_0", purchaseses.toString());
                    Log.e("getCurrentPurchase_1", purchases.toString());
                }


                for (int i = 0; i < purchases.size(); i++) {

                    if (AppConstants.debugEnabled) {
                        Log.e("getCurrentPurchase_1.1", ((Purchase) purchases.get(i)).getPurchaseState() + " ---- 1" + " ---- " + ((Purchase) purchases.get(i)).isAcknowledged());
                    }


                    // State 1 is PurchaseState.PURCHASED. Only a purchase that is both purchased
                    // and acknowledged counts here; any other purchase takes the else branch,
                    // which writes 0 and an empty token.
                    if (((Purchase) purchases.get(i)).getPurchaseState() == 1 && ((Purchase) purchases.get(i)).isAcknowledged()) {
                        if (AppConstants.debugEnabled) {
                            Log.e("getCurrentPurchase_1.2", ((Purchase) purchases.get(i)).getPurchaseState() + " ---- 1");
                        }
                        AppConstants.isPurchased = true;
                        AppPrefs.getPermissionDetectionPrefs(UILApplication.appContext).edit().putInt("purchased", 1).apply();
                        new AppPrefs().setLinkedEmail(((Purchase) purchases.get(i)).getPurchaseToken());
                        // acknowledgePurchase skips purchases that are already acknowledged, so on
                        // this branch the call sends nothing.
                        acknowledgePurchase(((Purchase) purchases.get(i)));


                    } else {

                        if (AppConstants.debugEnabled) {
                            Log.e("getCurrentPurchase_1.3", ((Purchase) purchases.get(i)).getPurchaseState() + " ---- 1");
                        }

                        AppPrefs.getPermissionDetectionPrefs(UILApplication.appContext).edit().putInt("purchased", 0).apply();
                        new AppPrefs().setLinkedEmail("");
                    }
                }
                purchases.addAll(purchaseses);
            }


        };

        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(isInApp ? "inapp" : "subs").build(), listener);
        handlePurchases(purchases);


        return purchases;
    }


    /**
     * Requires the static context to be set first, which getInstance guarantees. Exceptions during
     * setup are printed rather than thrown, so getInstance still returns an instance.
     */
    public BillingHandler() {

        try {
            if (AppConstants.debugEnabled) {
                System.out.println("Inside BillingHandler constructor()");
            }
            billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();

            // The order of this list sets the query order (yearly, monthly, then half-yearly)
            // because getNextPendingSku takes the first item not yet detailed.
            subscriptionSkus.add(new SkuItem("lfw_subs_yearly", "subs", false));
            subscriptionSkus.add(new SkuItem("lfw_subs_monthly", "subs", false));
            subscriptionSkus.add(new SkuItem("lfw_subs_halfyearly", "subs", false));
            startConnection();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public List getSkuDetails() {
        return skuDetails;
    }

    /**
     * Returns the first item whose isDetailed is false, in list order, or null once every item has
     * been fetched.
     */
    public SkuItem getNextPendingSku() {
        for (SkuItem skuItem : subscriptionSkus) {
            if (!skuItem.isDetailed) return skuItem;
        }
        return null;
    }

    /**
     * On an OK response, stores the results, notifies the listener when the batch is non-empty,
     * and marks the item done even if no details came back. Outside purchase mode it calls
     * querySkuDetails again, forming a chain: after setup, yearly → monthly → half-yearly, and the
     * chain ends when getNextPendingSku returns null. In purchase mode it launches the flow with
     * the productDetails that were passed in. On any other response code the item stays pending
     * and the chain stops.
     */
    public final void onSkuDetailsResponse(SkuItem skuItem, boolean isAlreadyDetailed, ProductDetails productDetails, BillingResult billingResult, List skuDetailsList) {
        if (AppConstants.debugEnabled) {
            Log.e("onSkuDetailsResponse", "onSkuDetailsResponse responseCode " + billingResult.getResponseCode());
            Log.e("skuDetailsList", "skuDetailsList " + skuDetailsList);
        }

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            instance.skuDetails.addAll(skuDetailsList);
            if (skuDetailsList.size() > 0) {

                Log.e("skuDetailsList_1", "skuDetailsList " + skuDetailsList);
                if (listener != null) {
                    if (AppConstants.debugEnabled) {
                        Log.e("skuDetailsList_2", "skuDetailsList " + skuDetailsList);
                    }
                    listener.onSkuDetailsReceived(skuDetailsList);
                }
            }

            skuItem.isDetailed = true;
            if (!isAlreadyDetailed) {
                if (AppConstants.debugEnabled) {
                    Log.e("skuDetailsList_3", "skuDetailsList " + skuDetailsList);
                }
                querySkuDetails(isAlreadyDetailed, null);
            }

            if (isAlreadyDetailed) {
                if (AppConstants.debugEnabled) {
                    Log.e("skuDetailsList_4", "skuDetailsList " + skuDetailsList);
                }
                launchPurchaseFlow(true, productDetails);
            }
        }
    }

    /**
     * Sends one product per request. The productDetails argument is not used in the query; it is
     * only carried through to onSkuDetailsResponse.
     */
    public void querySkuDetails(boolean isAlreadyDetailed, ProductDetails productDetails) {
        SkuItem skuItem = getNextPendingSku();
        if (skuItem == null) return;
        List skuItemList =
                Collections.singletonList(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(skuItem.productId)
                                .setProductType(skuItem.productType)
                                .build()
                );

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder().setProductList(skuItemList).build();


        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                (billingResult, productDetailsList) ->
                        BillingHandler.this.onSkuDetailsResponse(skuItem, isAlreadyDetailed, productDetails, billingResult, productDetailsList));

    }


    /**
     * Acknowledges only purchases that are PURCHASED and not yet acknowledged. The outcome is
     * reported to acknowledgeListener.
     */
    public void acknowledgePurchase(Purchase purchase) {

        if (purchase.getPurchaseState() == 1) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
            }
        }
    }


    /**
     * Logs an analytics event first. Its catch also absorbs the NullPointerException that
     * getProductId throws when productDetails is null. Without details, and when not already
     * detailed, it queries the next pending product in purchase mode and returns, and the response
     * handler then calls this method again with isAlreadyDetailed true.
     */
    public void launchPurchaseFlow(boolean isAlreadyDetailed, ProductDetails productDetails) {

        try {

            Bundle params = new Bundle();
            params.putString("Upgrade_Btn_Clicked_query_Purchase_sku", productDetails.getProductId());
            FirebaseAnalytics.getInstance(context).logEvent("Upgrade_Btn_Clicked_" + productDetails.getProductId(), params);

        } catch (Exception exception) {
            exception.printStackTrace();
        }


        if (AppConstants.debugEnabled) {
            Log.e("purchase_step_1", "" + skuDetails);
            Log.e("queryPurchase", "isAlreadyDetailed " + isAlreadyDetailed + "   queryPurchase skuDetailsList " + skuDetails);
        }


        if (productDetails == null && !isAlreadyDetailed) {
            querySkuDetails(true, productDetails);
            return;
        }

        if (AppConstants.debugEnabled) {
            Log.e("purchase_step_3", "" + productDetails);
        }

        if (productDetails == null) {
            return;
        }
        if (AppConstants.debugEnabled) {
            Log.e("purchase_step_4", "" + productDetails.getProductType());
        }

        List productDetailsParamsList;
        // In-app products need no offer token. For subscriptions, the first entry of
        // getSubscriptionOfferDetails supplies the offer token.
        if (productDetails.getProductType().equals(BillingClient.ProductType.INAPP)) {
            if (AppConstants.debugEnabled) {
                Log.e("purchase_step_5.1", "purchase_step_5");
            }
            productDetailsParamsList = Collections.singletonList(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build()
            );
        } else {
            if (AppConstants.debugEnabled) {
                Log.e("purchase_step_5.2", "purchase_step_5");
            }
            ProductDetails.SubscriptionOfferDetails offerToken = (ProductDetails.SubscriptionOfferDetails) productDetails.getSubscriptionOfferDetails().get(0);
            productDetailsParamsList = Collections.singletonList(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .setOfferToken(offerToken.getOfferToken())
                            .build()
            );
        }
        if (AppConstants.debugEnabled) {
            Log.e("purchase_step_6", "" + productDetailsParamsList.toString());
        }
        BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();

        if (AppConstants.debugEnabled) {
            Log.e("purchase_step_7", billingFlowParams.toString());
        }

        // Nothing here opens the billing screen. The client and parameters are handed to the
        // listener, and if no listener is set they are dropped.
        if (listener != null) {
            if (AppConstants.debugEnabled) {
                Log.e("purchase_step_8", "" + productDetailsParamsList.toString());
            }
            listener.onLaunchPurchaseFlow(billingClient, billingFlowParams);
        }
    }

    public void setListener(PurchaseCallback c) {
        listener = c;
    }


    /**
     * Connects on a new thread, and the setup result arrives in the library's callback. The order
     * there is: in-app purchases first, subscriptions only if isPurchased is still false, then the
     * product-details chain starting from the first pending item.
     */
    public void startConnection() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                billingClient.startConnection(new BillingClientStateListener() {

                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (AppConstants.debugEnabled) {
                            Log.e("onBillingSetupFinished", "onBillingSetupFinished  called  " + billingResult.getResponseCode());
                        }
                        if (billingResult.getResponseCode() == 0) {
                            if (AppConstants.debugEnabled) {
                                Log.e("onBillingSetupFinished", "onBillingSetupFinished  called  " + billingResult);
                            }
                            handlePurchases(queryPurchases(true));

                            if (!AppConstants.isPurchased) {
                                handlePurchases(queryPurchases(false));
                            }

                            querySkuDetails(false, null);
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        Log.e("onBillingDisconnected", "onBillingServiceDisconnected  called  ");
                    }
                });
            }
        }).start();
    }

    /**
     * Writes the purchased flag and token for every purchase in state 1 and tries to acknowledge
     * each purchase. Unlike queryPurchases, it does not require the purchase to be acknowledged
     * and never writes 0. The listener then receives the original JSON of the first purchase in
     * the list.
     */
    public void handlePurchases(List list) {


        if (AppConstants.debugEnabled) {
            Log.e("update_purchase_0", list.toString());
        }
        if (list == null) {
            return;
        }

        // Unchecked cast of the raw list; any element that is not a Purchase throws
        // ClassCastException here.
        for (Purchase purchase : (List<Purchase>) list) {
            Log.e("onPurchasesUpdated ", "isAcknowledged  = " + purchase.getPurchaseState() + " isAcknowledged " + purchase.isAcknowledged());
            // The purchase holds its token, so it is only logged in debug mode
            if (AppConstants.debugEnabled) {
                Log.e("onPurchasesUpdated ", "getPurchaseToken" + purchase);
            }
            if (purchase.getPurchaseState() == 1) {
                AppPrefs.getPermissionDetectionPrefs(UILApplication.appContext).edit().putInt("purchased", 1).apply();
                new AppPrefs().setLinkedEmail(purchase.getPurchaseToken());
            }

            acknowledgePurchase(purchase);
        }
        if (list.size() > 0) {
            if (listener != null) {
                listener.onTokenReceived(((Purchase) list.get(0)).getOriginalJson());
            }
        }
    }

    /**
     * Implemented by the UI. onTokenReceived gets the first purchase's original JSON,
     * onSkuDetailsReceived gets each non-empty details batch, and onLaunchPurchaseFlow gets the
     * client and ready parameters.
     */
    public interface PurchaseCallback {


        void onTokenReceived(String str);

        void onSkuDetailsReceived(List list);

        void onLaunchPurchaseFlow(BillingClient billingClient, BillingFlowParams billingFlowParams);

    }

    /**
     * The acknowledgement result is only surfaced as a toast in debug mode; its response code is
     * not read.
     */
    public AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if (AppConstants.debugEnabled) {
                Toast.makeText(getContext(), "Purchase Acknowledged Done", Toast.LENGTH_SHORT).show();
            }
        }

    };
}
