/*
 * Stand-in for the Chartboost SDK (ads, not served here): only what the project calls.
 */
package com.chartboost.sdk;

public abstract class ChartboostDelegate
{
    public void didDisplayInterstitial(String location)
    {
    }
}
