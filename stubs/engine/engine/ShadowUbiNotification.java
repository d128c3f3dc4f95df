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
    protected static void LocalNotificationCallback(String messageId, int nTimeInSec)
    {
        Engine.heard("UbiNotification.LocalNotificationCallback", messageId, nTimeInSec);
    }

    @Implementation
    protected static void PushNotificationCallback(String msg_id, int type)
    {
        Engine.heard("UbiNotification.PushNotificationCallback", msg_id, type);
    }

    @Implementation
    protected static void storePushNotificationInfo(String field1, String field2)
    {
        Engine.heard("UbiNotification.storePushNotificationInfo", field1, field2);
    }

    @Implementation
    protected static void SetDeviceToken(String token)
    {
        Engine.heard("UbiNotification.SetDeviceToken", token);
    }
}
