/*
 * Stand-in for the Amazon In-App Purchasing API v2 (a billing service, not served here). It
 * answers unpaid: user data for a local user, product data from the catalogue its set-up call
 * fills, purchases FAILED unless a test's own call paid for one, purchase updates for paid
 * receipts only, and fulfilment recorded. Responses arrive on the main looper.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PurchasingService
{
    private static PurchasingListener s_listener = null;
    private static UserData s_user = null;
    private static final Map<String, Product> s_catalogue = new LinkedHashMap<String, Product>();
    private static final Set<String> s_paidSkus = new HashSet<String>();
    /** Paid receipts not yet fulfilled (consumables) or owned (entitlements), by receipt id. */
    private static final Map<String, Receipt> s_receipts = new LinkedHashMap<String, Receipt>();
    /** Receipt ids with the fulfilment result the app reported. */
    public static final Map<String, FulfillmentResult> s_fulfilments = new HashMap<String, FulfillmentResult>();

    /** The stand-in's set-up call: a product of the game's catalogue, e.g. ("gems", "CONSUMABLE", "$0.99", "Gems", "A bag of gems"). */
    public static void addProduct(String sku, String type, String price, String title, String description)
    {
        s_catalogue.put(sku, new Product(sku, ProductType.valueOf(type), price, title, description));
    }

    /** For tests only: the next purchase of this product ends paid. */
    static void payNextPurchase(String sku)
    {
        s_paidSkus.add(sku);
    }

    public static void registerListener(Context context, PurchasingListener listener)
    {
        s_listener = listener;
        if (s_user == null)
            s_user = new UserData("amzn1.account.local." + UUID.randomUUID(), "US");
    }

    private static void post(Runnable response)
    {
        new Handler(Looper.getMainLooper()).post(response);
    }

    public static RequestId getUserData()
    {
        final RequestId id = new RequestId();
        post(new Runnable() {
            public void run()
            {
                s_listener.onUserDataResponse(new UserDataResponse(id, UserDataResponse.RequestStatus.SUCCESSFUL, s_user));
            }
        });
        return id;
    }

    public static RequestId getProductData(Set<String> skus)
    {
        final Map<String, Product> products = new HashMap<String, Product>();
        final Set<String> unavailable = new HashSet<String>();
        for (String sku : skus)
        {
            if (s_catalogue.containsKey(sku))
                products.put(sku, s_catalogue.get(sku));
            else
                unavailable.add(sku);
        }
        post(new Runnable() {
            public void run()
            {
                s_listener.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, products, unavailable));
            }
        });
        return new RequestId();
    }

    /** A failed purchase's receipt carries only the SKU asked for. */
    public static RequestId purchase(final String sku)
    {
        final RequestId id = new RequestId();
        final PurchaseResponse response;
        Product product = s_catalogue.get(sku);
        if (product == null)
            response = new PurchaseResponse(id, PurchaseResponse.RequestStatus.INVALID_SKU, s_user, null);
        else if (s_paidSkus.remove(sku))
        {
            Receipt receipt = new Receipt(UUID.randomUUID().toString(), sku, product.getProductType());
            s_receipts.put(receipt.getReceiptId(), receipt);
            response = new PurchaseResponse(id, PurchaseResponse.RequestStatus.SUCCESSFUL, s_user, receipt);
        }
        else
            response = new PurchaseResponse(id, PurchaseResponse.RequestStatus.FAILED, s_user, new Receipt(null, sku, product.getProductType()));
        post(new Runnable() {
            public void run()
            {
                s_listener.onPurchaseResponse(response);
            }
        });
        return id;
    }

    public static RequestId getPurchaseUpdates(boolean reset)
    {
        final RequestId id = new RequestId();
        final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(id, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, s_user, new ArrayList<Receipt>(s_receipts.values()));
        post(new Runnable() {
            public void run()
            {
                s_listener.onPurchaseUpdatesResponse(response);
            }
        });
        return id;
    }

    /** A fulfilled consumable no longer comes with the purchase updates. */
    public static void notifyFulfillment(String receiptId, FulfillmentResult result)
    {
        s_fulfilments.put(receiptId, result);
        Receipt receipt = s_receipts.get(receiptId);
        if (receipt != null && receipt.getProductType() == ProductType.CONSUMABLE && result == FulfillmentResult.FULFILLED)
            s_receipts.remove(receiptId);
    }
}
