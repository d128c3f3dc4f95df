/*
 * Stand-in for the MobileAppTracker SDK (install and purchase tracking, not served here): only
 * what the project calls. It keeps its builder values.
 */
package com.mobileapptracker;

public class MATEventItem
{
    public final String item;
    public int quantity;
    public double unitPrice;
    public double revenue;

    public MATEventItem(String item)
    {
        this.item = item;
    }

    public MATEventItem withQuantity(int quantity)
    {
        this.quantity = quantity;
        return this;
    }

    public MATEventItem withUnitPrice(double unitPrice)
    {
        this.unitPrice = unitPrice;
        return this;
    }

    public MATEventItem withRevenue(double revenue)
    {
        this.revenue = revenue;
        return this;
    }
}
