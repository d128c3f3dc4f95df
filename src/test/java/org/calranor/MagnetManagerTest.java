package org.calranor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calranor.rawwar.GameActivity;
import com.calranor.rawwar.GameActivityTest;
import com.sun.net.httpserver.HttpServer;

import engine.Host;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Cross-promotion against a local HTTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class MagnetManagerTest
{
    private final Map<String, String> m_pages = new ConcurrentHashMap<String, String>();
    private final Map<String, Integer> m_requests = new ConcurrentHashMap<String, Integer>();
    private HttpServer m_server;
    private GameActivity m_activity;
    private MagnetManager m_magnet;

    @Before
    public void setUp() throws Exception
    {
        m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        m_server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            m_requests.merge(path, 1, Integer::sum);
            byte[] body = m_pages.getOrDefault(path, "").getBytes("UTF-8");
            exchange.sendResponseHeaders(m_pages.containsKey(path) ? 200 : 404, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        m_server.start();
        m_activity = GameActivityTest.launchGame();
        m_magnet = new MagnetManager();
        m_magnet.Deinitialize();
    }

    @After
    public void tearDown()
    {
        m_magnet.Deinitialize();
        m_server.stop(0);
    }

    private String url(String path)
    {
        return "http://127.0.0.1:" + m_server.getAddress().getPort() + path;
    }

    /** Settles until the condition holds, for at most five seconds. */
    private boolean eventually(java.util.function.BooleanSupplier condition) throws Exception
    {
        for (int i = 0; i < 25 && !condition.getAsBoolean(); i++)
            Host.settle();
        return condition.getAsBoolean();
    }

    @Test
    public void newsFromTheNewsUrlIsAvailableAndNewUntilShown() throws Exception
    {
        m_pages.put("/news", "<p>Season two</p>");
        MagnetManager.InitializeMagnet(url("/news"), "", "");

        assertTrue(eventually(m_magnet::IsNewsAvailable));
        assertTrue(m_magnet.HasNewWebNews());
        MagnetManager.ShowWebNewsDialog();
        Host.settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(m_magnet.HasNewWebNews());
        assertEquals(null, m_requests.get("/urgent"));
    }

    @Test
    public void anEmptyUrlLeavesItsComponentOff() throws Exception
    {
        m_pages.put("/badge", "3");
        MagnetManager.InitializeMagnet("", "", url("/badge"));

        assertTrue(eventually(() -> m_requests.containsKey("/badge")));
        Host.settle();
        assertFalse(m_magnet.IsNewsAvailable());
        assertEquals(1, m_requests.size());
    }

    @Test
    public void aSecondInitialiseIsIgnoredUntilDeinitialize() throws Exception
    {
        m_pages.put("/news", "first");
        m_pages.put("/other", "second");
        MagnetManager.InitializeMagnet(url("/news"), "", "");
        assertTrue(eventually(m_magnet::IsNewsAvailable));

        MagnetManager.InitializeMagnet(url("/other"), "", "");
        Host.settle();
        assertEquals(null, m_requests.get("/other"));

        m_magnet.Deinitialize();
        MagnetManager.InitializeMagnet(url("/other"), "", "");
        assertTrue(eventually(() -> m_requests.containsKey("/other")));
    }

    @Test
    public void theInfoBadgeShowsAndHidesOverTheGame() throws Exception
    {
        m_pages.put("/badge", "3");
        MagnetManager.InitializeMagnet("", "", url("/badge"));
        assertTrue(eventually(() -> m_requests.containsKey("/badge")));
        Host.settle();

        m_magnet.ShowInfoBadge();
        TextView badge = find((ViewGroup) m_activity.findViewById(android.R.id.content), "3");
        assertEquals(View.VISIBLE, badge.getVisibility());
        m_magnet.HideInfoBadge();
        assertEquals(View.GONE, badge.getVisibility());
    }

    private TextView find(ViewGroup group, String text)
    {
        for (int i = 0; i < group.getChildCount(); i++)
        {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText()))
                return (TextView) child;
            if (child instanceof ViewGroup && find((ViewGroup) child, text) != null)
                return find((ViewGroup) child, text);
        }
        return null;
    }
}
