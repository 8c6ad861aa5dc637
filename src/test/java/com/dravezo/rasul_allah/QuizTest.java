/*
 * Robolectric tests of the random quiz. setUp opens it from the main screen's random-ask button
 * and presses start. Each test answers through choice(), which finds the right or a wrong button
 * by looking up the shown question in the question_about_mohamed array. The tests check the round
 * sum in show_count_level, the banked degree saved as count_degree, the after-answer and end
 * dialogs, and the two help buttons. Every click is followed by idle() so posted work and dialogs
 * settle before the next lookup.
 */
package com.dravezo.rasul_allah;

import static com.dravezo.rasul_allah.LevelTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import androidx.cardview.widget.CardView;
import com.dravezo.rasul_allah.Dialog.*;
import java.util.Arrays;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The random quiz. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    /**
     * The four answer buttons, searched in this order.
     */
    static final int[] CHOICES = {R.id.btn_show_answer_one, R.id.btn_show_answer_two, R.id.btn_show_answer_three, R.id.btn_show_answer_four};
    List<String> qa;
    Activity q;

    @Before
    public void setUp() throws Exception {
        reset();
        qa = Arrays.asList(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.question_about_mohamed));
        q = open(R.id.btn_ask_random).get();
        frag(q, DialogStartPlay.class).requireView().findViewById(R.id.btn_start_play).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    String question() {
        return text(q.findViewById(R.id.text_show_question));
    }

    Button choice(boolean right) {
        for (int id : CHOICES) {
            Button b = q.findViewById(id);
            // The array is read as groups of six, with the question first and its right answer
            // five places later, so a question at index 0 has its answer at index 5. With right
            // false, the first visible button whose text differs is returned.
            if (b.getVisibility() == View.VISIBLE && text(b).equals(qa.get(qa.indexOf(question()) + 5)) == right) return b;
        }
        // Null when no visible button matches.
        return null;
    }

    void answer(boolean right) {
        choice(right).performClick();
        idle();
    }

    /** The after-answer dialog's continue (next / play again) or close (withdraw / exit) button. */
    void after(boolean next) {
        frag(q, DialogAfterClickAnswer.class).requireView().findViewById(next ? R.id.show_bottom_btn_continue : R.id.show_bottom_btn_close).performClick();
        idle();
    }

    String dialogText(int id) {
        return text(frag(q, DialogAfterClickAnswer.class).requireView().findViewById(id));
    }

    String round() {
        return text(q.findViewById(R.id.show_count_level));
    }

    static float saved() {
        return prefs().getFloat("count_degree", -1);
    }

    boolean flashes(int color) throws InterruptedException {
        CardView c = q.findViewById(R.id.my_card_view);
        // Polls up to 100 times, sleeping 5 ms and idling between checks, because the card's
        // colour does not change at the moment of the click.
        for (int i = 0; i < 100; i++, idle())
            if (c.getCardBackgroundColor().getDefaultColor() == color) return true;
            else Thread.sleep(5);
        return false;
    }

    int helps() {
        // Adds the two help buttons' visibility codes; 0 means both are VISIBLE, and two INVISIBLE
        // buttons give 8.
        return q.findViewById(R.id.btn_delete_tow_answer).getVisibility() + q.findViewById(R.id.btn_swap_question).getVisibility();
    }

    @Test
    public void quizRound() throws Exception {
        assertTrue(qa.indexOf(question()) % 6 == 0);
        assertTrue(choice(true).isEnabled());
        answer(true);
        assertTrue(flashes(Color.GREEN));
        // One right answer makes the round sum 1 and moves the shown degree from 100 to 101.
        assertEquals("1", round());
        assertEquals("101", text(q.findViewById(R.id.show_count_degree)));
        assertEquals("إنسحاب", dialogText(R.id.show_bottom_btn_close));
        after(true);
        assertTrue(choice(false).isEnabled());
        String right = choice(true).getText().toString();
        answer(false);
        assertTrue(flashes(Color.RED));
        assertTrue(dialogText(R.id.show_bottom_text_show_ok_or_error_answer).contains(right));
        assertEquals("خروج", dialogText(R.id.show_bottom_btn_close));
        // A wrong answer banks half the round sum: 100 + 1 / 2 = 100.5.
        assertEquals(100.5f, saved(), 0);
        after(false);
        run(200);
        assertTrue(q.isFinishing());
    }

    @Test
    public void aRestoreRebuildsTheAfterAnswerDialog() throws Exception {
        answer(true);
        String message = dialogText(R.id.show_bottom_text_show_ok_or_error_answer);
        q = recreate(q);
        assertEquals(message, dialogText(R.id.show_bottom_text_show_ok_or_error_answer));
        assertEquals("إنسحاب", dialogText(R.id.show_bottom_btn_close));
    }

    @Test
    public void streakHalfBankingAndWithdraw() throws Exception {
        // Each right answer adds 0.5 more than the last: 1, then 1 + 1.5 = 2.5, then 2.5 + 2 =
        // 4.5.
        for (String sum : new String[] {"1", "2.5", "4.5"}) {
            answer(true);
            assertEquals(sum, round());
            after(true);
        }
        answer(false);
        // The miss banks half of 4.5: 100 + 2.25 = 102.25, and the round sum restarts at 0.
        assertEquals(102.25f, saved(), 0);
        assertEquals("0", round());
        // The label shows 102.2 while the saved value is 102.25.
        assertEquals("102.2", text(q.findViewById(R.id.show_count_degree)));
        after(true);
        answer(true);
        assertEquals("1", round());
        after(false);
        // Withdrawing banks the whole round sum, 102.25 + 1 = 103.25, and a new round again starts
        // from 1.
        assertEquals(103.25f, saved(), 0);
        assertEquals("0", round());
        answer(true);
        assertEquals("1", round());
    }

    @Test
    public void helpsComeBackAfterWrongAnswerOrNewRound() throws Exception {
        q.findViewById(R.id.btn_delete_tow_answer).performClick();
        int shown = 0;
        for (int id : CHOICES) if (q.findViewById(id).getVisibility() == View.VISIBLE) shown++;
        // Deleting two answers leaves two visible, and the right one is still among them.
        assertEquals(2, shown);
        assertNotNull(choice(true));
        String before = question();
        q.findViewById(R.id.btn_swap_question).performClick();
        assertNotEquals(before, question());
        // Once used, both helps stay hidden.
        assertEquals(2 * View.INVISIBLE, helps());
        answer(true);
        after(true);
        // A right answer followed by continue does not bring the helps back.
        assertEquals(2 * View.INVISIBLE, helps());
        answer(false);
        after(true);
        // A wrong answer followed by play again brings both back.
        assertEquals(View.VISIBLE, helps());
        q.findViewById(R.id.btn_swap_question).performClick();
        answer(true);
        after(false);
        // Withdrawing after using a help also brings both back.
        assertEquals(View.VISIBLE, helps());
    }

    @Test
    public void pastHundredBanksAllAndEnds() throws Exception {
        // A spinning question pick never returns: the watchdog ends the spin and marks the test failed.
        boolean[] spun = {false};
        Thread dog = new Thread(() -> {
            try {
                Thread.sleep(120000);
                spun[0] = true;
                ((List<?>) ReflectionHelpers.getField(q, "arrayRandom")).clear();
            } catch (InterruptedException e) {
            }
        });
        dog.start();
        float total = 100;
        // Plays two full runs, ending the first with play again and the second with close.
        for (int button : new int[] {R.id.btn_try_play, R.id.btn_close}) {
            for (int i = 0; i < 18; i++) {
                answer(true);
                after(true);
            }
            // The 19th right answer takes the sum past 100: 1 + 1.5 + … + 10 = 104.5. The end
            // dialog replaces the after-answer one, and the whole sum is banked each run.
            answer(true);
            assertNull(frag(q, DialogAfterClickAnswer.class));
            assertEquals(total += 104.5f, saved(), 0);
            frag(q, DialogEndQuestion.class).requireView().findViewById(button).performClick();
            idle();
        }
        // Stops the watchdog; spun stays false unless it had already cleared the list.
        dog.interrupt();
        assertFalse(spun[0]);
        run(200);
        assertTrue(q.isFinishing());
    }
}
