package app.locker;

/** A product offered for sale, and whether its details have been fetched from billing yet. */
public class SkuItem {
    public final String productId;
    public final String productType;
    public boolean isDetailed;

    public SkuItem(String productId, String productType, boolean isDetailed) {
        this.productId = productId;
        this.productType = productType;
        this.isDetailed = isDetailed;
    }
}
