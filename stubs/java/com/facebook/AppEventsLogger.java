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

/** Keeps logged purchases in memory; nothing is sent. */
public class AppEventsLogger
{
    /** Each purchase as amount and currency code, e.g. "0.99 USD". */
    public static final List<String> s_purchases = new ArrayList<String>();

    public static void activateApp(Context context)
    {
    }

    public static void deactivateApp(Context context)
    {
    }

    public void logPurchase(BigDecimal amount, Currency currency)
    {
        s_purchases.add(amount.toPlainString() + " " + currency.getCurrencyCode());
    }
}
