/*
 * Engine stand-in: the native methods of SystemTextField.
 */
package engine;

import com.calranor.rawwar.SystemTextField;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SystemTextField.class)
public class ShadowSystemTextField
{
    @Implementation
    protected static void textFieldChange(String text)
    {
        Engine.heard("SystemTextField.textFieldChange", text);
    }

    @Implementation
    protected static void textFieldDone(String text)
    {
        Engine.heard("SystemTextField.textFieldDone", text);
    }
}
