/*
 * Stand-in for the cross-promotion library of the game's maker (not in this repository and not
 * to be had): only what MagnetManager calls. Each enabled component fetches its URL over HTTP on
 * a background thread at its update interval; the dialogs show the fetched pages and the info
 * badge shows the fetched text over the game's screen.
 */
package com.calranor.crosspromotion;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CrossPromotionWrapper
{
    /** One fetched page: its URL, how often it is fetched, and what it last answered. */
    static class Component
    {
        volatile String url = "";
        long intervalMs = 0;
        volatile String content = null;

        void fetch()
        {
            try
            {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int read; (read = in.read(buffer)) > 0;)
                        body.write(buffer, 0, read);
                    in.close();
                    content = body.size() > 0 ? body.toString("UTF-8") : null;
                }
                connection.disconnect();
            }
            catch (Exception e)
            {
                // The page stays as last fetched until the next update.
            }
        }
    }

    static final Component s_news = new Component();
    static final Component s_urgent = new Component();
    static final Component s_infoBadge = new Component();

    private static CrossPromotionWrapper s_instance = null;
    private static Activity s_activity = null;
    private static ScheduledExecutorService s_updates = null;
    private static int[] s_badgeParameters = { 0, 0, 0, 0, 0 };
    private static TextView s_badge = null;

    public static CrossPromotionWrapper getInstance()
    {
        if (s_instance == null)
            s_instance = new CrossPromotionWrapper();
        return s_instance;
    }

    public static void setCurrentActivity(Activity activity)
    {
        if (activity != s_activity)
            s_badge = null;
        s_activity = activity;
    }

    /** Forgets what earlier components fetched. */
    public void init()
    {
        if (s_updates != null)
            s_updates.shutdownNow();
        s_updates = null;
        s_news.content = s_urgent.content = s_infoBadge.content = null;
    }

    public static void setURL(String newsUrl, String urgentUrl, String urgentUrl2, String infoBadgeUrl, String infoBadgeUrl2)
    {
        s_news.url = newsUrl;
        s_urgent.url = urgentUrl;
        s_infoBadge.url = infoBadgeUrl;
    }

    public static void setUpdateTimeInterval(long newsMs, long urgentMs, long infoBadgeMs)
    {
        s_news.intervalMs = newsMs;
        s_urgent.intervalMs = urgentMs;
        s_infoBadge.intervalMs = infoBadgeMs;
    }

    public static void startComponents(boolean urgent, boolean news, boolean infoBadge)
    {
        if (s_updates != null)
            s_updates.shutdownNow();
        s_updates = Executors.newSingleThreadScheduledExecutor();
        Component[] components = { s_urgent, s_news, s_infoBadge };
        boolean[] enabled = { urgent, news, infoBadge };
        for (int i = 0; i < components.length; i++)
        {
            final Component component = components[i];
            if (enabled[i])
                s_updates.scheduleWithFixedDelay(new Runnable() {
                    public void run()
                    {
                        component.fetch();
                    }
                }, 0, Math.max(component.intervalMs, 1000), TimeUnit.MILLISECONDS);
        }
    }

    /** Where the badge stands: corner (1 top left, 2 top right, 3 bottom left, 4 bottom right), x and y margins, width and height (0 fits the text). */
    public static void setInfoBadgeParameters(int corner, int marginX, int marginY, int width, int height)
    {
        s_badgeParameters = new int[] { corner, marginX, marginY, width, height };
    }

    private static void showPage(final Component component)
    {
        final String page = component.content;
        if (page == null || s_activity == null)
            return;
        s_activity.runOnUiThread(new Runnable() {
            public void run()
            {
                WebView view = new WebView(s_activity);
                view.loadDataWithBaseURL(component.url, page, "text/html", "UTF-8", null);
                Dialog dialog = new Dialog(s_activity);
                dialog.setContentView(view);
                dialog.show();
            }
        });
    }

    public static void showWebNewsDialog()
    {
        WebNews.getInstance().m_shownNews = s_news.content;
        showPage(s_news);
    }

    public static void showUrgentNewsDialog()
    {
        showPage(s_urgent);
    }

    public static void showInfoBadge()
    {
        final String text = s_infoBadge.content;
        if (text == null || s_activity == null)
            return;
        s_activity.runOnUiThread(new Runnable() {
            public void run()
            {
                if (s_badge == null)
                {
                    int[] p = s_badgeParameters;
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(p[3] > 0 ? p[3] : ViewGroup.LayoutParams.WRAP_CONTENT,
                            p[4] > 0 ? p[4] : ViewGroup.LayoutParams.WRAP_CONTENT,
                            (p[0] == 2 || p[0] == 4 ? Gravity.RIGHT : Gravity.LEFT) | (p[0] >= 3 ? Gravity.BOTTOM : Gravity.TOP));
                    params.setMargins(p[1], p[2], p[1], p[2]);
                    s_badge = new TextView(s_activity);
                    s_badge.setBackgroundColor(0xFFD32F2F);
                    s_badge.setTextColor(0xFFFFFFFF);
                    s_activity.addContentView(s_badge, params);
                }
                s_badge.setText(text.trim());
                s_badge.setVisibility(View.VISIBLE);
                s_badge.bringToFront();
            }
        });
    }

    public static void hideInfoBadge()
    {
        if (s_activity == null)
            return;
        s_activity.runOnUiThread(new Runnable() {
            public void run()
            {
                if (s_badge != null)
                    s_badge.setVisibility(View.GONE);
            }
        });
    }
}
