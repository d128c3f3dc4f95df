/*
 * Engine stand-in: the native method of ChatManager.
 */
package engine;

import com.calranor.rawwar.ChatManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ChatManager.class)
public class ShadowChatManager
{
    @Implementation
    protected static void chatResponse(String command, String param, long authenticateTimeMillis)
    {
        Engine.heard("ChatManager.chatResponse", command, param, authenticateTimeMillis);
    }
}
