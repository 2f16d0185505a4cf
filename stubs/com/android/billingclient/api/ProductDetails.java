// Stand-in for Google Play Billing (com.android.billingclient), which no registry here serves.
// It answers as a store where nothing was ever bought: setup reports BILLING_UNAVAILABLE.
package com.android.billingclient.api;

import java.util.List;

public final class ProductDetails {
    private String productId;
    private String productType;
    private List<SubscriptionOfferDetails> subscriptionOfferDetails;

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
