/*
 * Stand-in for the Amazon In-App Purchasing API v2 (a billing service, not served here): only
 * what the project calls.
 */
package com.amazon.device.iap.model;

import java.util.List;

public class PurchaseUpdatesResponse
{
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestId m_requestId;
    private final RequestStatus m_status;
    private final UserData m_userData;
    private final List<Receipt> m_receipts;

    public PurchaseUpdatesResponse(RequestId requestId, RequestStatus status, UserData userData, List<Receipt> receipts)
    {
        m_requestId = requestId;
        m_status = status;
        m_userData = userData;
        m_receipts = receipts;
    }

    public RequestId getRequestId() { return m_requestId; }
    public RequestStatus getRequestStatus() { return m_status; }
    public UserData getUserData() { return m_userData; }
    public List<Receipt> getReceipts() { return m_receipts; }

    /** All receipts come in one page. */
    public boolean hasMore() { return false; }
}
