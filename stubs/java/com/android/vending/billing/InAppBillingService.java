/*
 * Stand-in for Google Play's in-app billing service (a billing service, not served here). It
 * answers unpaid: billing is supported, products come from the catalogue its set-up call fills,
 * nothing is owned, and the purchase screen ends cancelled unless a test's own call paid for it.
 * Runs and the console bind it as Android would, through Robolectric's bind-service shadow.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService extends IInAppBillingService.Stub
{
    public static final String ACTION_PURCHASE_SCREEN = "com.android.vending.billing.PURCHASE";
    private static final int OK = 0, ITEM_UNAVAILABLE = 4, ITEM_NOT_OWNED = 8;

    private static final Map<String, JSONObject> s_catalogue = new LinkedHashMap<String, JSONObject>();
    private static final Set<String> s_paidSkus = new HashSet<String>();
    /** Purchase token to purchase data, for the purchases owned until consumed. */
    private static final Map<String, JSONObject> s_owned = new LinkedHashMap<String, JSONObject>();

    private final Context m_context;

    public InAppBillingService(Context context)
    {
        m_context = context;
    }

    /** The stand-in's set-up call: a product of the game's catalogue, e.g. ("gems", "$0.99", 990000, "USD"). */
    public static synchronized void addProduct(String sku, String price, long priceMicros, String currencyCode) throws JSONException
    {
        s_catalogue.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("price", price)
                .put("price_amount_micros", priceMicros).put("price_currency_code", currencyCode).put("title", sku));
    }

    /** For tests only: the next purchase screen of this product ends paid. */
    static synchronized void payNextPurchase(String sku)
    {
        s_paidSkus.add(sku);
    }

    public synchronized int isBillingSupported(int apiVersion, String packageName, String type)
    {
        return OK;
    }

    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
    {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
            if (s_catalogue.containsKey(sku))
                details.add(s_catalogue.get(sku).toString());
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", OK);
        response.putStringArrayList("DETAILS_LIST", details);
        return response;
    }

    /** The purchase screen's intent carries the result the screen will give. */
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
    {
        Bundle response = new Bundle();
        if (!s_catalogue.containsKey(sku))
        {
            response.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
            return response;
        }
        Intent screen = new Intent(ACTION_PURCHASE_SCREEN).putExtra("sku", sku);
        if (s_paidSkus.remove(sku))
        {
            try
            {
                String token = UUID.randomUUID().toString();
                JSONObject purchase = new JSONObject().put("orderId", "GPA." + UUID.randomUUID()).put("packageName", packageName)
                        .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                        .put("developerPayload", developerPayload).put("purchaseToken", token);
                s_owned.put(token, purchase);
                screen.putExtra("resultCode", Activity.RESULT_OK).putExtra("result", new Intent().putExtra("RESPONSE_CODE", OK)
                        .putExtra("INAPP_PURCHASE_DATA", purchase.toString()).putExtra("INAPP_DATA_SIGNATURE", ""));
            }
            catch (JSONException e)
            {
                throw new IllegalStateException(e);
            }
        }
        else
            screen.putExtra("resultCode", Activity.RESULT_CANCELED);
        response.putInt("RESPONSE_CODE", OK);
        response.putParcelable("BUY_INTENT", PendingIntent.getActivity(m_context, 0, screen, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT));
        return response;
    }

    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
    {
        ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
        for (JSONObject purchase : s_owned.values())
        {
            skus.add(purchase.optString("productId"));
            data.add(purchase.toString());
            signatures.add("");
        }
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", OK);
        response.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        response.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        response.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return response;
    }

    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken)
    {
        return s_owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
    }
}
