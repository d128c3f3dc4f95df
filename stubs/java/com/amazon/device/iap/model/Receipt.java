/*
 * Stand-in for the Amazon In-App Purchasing API v2 (a billing service, not served here): only
 * what the project calls.
 */
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps only id, SKU and type; the library's receipt also holds purchase and cancel dates.
 */
public class Receipt
{
    private final String m_receiptId;
    private final String m_sku;
    private final ProductType m_type;

    public Receipt(String receiptId, String sku, ProductType type)
    {
        m_receiptId = receiptId;
        m_sku = sku;
        m_type = type;
    }

    public String getReceiptId() { return m_receiptId; }
    public String getSku() { return m_sku; }
    public ProductType getProductType() { return m_type; }

    public JSONObject toJSON()
    {
        try
        {
            return new JSONObject().put("receiptId", m_receiptId).put("sku", m_sku).put("itemType", m_type.name());
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString()
    {
        return toJSON().toString();
    }
}
