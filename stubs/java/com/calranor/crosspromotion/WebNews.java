/*
 * Stand-in for the cross-promotion library of the game's maker (not in this repository and not
 * to be had): the news component's state, as CrossPromotionWrapper fetches it.
 */
package com.calranor.crosspromotion;

public class WebNews
{
    private static WebNews s_instance = null;
    /** The news page as it was when last shown. */
    String m_shownNews = null;

    public static WebNews getInstance()
    {
        if (s_instance == null)
            s_instance = new WebNews();
        return s_instance;
    }

    /** The news URL answered with content. */
    public boolean isNewsAvailable()
    {
        return CrossPromotionWrapper.s_news.content != null;
    }

    /** The news differ from what was last shown. */
    public boolean hasNewWebNews()
    {
        String news = CrossPromotionWrapper.s_news.content;
        return news != null && !news.equals(m_shownNews);
    }
}
