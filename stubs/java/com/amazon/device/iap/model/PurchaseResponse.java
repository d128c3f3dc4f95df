/*
 * Stand-in for the Amazon In-App Purchasing API v2 (a billing service, not served here): only
 * what the project calls.
 */
package com.amazon.device.iap.model;

public class PurchaseResponse
{
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED, INVALID_SKU, ALREADY_PURCHASED }

    private final RequestId m_requestId;
    private final RequestStatus m_status;
    private final UserData m_userData;
    private final Receipt m_receipt;

    public PurchaseResponse(RequestId requestId, RequestStatus status, UserData userData, Receipt receipt)
    {
        m_requestId = requestId;
        m_status = status;
        m_userData = userData;
        m_receipt = receipt;
    }

    public RequestId getRequestId() { return m_requestId; }
    public RequestStatus getRequestStatus() { return m_status; }
    public UserData getUserData() { return m_userData; }
    public Receipt getReceipt() { return m_receipt; }
}
