/*
 * Checks MagnetManager's cross-promotion fetching against a local HttpServer that serves the
 * bodies in m_pages and counts each request path in m_requests. InitializeMagnet is static, so
 * each test calls Deinitialize on an instance both before and after it runs. Because the fetches
 * finish asynchronously, assertions either poll through eventually or settle the host first.
 */
package org.calranor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

/** Cross-promotion against a local HTTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class MagnetManagerTest
{
    /**
     * Request path to response body. Paths missing from this map get a 404.
     */
    private final Map<String, String> m_pages = new ConcurrentHashMap<String, String>();
    /**
     * Number of requests per path. Both maps are concurrent because the server's handler thread
     * writes to them while the test thread reads them.
     */
    private final Map<String, Integer> m_requests = new ConcurrentHashMap<String, Integer>();
    private HttpServer m_server;
    private MagnetManager m_magnet;

    @Before
    public void setUp() throws Exception
    {
        // Port 0 makes the system pick a free port, and url reads that port back.
        m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        m_server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            m_requests.merge(path, 1, Integer::sum);
            byte[] body = m_pages.getOrDefault(path, "").getBytes("UTF-8");
            // A length of -1 tells HttpServer to send no response body, which covers an empty body
            // or an unknown path.
            exchange.sendResponseHeaders(m_pages.containsKey(path) ? 200 : 404, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        m_server.start();
        GameActivityTest.launchGame();
        m_magnet = new MagnetManager();
        // Clearing any magnet state an earlier test left behind lets InitializeMagnet start fresh
        // here.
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
        // Each pass settles the host once, and the loop stops early once the condition holds. The
        // result is checked one last time, so a success on the final pass still counts.
        for (int i = 0; i < 25 && !condition.getAsBoolean(); i++)
            Host.settle();
        return condition.getAsBoolean();
    }

    @Test
    public void anEmptyUrlLeavesItsComponentOff() throws Exception
    {
        m_pages.put("/badge", "3");
        // Only the third URL is given, and the first two are empty.
        MagnetManager.InitializeMagnet("", "", url("/badge"));

        assertTrue(eventually(() -> m_requests.containsKey("/badge")));
        // One more settle gives any late request to the other components a chance to appear before
        // the count is checked.
        Host.settle();
        assertFalse(m_magnet.IsNewsAvailable());
        // Exactly one path was requested, so the components with empty URLs never fetched
        // anything.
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
        // While the magnet is already initialised, the second URL is never requested, so its count
        // stays absent.
        assertEquals(null, m_requests.get("/other"));

        m_magnet.Deinitialize();
        MagnetManager.InitializeMagnet(url("/other"), "", "");
        assertTrue(eventually(() -> m_requests.containsKey("/other")));
    }
}
