/*
 * Exercises FacebookManager's static entry points against Session and AppEventsLogger as this test
 * sets them up, reading replies as recorded facebookResponse engine calls. setUp clears the active
 * session, gives Session the ACCOUNT JSON, launches the game and only then resets the engine, so
 * calls made during launch are not counted. Dialog buttons are pressed by searching the dialog's
 * views for one whose text equals the label and clicking it. Most tests call LogIn first, since
 * the session holds the token and graph data the replies echo.
 */
package com.calranor.rawwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.facebook.Session;

import engine.Engine;
import engine.Host;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FacebookManagerTest
{
    /**
     * Account data handed to Session: the token, the user and the likes and friends lists that the
     * graph replies below echo back.
     */
    private static final String ACCOUNT = "{\"token\":\"tok-ann\",\"me\":{\"id\":\"100\",\"name\":\"Ann\"},"
            + "\"likes\":[{\"name\":\"Heroes fans\"}],\"friends\":[{\"name\":\"Bob\",\"installed\":true}]}";
    /**
     * Feed with all five keys; the first PublishFeed call passes only name and must open no
     * dialog.
     */
    private static final String FEED = "{\"name\":\"n\",\"caption\":\"c\",\"description\":\"d\",\"picture\":\"p\",\"link\":\"l\"}";

    @Before
    public void setUp() throws Exception
    {
        Session.setActiveSession(null);
        Session.setStandInAccount(ACCOUNT);
        GameActivityTest.launchGame();
        Engine.reset();
    }

    private List<String> responses(String method) throws Exception
    {
        // Settles the host first so queued replies are recorded, then returns every call starting
        // with the method prefix, in order.
        Host.settle();
        return Engine.heardCalls("FacebookManager.facebookResponse(" + method);
    }

    private void press(Dialog dialog, String text)
    {
        View button = find(dialog.getWindow().getDecorView(), text);
        button.performClick();
    }

    /**
     * Depth-first search of the view tree for the first TextView whose text equals the label;
     * returns null when nothing matches.
     */
    private View find(View view, String text)
    {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        // The instanceof check in the condition guards the cast: a view that is not a group runs
        // no iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void logInOpensTheSessionWithTheAccountsToken() throws Exception
    {
        FacebookManager.LogIn(true);

        // The open reply carries the account's token, tok-ann, as its argument.
        assertEquals(List.of("engine <- FacebookManager.facebookResponse(FBSessionStateOpen, tok-ann)"), responses("FBSessionStateOpen"));
        assertEquals(1, FacebookManager.isLoggedIn());

        FacebookManager.LogOut();
        assertEquals(0, FacebookManager.isLoggedIn());
        assertEquals(1, responses("FBSessionStateClosed").size());
    }

    @Test
    public void withoutAnAccountNoSessionOpens() throws Exception
    {
        // With no account, LogIn must report a closed session and never an open one.
        Session.setStandInAccount(null);
        FacebookManager.LogIn(true);

        assertTrue(responses("FBSessionStateOpen").isEmpty());
        assertEquals(1, responses("FBSessionStateClosed").size());
        assertEquals(0, FacebookManager.isLoggedIn());
    }

    @Test
    public void userInfoLikesAndFriendsComeFromTheGraph() throws Exception
    {
        FacebookManager.LogIn(true);
        FacebookManager.RequestUserInfo();
        FacebookManager.RequestLikes();
        FacebookManager.RequestFriends();

        // Replies can come in any order, so each request gets its own wait before the exact lists
        // are compared.
        assertTrue(Host.waitFor("FacebookManager.facebookResponse(FBRequestFriends", 5000));
        Host.waitFor("FacebookManager.facebookResponse(FBUserInfo", 5000);
        Host.waitFor("FacebookManager.facebookResponse(FBRequestLikes", 5000);
        // User info is the graph's me object with the session token added as a third key.
        assertEquals(List.of("engine <- FacebookManager.facebookResponse(FBUserInfo, {\"id\":\"100\",\"name\":\"Ann\",\"token\":\"tok-ann\"})"), responses("FBUserInfo"));
        assertEquals(List.of("engine <- FacebookManager.facebookResponse(FBRequestLikes, {\"data\":[{\"name\":\"Heroes fans\"}]})"), responses("FBRequestLikes"));
        assertEquals(List.of("engine <- FacebookManager.facebookResponse(FBRequestFriends, {\"data\":[{\"name\":\"Bob\",\"installed\":true}]})"), responses("FBRequestFriends"));
    }

    @Test
    public void aFeedWithAMissingKeyOpensNothingAndACancelledOneSaysCancel() throws Exception
    {
        FacebookManager.LogIn(true);
        Dialog before = ShadowDialog.getLatestDialog();
        FacebookManager.PublishFeed("{\"name\":\"n\"}");
        // A feed missing keys shows no dialog, so the latest dialog is still the one from before
        // the call.
        assertEquals(before, ShadowDialog.getLatestDialog());

        FacebookManager.PublishFeed(FEED);
        press(ShadowDialog.getLatestDialog(), "Cancel");
        assertEquals(List.of("engine <- FacebookManager.facebookResponse(FBPublishFeed, Cancel)"), responses("FBPublishFeed"));

        FacebookManager.PublishFeed(FEED);
        press(ShadowDialog.getLatestDialog(), "Share");
        // Index 1 because the first reply in the list is the earlier Cancel.
        assertEquals("engine <- FacebookManager.facebookResponse(FBPublishFeed, Ok)", responses("FBPublishFeed").get(1));
    }

    @Test
    public void aCancelledInviteSaysCancelled() throws Exception
    {
        FacebookManager.LogIn(true);
        FacebookManager.OpenInviteDialog("Join me", "Come and play");
        press(ShadowDialog.getLatestDialog(), "Cancel");

        assertEquals(List.of("engine <- FacebookManager.facebookResponse(FBInviteFriends, Cancelled)"), responses("FBInviteFriends"));
    }

    @Test
    public void closingTheLikePageIsReported() throws Exception
    {
        // The like page is opened without logging in; its negative button closes it and reports
        // Close.
        FacebookManager.OpenLikePage("https://example.invalid/page");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        assertEquals(List.of("engine <- FacebookManager.facebookResponse(FBLikePage, Close)"), responses("FBLikePage"));
    }

    @Test
    public void aPaymentIsLoggedAndAnUnknownCurrencyIsNot() throws Exception
    {
        // s_purchases can hold entries from earlier tests, so only growth from this count is
        // checked.
        int logged = AppEventsLogger.s_purchases.size();
        FacebookManager.PaymentEvent(0.99f, "USD");
        // An unrecognised currency code such as XXXX adds no entry.
        FacebookManager.PaymentEvent(1.0f, "XXXX");

        assertEquals(logged + 1, AppEventsLogger.s_purchases.size());
        // 0.99f widened to double prints as 0.9900000095367432, so the amount is logged after
        // converting from float.
        assertEquals("0.9900000095367432 USD", AppEventsLogger.s_purchases.get(logged));
    }
}
