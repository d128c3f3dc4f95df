/*
 * Engine stand-in: the native methods of UbiStore. A product is consumable once the engine was
 * told so, by setProductDetails or its set-up call. It confirms no purchase on its own: a test or
 * a console command calls UbiStore.OnFinishForConsuming as the engine does after its server's answer.
 */
package engine;

import org.calranor.UbiStore;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UbiStore.class)
public class ShadowUbiStore
{
    @Implementation
    protected static boolean isProductConsumable(String productID)
    {
        Engine.heard("UbiStore.isProductConsumable", productID);
        return Engine.s_consumableProducts.contains(productID);
    }

    @Implementation
    protected static void verifyPurchaseWithServer(String consumableData, String signatureData)
    {
        Engine.heard("UbiStore.verifyPurchaseWithServer", consumableData, signatureData);
    }

    @Implementation
    protected static void setProductDetails(String productId, String priceValue, String priceCurrencySymbol, String priceCurrencyCode, float pricePlainFloat, float priceValueFloat, boolean bIsConsumable)
    {
        Engine.heard("UbiStore.setProductDetails", productId, priceValue, priceCurrencySymbol, priceCurrencyCode, pricePlainFloat, priceValueFloat, bIsConsumable);
        if (bIsConsumable)
            Engine.s_consumableProducts.add(productId);
    }

    @Implementation
    protected static void onBuyFeatureComplete()
    {
        Engine.heard("UbiStore.onBuyFeatureComplete");
    }

    @Implementation
    protected static void onBuyFeatureFailed()
    {
        Engine.heard("UbiStore.onBuyFeatureFailed");
    }

    @Implementation
    protected static void onBuyFeatureCanceled()
    {
        Engine.heard("UbiStore.onBuyFeatureCanceled");
    }

    @Implementation
    protected static void onBuyFeatureRefundComplete()
    {
        Engine.heard("UbiStore.onBuyFeatureRefundComplete");
    }

    @Implementation
    protected static void onBuyFeatureReceiptValidated(String itemID, String logicalItemID, String transactionID)
    {
        Engine.heard("UbiStore.onBuyFeatureReceiptValidated", itemID, logicalItemID, transactionID);
    }

    @Implementation
    protected static void onFinishAsyncOperation(boolean bFinishSuccess)
    {
        Engine.heard("UbiStore.onFinishAsyncOperation", bFinishSuccess);
    }

    @Implementation
    protected static void onAddPendingTransaction(String itemID, String logicalItemID, String strSignature, String strPurchaseInfo)
    {
        Engine.heard("UbiStore.onAddPendingTransaction", itemID, logicalItemID, strSignature, strPurchaseInfo);
    }
}
