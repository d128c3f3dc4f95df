/*
 * Stand-in for the Amazon In-App Purchasing API v2 (a billing service, not served here): only
 * what the project calls.
 */
package com.amazon.device.iap.model;

public class UserDataResponse
{
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestId m_requestId;
    private final RequestStatus m_status;
    private final UserData m_userData;

    public UserDataResponse(RequestId requestId, RequestStatus status, UserData userData)
    {
        m_requestId = requestId;
        m_status = status;
        m_userData = userData;
    }

    public RequestId getRequestId() { return m_requestId; }
    public RequestStatus getRequestStatus() { return m_status; }
    public UserData getUserData() { return m_userData; }
}
