/*
 * The console start: runs GameActivity under Robolectric with the engine stand-in and reads
 * engine commands from standard input, one a line (see the README).
 */
package engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calranor.rawwar.GameActivity;
import com.calranor.rawwar.SystemTextField;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EngineConsole
{
    private static final String[] PACKAGES = { "", "com.calranor.rawwar.", "org.calranor." };

    private ActivityController<GameActivity> m_controller;
    /** Instances made with Class.new, for the later calls on that class. */
    private final Map<Class<?>, Object> m_instances = new HashMap<Class<?>, Object>();

    public static void main(String[] args)
    {
        Result result = JUnitCore.runClasses(EngineConsole.class);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception
    {
        ShadowAlarmManager.setAutoSchedule(true);
        String expansion = System.getProperty("expansion");
        if (expansion != null)
        {
            Context app = RuntimeEnvironment.getApplication();
            int versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
            File target = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + app.getPackageName() + "/main." + versionCode + "." + app.getPackageName() + ".obb");
            target.getParentFile().mkdirs();
            Files.copy(Paths.get(expansion), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Host.installPlayStoreBilling();
        Host.installMusicPlayback();
        m_controller = Robolectric.buildActivity(GameActivity.class).setup();
        Host.settle();
        System.out.println("ready");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit"))
        {
            if (line.trim().isEmpty() || line.startsWith("#"))
                continue;
            try
            {
                command(line.trim());
                Host.settle();
            }
            catch (InvocationTargetException e)
            {
                System.out.println("error: " + e.getCause());
            }
            catch (Exception e)
            {
                System.out.println("error: " + e);
            }
        }
    }

    private void command(String line) throws Exception
    {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0])
        {
            case "pause": m_controller.pause(); return;
            case "resume": m_controller.resume(); return;
            case "stop": m_controller.stop(); return;
            case "start": m_controller.restart(); return;
            case "destroy": m_controller.destroy(); return;
            case "back":
                m_controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                m_controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                return;
            case "type": type(rest); return;
            case "dialog": pressDialogButton(rest); return;
            case "idle":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(rest.trim())));
                return;
        }
        if (gameStarted())
            call(words[0], rest);
        else
            System.out.println("refused: the engine runs only in the started game, and GameActivity has not started it");
    }

    private boolean gameStarted() throws ReflectiveOperationException
    {
        Field started = GameActivity.class.getDeclaredField("gameStarted");
        started.setAccessible(true);
        return started.getBoolean(m_controller.get());
    }

    /** Types into a text field of SystemTextField, one character at a time; \n is Return. */
    @SuppressWarnings("unchecked")
    private void type(String rest)
    {
        String[] words = rest.split(" ", 2);
        try
        {
            Field fields = SystemTextField.class.getDeclaredField("s_kTextFields");
            fields.setAccessible(true);
            EditText field = ((Map<Integer, EditText>) fields.get(null)).get(Integer.parseInt(words[0]));
            if (field == null)
            {
                System.out.println("error: no text field " + words[0]);
                return;
            }
            for (char c : (words.length > 1 ? words[1] : "").replace("\\n", "\n").toCharArray())
                field.append(String.valueOf(c));
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private void pressDialogButton(String text)
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = dialog == null || !dialog.isShowing() ? null : find(dialog.getWindow().getDecorView(), text.trim());
        if (button == null)
            System.out.println("error: no button " + text + " on screen");
        else
            button.performClick();
    }

    private View find(View view, String text)
    {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isClickable())
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Calls Class.method as the engine would, converting the words to the parameter types. */
    private void call(String target, String rest) throws Exception
    {
        int dot = target.lastIndexOf('.');
        if (dot < 0)
            throw new IllegalArgumentException("unknown command " + target);
        Class<?> cls = null;
        for (String pkg : PACKAGES)
        {
            try
            {
                cls = Class.forName(pkg + target.substring(0, dot));
                break;
            }
            catch (ClassNotFoundException e)
            {
            }
        }
        if (cls == null)
            throw new ClassNotFoundException(target.substring(0, dot));
        String[] words = rest.isEmpty() ? new String[0] : rest.split(" ");
        if (target.endsWith(".new"))
        {
            for (Constructor<?> constructor : cls.getConstructors())
            {
                // Robolectric adds a synthetic no-argument constructor to instrumented classes.
                if (constructor.isSynthetic())
                    continue;
                Object[] args = arguments(constructor.getParameterTypes(), words, rest);
                if (args != null)
                {
                    m_instances.put(cls, constructor.newInstance(args));
                    return;
                }
            }
        }
        for (Method method : cls.getMethods())
        {
            if (!method.getName().equals(target.substring(dot + 1)))
                continue;
            Object[] args = arguments(method.getParameterTypes(), words, rest);
            if (args == null)
                continue;
            method.setAccessible(true);
            Object result = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : instance(cls), args);
            if (method.getReturnType() != void.class)
                System.out.println("=> " + result);
            return;
        }
        throw new NoSuchMethodException(target + " taking " + words.length + " arguments");
    }

    /** The arguments, or null when the words do not fit. A last String takes the rest of the line. */
    private Object[] arguments(Class<?>[] types, String[] words, String rest)
    {
        Object[] args = new Object[types.length];
        int word = 0;
        for (int i = 0; i < types.length; i++)
        {
            Class<?> type = types[i];
            if (Context.class.isAssignableFrom(type))
            {
                args[i] = type.isInstance(GameActivity.m_gameActivity) ? GameActivity.m_gameActivity : RuntimeEnvironment.getApplication();
                continue;
            }
            if (word >= words.length)
                return null;
            String value = words[word++];
            if (type == String.class && i == types.length - 1 && word < words.length)
            {
                int start = 0;
                for (int skipped = 0; skipped < word - 1; skipped++)
                    start = rest.indexOf(' ', start) + 1;
                value = rest.substring(start);
                word = words.length;
            }
            if (type == String.class) args[i] = value.equals("null") ? null : value.equals("\"\"") ? "" : value;
            else if (type == int.class) args[i] = Integer.parseInt(value);
            else if (type == long.class) args[i] = Long.parseLong(value);
            else if (type == float.class) args[i] = Float.parseFloat(value);
            else if (type == boolean.class) args[i] = Boolean.parseBoolean(value);
            else return null;
        }
        return word == words.length ? args : null;
    }

    private Object instance(Class<?> cls) throws Exception
    {
        if (m_instances.containsKey(cls))
            return m_instances.get(cls);
        if (cls == GameActivity.class)
            return GameActivity.m_gameActivity;
        for (String name : new String[] { "getInstance", "singleton" })
        {
            try
            {
                Method method = cls.getDeclaredMethod(name);
                method.setAccessible(true);
                return method.invoke(null);
            }
            catch (NoSuchMethodException e)
            {
            }
        }
        throw new IllegalArgumentException(cls.getName() + " has no instance for the engine: make one with " + cls.getSimpleName() + ".new");
    }
}
