/*
 * Stand-in for the Facebook Android SDK 3 (a sign-in service that needs Facebook's servers or
 * app): only what the project calls.
 */
package com.facebook;

import android.content.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

/** Keeps activations and logged purchases in memory; nothing is sent. */
public class AppEventsLogger
{
    public static int s_activations = 0;
    public static boolean s_active = false;
    /** Each purchase as amount and currency code, e.g. "0.99 USD". */
    public static final List<String> s_purchases = new ArrayList<String>();

    public static void activateApp(Context context)
    {
        s_activations++;
        s_active = true;
    }

    public static void deactivateApp(Context context)
    {
        s_active = false;
    }

    public void logPurchase(BigDecimal amount, Currency currency)
    {
        s_purchases.add(amount.toPlainString() + " " + currency.getCurrencyCode());
    }
}
