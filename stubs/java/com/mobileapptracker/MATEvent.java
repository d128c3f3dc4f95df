/*
 * Stand-in for the MobileAppTracker SDK (install and purchase tracking, not served here): only
 * what the project calls. It keeps its builder values.
 */
package com.mobileapptracker;

import java.util.List;

public class MATEvent
{
    public final String name;
    public List<MATEventItem> eventItems;
    public double revenue;
    public String currencyCode;

    public MATEvent(String name)
    {
        this.name = name;
    }

    public MATEvent withEventItems(List<MATEventItem> eventItems)
    {
        this.eventItems = eventItems;
        return this;
    }

    public MATEvent withRevenue(double revenue)
    {
        this.revenue = revenue;
        return this;
    }

    public MATEvent withCurrencyCode(String currencyCode)
    {
        this.currencyCode = currencyCode;
        return this;
    }
}
