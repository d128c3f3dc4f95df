/*
 * Engine stand-in: the native method of FacebookManager.
 */
package engine;

import com.calranor.rawwar.FacebookManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FacebookManager.class)
public class ShadowFacebookManager
{
    @Implementation
    protected static void facebookResponse(String method_name, String param)
    {
        Engine.heard("FacebookManager.facebookResponse", method_name, param);
    }
}
