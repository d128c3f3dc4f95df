/*
 * Stand-in for the game's native engine (librawwar, not in this repository). The shadows beside
 * this class take the place of the project's native methods: each call is printed as one line
 * "engine <- Class.method(args)" and kept here for tests to read.
 */
package engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Engine
{
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    static boolean s_requestFinishActivity = false;
    static final Set<String> s_consumableProducts = Collections.synchronizedSet(new HashSet<String>());

    static void heard(String method, Object... args)
    {
        StringBuilder line = new StringBuilder("engine <- ").append(method).append('(');
        for (int i = 0; i < args.length; i++)
            line.append(i > 0 ? ", " : "").append(args[i]);
        String call = line.append(')').toString();
        System.out.println(call);
        calls.add(call);
    }

    /** The stand-in's set-up call: the game's catalogue marks this product consumable. */
    public static void setProductConsumable(String productId)
    {
        s_consumableProducts.add(productId);
    }

    /** Forgets what the engine was told, for a new run. */
    public static void reset()
    {
        calls.clear();
        s_requestFinishActivity = false;
        s_consumableProducts.clear();
    }

    /** The calls heard so far that start with this text, e.g. "ChatManager.chatResponse(connected". */
    public static List<String> heardCalls(String start)
    {
        List<String> found = new ArrayList<String>();
        synchronized (calls)
        {
            for (String call : calls)
                if (call.startsWith("engine <- " + start))
                    found.add(call);
        }
        return found;
    }

    /** The JSON object a heard call was given, such as a push's data or a chat message. */
    public static JSONObject jsonIn(String call) throws JSONException
    {
        return new JSONObject(call.substring(call.indexOf('{'), call.lastIndexOf('}') + 1));
    }
}
