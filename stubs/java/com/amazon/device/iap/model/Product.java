/*
 * Stand-in for the Amazon In-App Purchasing API v2 (a billing service, not served here): only
 * what the project calls.
 */
package com.amazon.device.iap.model;

public class Product
{
    private final String m_sku, m_price, m_title, m_description;
    private final ProductType m_type;

    public Product(String sku, ProductType type, String price, String title, String description)
    {
        m_sku = sku;
        m_type = type;
        m_price = price;
        m_title = title;
        m_description = description;
    }

    public String getSku() { return m_sku; }
    public ProductType getProductType() { return m_type; }
    public String getPrice() { return m_price; }
    public String getTitle() { return m_title; }
    public String getDescription() { return m_description; }
}
