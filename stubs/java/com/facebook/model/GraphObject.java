/*
 * Stand-in for the Facebook Android SDK 3 (a sign-in service that needs Facebook's servers or
 * app): only what the project calls.
 */
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject
{
    JSONObject getInnerJSONObject();
}
