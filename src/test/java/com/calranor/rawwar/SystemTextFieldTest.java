/*
 * Drives native text fields the engine creates through the static SystemTextField calls, then
 * checks them on the activity's layout. Each call takes the handler number that addTextField
 * returned. The tests check where the EditText is placed and how big it is, its text and its
 * character limit, and what it reports back to the engine while the user types. The last test
 * checks that a field added and then moved from another thread ends at the moved position.
 */
package com.calranor.rawwar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.RelativeLayout;

import engine.Engine;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemTextFieldTest
{
    /**
     * The launched game activity, whose mlayout holds the text fields.
     */
    private GameActivity m_activity;

    @Before
    public void setUp() throws Exception
    {
        // Engine.reset runs after the launch, so calls made while the game starts up are not
        // counted in any test.
        m_activity = GameActivityTest.launchGame();
        Engine.reset();
    }

    private EditText lastField()
    {
        // This relies on addTextField appending its EditText as the last child of mlayout, so it
        // must be read right after the field is added.
        return (EditText) m_activity.mlayout.getChildAt(m_activity.mlayout.getChildCount() - 1);
    }

    @Test
    public void aFieldIsPlacedSizedFilledLimitedAndRemoved()
    {
        int handler = SystemTextField.addTextField(10, 20, 200, 40, true, false);
        EditText field = lastField();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) field.getLayoutParams();
        assertEquals(10, params.leftMargin);
        // addTextField does not use the requested y as the top margin: y 20 with height 40 gives a
        // top margin of 15. changeTextPosition below sets y 50 as a top margin of exactly 50.
        assertEquals(15, params.topMargin);
        assertEquals(200, params.width);

        SystemTextField.setText(handler, "Hero");
        assertEquals("Hero", field.getText().toString());
        SystemTextField.changeTextPosition(handler, 30, 50);
        assertEquals(50, ((RelativeLayout.LayoutParams) field.getLayoutParams()).topMargin);
        SystemTextField.changeTextBounds(handler, 1, 2, 300, 60);
        params = (RelativeLayout.LayoutParams) field.getLayoutParams();
        assertEquals(1, params.leftMargin);
        assertEquals(300, params.width);
        assertEquals(60, params.height);

        // The limit also applies to text set from code: with a limit of 3, "Hero"-style input
        // "Heroes" is cut to its first three characters, "Her".
        SystemTextField.setMaxCharacters(handler, 3);
        SystemTextField.setText(handler, "Heroes");
        assertEquals("Her", field.getText().toString());

        SystemTextField.removeTextField(handler);
        assertEquals(-1, m_activity.mlayout.indexOfChild(field));
    }

    @Test
    public void typingReportsChangesAndReturnFinishesTheField()
    {
        int handler = SystemTextField.addTextField(0, 0, 100, 20, true, true);
        EditText field = lastField();

        field.append("H");
        field.append("i");
        // Each append sends one change call, so index 1 is the second call. It carries the whole
        // text, "Hi", as JSON with the handler.
        assertEquals("engine <- SystemTextField.textFieldChange({\"handler\":" + handler + ",\"text\":\"Hi\"})",
                Engine.heardCalls("SystemTextField.textFieldChange").get(1));
        // With the done flag passed to addTextField, a newline finishes the field: the newline is
        // not kept, and one done call reports the text.
        field.append("\n");

        assertEquals("Hi", field.getText().toString());
        List<String> done = Engine.heardCalls("SystemTextField.textFieldDone");
        assertEquals(List.of("engine <- SystemTextField.textFieldDone({\"handler\":" + handler + ",\"text\":\"Hi\"})"), done);

        // Engine.calls holds only one entry after this reset. That shows clearing the text sends a
        // change call with an empty text and does not send another done call.
        Engine.reset();
        field.setText("");
        assertEquals(List.of("engine <- SystemTextField.textFieldChange({\"handler\":" + handler + ",\"text\":\"\"})"), Engine.calls);
    }

    @Test
    public void aFieldMovedByTheGameThreadRightAfterItIsAddedMoves() throws Exception
    {
        Thread game = new Thread(new Runnable() {
            public void run()
            {
                // The add and the move both run off the main thread, one right after the other,
                // before the main looper has run anything they queued.
                SystemTextField.changeTextPosition(SystemTextField.addTextField(10, 20, 200, 40, true, false), 30, 50);
            }
        });
        game.start();
        game.join();
        // Idling runs the queued main-thread work in order. The move must reach the field the add
        // created and not be lost.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50, ((RelativeLayout.LayoutParams) lastField().getLayoutParams()).topMargin);
    }
}
