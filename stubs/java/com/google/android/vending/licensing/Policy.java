/*
 * Stand-in for Google Play's licensing library (a licence service that cannot be reached here):
 * only what the downloader stand-in calls.
 */
package com.google.android.vending.licensing;

public interface Policy
{
    int NOT_LICENSED = 0x0231;
}
