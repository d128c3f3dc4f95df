/*
 * Engine stand-in: the native methods of UbiNotification.
 */
package engine;

import org.calranor.UbiNotification;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UbiNotification.class)
public class ShadowUbiNotification
{
    @Implementation
    protected static int GetBadgeNumber()
    {
        Engine.heard("UbiNotification.GetBadgeNumber");
        return 0;
    }

    @Implementation
    protected static void LocalNotificationCallback(String messageId, int appStatus)
    {
        Engine.heard("UbiNotification.LocalNotificationCallback", messageId, appStatus);
    }

    @Implementation
    protected static void PushNotificationCallback(String pushData, int appStatus)
    {
        Engine.heard("UbiNotification.PushNotificationCallback", pushData, appStatus);
    }

    @Implementation
    protected static void storePushNotificationInfo(String registrationId, String appVersion)
    {
        Engine.heard("UbiNotification.storePushNotificationInfo", registrationId, appVersion);
    }

    @Implementation
    protected static void SetDeviceToken(String token)
    {
        Engine.heard("UbiNotification.SetDeviceToken", token);
    }
}
