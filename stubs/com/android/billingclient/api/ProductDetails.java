// Stand-in for Google Play Billing (com.android.billingclient), which no registry here serves.
// It answers as a store where nothing was ever bought: setup reports BILLING_UNAVAILABLE.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Unlike the library, which reads the store's JSON, this stub always builds one subscription offer
 * with one pricing phase, even for other product types; its offer token is productId plus
 * "-offer".
 */
public final class ProductDetails {
    private String productId;
    private String productType;
    private List<SubscriptionOfferDetails> subscriptionOfferDetails;

    /** A subscription with one offer at one price, as the store describes it. */
    ProductDetails(String productId, String productType, String formattedPrice) {
        this.productId = productId;
        this.productType = productType;
        PricingPhase phase = new PricingPhase();
        phase.formattedPrice = formattedPrice;
        SubscriptionOfferDetails offer = new SubscriptionOfferDetails();
        offer.offerToken = productId + "-offer";
        offer.pricingPhases = new PricingPhases();
        offer.pricingPhases.pricingPhaseList = Collections.singletonList(phase);
        subscriptionOfferDetails = Collections.singletonList(offer);
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    public static final class SubscriptionOfferDetails {
        private String offerToken;
        private PricingPhases pricingPhases;

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private List<PricingPhase> pricingPhaseList;

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static final class PricingPhase {
        private String formattedPrice;

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
