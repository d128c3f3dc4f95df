/*
 * Stand-in for the Amazon In-App Purchasing API v2 (a billing service, not served here): only
 * what the project calls.
 */
package com.amazon.device.iap.model;

public enum FulfillmentResult
{
    FULFILLED, UNAVAILABLE
}
