/*
 * Checks the quiz's top-up dialog. setUp resets state, opens the random-question quiz, taps the
 * points box to show FragmentPlusDegree and picks btn_mohamed. The reset leaves 100 points, and
 * each press on btn_press_mohamed adds 3 to the saved total and the displayed counts. Press and
 * dismiss then stay locked until a countdown of under 2.6 s ends. Recreating the activity closes
 * the restored dialogs.
 */
package com.dravezo.rasul_allah;

import static com.dravezo.rasul_allah.LevelTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import com.dravezo.rasul_allah.Dialog.*;
import java.util.concurrent.TimeUnit;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The top-up dialog, opened from the quiz's points box. */
@RunWith(RobolectricTestRunner.class)
public class TopUpTest {
    Activity q;
    View d;

    @Before
    public void setUp() throws Exception {
        reset();
        q = open(R.id.btn_ask_random).get();
        q.findViewById(R.id.lay_degree).performClick();
        // Runs the pending dialog transaction so its view exists before it is read.
        QuizTest.idle();
        d = frag(q, FragmentPlusDegree.class).requireView();
        d.findViewById(R.id.btn_mohamed).performClick();
    }

    /**
     * After one press, the saved total must equal total and the dialog must show earned as the
     * points gained here.
     */
    void press(float total, String earned) {
        d.findViewById(R.id.btn_press_mohamed).performClick();
        assertEquals(total, QuizTest.saved(), 0);
        assertEquals(earned, text(d.findViewById(R.id.text_show_count_degree)));
    }

    @Test
    public void topUp() throws Exception {
        assertTrue(text(d.findViewById(R.id.text_show_text)).contains(" 100 "));
        // Picking btn_mohamed hides the choice group and shows the top-up group.
        assertEquals(View.GONE, d.findViewById(R.id.group_show_select).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.group_mohamed).getVisibility());
        // 100 + 3 = 103, shown in the quiz's box and, with a plus sign, in the dialog.
        press(103, "3");
        assertEquals("103", text(q.findViewById(R.id.show_count_degree)));
        assertEquals("103+", text(d.findViewById(R.id.text_show_count_degree_have)));
        // 2.6 s outlasts the countdown, so back returns to the choices with the press button
        // invisible.
        ShadowLooper.idleMainLooper(2600, TimeUnit.MILLISECONDS);
        d.findViewById(R.id.btn_back).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.group_show_select).getVisibility());
        assertEquals(View.INVISIBLE, d.findViewById(R.id.btn_press_mohamed).getVisibility());
        d.findViewById(R.id.btn_dismiss).performClick();
        QuizTest.idle();
        assertNull(frag(q, FragmentPlusDegree.class));
    }

    /** The restored top-up and start dialogs have no listener and close; the new start dialog works. */
    @Test
    public void aRestoreClosesTheDialogsItCannotReconnect() throws Exception {
        // After recreation the top-up dialog is gone; the start dialog still closes when pressed
        // and a question appears.
        q = recreate(q);
        assertNull(frag(q, FragmentPlusDegree.class));
        frag(q, DialogStartPlay.class).requireView().findViewById(R.id.btn_start_play).performClick();
        QuizTest.idle();
        assertNull(frag(q, DialogStartPlay.class));
        assertFalse(text(q.findViewById(R.id.text_show_question)).isEmpty());
    }

    @Test
    public void pressWaitsForTheCountdown() {
        press(103, "3");
        View p = d.findViewById(R.id.btn_press_mohamed);
        // At 2500 ms the button is still off and dismiss hidden; 100 ms more (2600 ms) ends the
        // countdown.
        for (int ms : new int[] {2500, 100}) {
            assertFalse(p.isEnabled());
            assertEquals(View.INVISIBLE, d.findViewById(R.id.btn_dismiss).getVisibility());
            ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        }
        assertTrue(p.isEnabled());
        assertEquals(View.VISIBLE, d.findViewById(R.id.btn_dismiss).getVisibility());
        // A second press adds 3 more: 106 total, 6 earned.
        press(106, "6");
    }
}
