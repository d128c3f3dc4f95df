/*
 * Stand-in for the Amazon In-App Purchasing API v2 (a billing service, not served here): only
 * what the project calls.
 */
package com.amazon.device.iap.model;

import java.util.UUID;

public class RequestId
{
    private final String m_id = UUID.randomUUID().toString();

    @Override
    public String toString()
    {
        return m_id;
    }
}
