/*
 * Tests the level grid and a level's play under Robolectric. setUp resets static state, and open
 * and level click through the main screen and the grid, building each started activity with
 * Host.start. type and tap press letter buttons with touch events dispatched to the decor view,
 * and MainScreenTest reuses tap and recreate. The assertions read the my_app preferences for
 * stored progress: sum, the per-question flags named N_level_Q_question, and the balance
 * count_degree.
 */
package com.dravezo.rasul_allah;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;
import androidx.fragment.app.*;
import androidx.recyclerview.widget.RecyclerView;
import com.dravezo.rasul_allah.Activity.MainActivity;
import com.dravezo.rasul_allah.Dialog.FragmentPlusDegree;
import com.dravezo.rasul_allah.Encapsolation.LevelQuestion;
import com.dravezo.rasul_allah.MyClasses.OperatorWithMyAppAd;
import java.util.*;
import java.util.concurrent.TimeUnit;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** The level grid and level play. */
@RunWith(RobolectricTestRunner.class)
public class LevelTest {
    /**
     * Read as question/answer pairs with six strings per level: lv[0], lv[2] and lv[4] are the
     * questions of level 0, and the odd index after each is its answer. A question holds "..."
     * where its answer goes.
     */
    String[] lv;

    @Before
    public void setUp() throws Exception {
        reset();
        lv = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.level_ask_about_mohamed);
    }

    static void reset() throws Exception {
        Host.knowSounds();
        MainActivity.Companion.setToast(null);
        // Clears the ad class's static instance field by reflection, so a test does not start with
        // an object left over from an earlier one.
        ReflectionHelpers.setStaticField(OperatorWithMyAppAd.class, "instance", null);
    }

    static SharedPreferences prefs() {
        // Mode 0 is private mode; this is the file the tests read progress and balance from.
        return RuntimeEnvironment.getApplication().getSharedPreferences("my_app", 0);
    }

    /**
     * Each 50 ms step sleeps for real, for code that waits on wall time, then idles the looper by
     * 50 ms for posted work. ms is rounded up to a multiple of 50: run(120) takes the steps at 0,
     * 50 and 100, so 150 ms in all.
     */
    static void run(int ms) throws InterruptedException {
        for (int i = 0; i < ms; i += 50) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Clicks a main-screen button once it has appeared and starts the activity it sends. */
    static <T extends Activity> ActivityController<T> open(int button) throws Exception {
        Activity main = Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        View b = main.findViewById(button);
        // Polls for the button's listener for up to 40 rounds of run(50), two seconds. If none is
        // set by then the click still happens, the next line gets no intent, and Host.start fails
        // on it.
        for (int i = 0; i < 40 && !b.hasOnClickListeners(); i++) run(50);
        b.performClick();
        return Host.start(shadowOf(main).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> controller(T a) {
        // Robolectric's activity shadow keeps the controller that built the activity in a private
        // field named controller. Reading it lets the helpers drive the lifecycle of activities
        // started through Host.start.
        return (ActivityController<T>) ReflectionHelpers.getField(shadowOf(a), "controller");
    }

    /** A restore: the activity and its fragments are rebuilt from the saved state. */
    static <T extends Activity> T recreate(T a) {
        // recreate saves state, destroys the activity and builds a new instance. The new instance
        // is returned, and callers must switch to it.
        return controller(a).recreate().get();
    }

    static <T extends Fragment> T frag(Activity a, Class<T> type) {
        // Returns the last matching fragment in the manager's list, or null when none matches.
        // Unlike MainScreenTest.shown, it does not idle the looper first, so transactions not yet
        // executed are not seen.
        T found = null;
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) found = type.cast(f);
        return found;
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** MainActivity.showToast puts its text in its own view. */
    static String toast() {
        View v = ShadowToast.getLatestToast().getView();
        // A toast with a custom view carries its text in text_show_message. A plain toast has no
        // view, so its text is read from the shadow instead.
        return v != null ? text(v.findViewById(R.id.text_show_message)) : ShadowToast.getTextOfLatestToast();
    }

    static RecyclerView.ViewHolder tile(Activity grid, int p) throws Exception {
        RecyclerView rv = grid.findViewById(R.id.recycler_view_level);
        // Only rows near the visible area have bound holders, so the position is scrolled into
        // view and run(100) lets layout finish before the holder is looked up.
        rv.scrollToPosition(p);
        run(100);
        return rv.findViewHolderForAdapterPosition(p);
    }

    /** The tile's icon: lock, open, or 0 for a passed level. */
    static int icon(RecyclerView.ViewHolder h) {
        ImageView b = h.itemView.findViewById(R.id.image_btn_show_lock_or_open);
        // An icon that is invisible or gone stands for a passed level and gives 0. Otherwise the
        // shadow reports the resource the drawable was created from, which the tests compare with
        // ic_lock and ic_open.
        return b.getVisibility() != View.VISIBLE ? 0 : shadowOf(b.getDrawable()).getCreatedFromResId();
    }

    /** Opens level n (n < 10) from its grid tile; its letters take run(1500) to show. */
    static Activity level(Activity grid, int n) throws Exception {
        tile(grid, n).itemView.performClick();
        return Host.start(shadowOf(grid).getNextStartedActivity()).get();
    }

    static List<Button> letters(Activity a) {
        List<Button> l = new ArrayList<>();
        // Letter buttons sit in rows inside linear_group_all, and each row's children hold one
        // btn_char. They are collected row by row, in screen order.
        ViewGroup g = a.findViewById(R.id.linear_group_all);
        for (int r = 0; r < g.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) g.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) l.add(row.getChildAt(c).findViewById(R.id.btn_char));
        }
        return l;
    }

    /** The visible letters, sorted. */
    static String shown(Activity a) {
        StringBuilder s = new StringBuilder();
        // Hidden buttons are letters already used. Sorting the visible ones turns them into a
        // letter multiset that can be compared without regard to layout order.
        for (Button b : letters(a)) if (b.getVisibility() == View.VISIBLE) s.append(b.getText());
        return sort(s.toString());
    }

    static String sort(String s) {
        char[] c = s.toCharArray();
        Arrays.sort(c);
        // Two strings with the same letters in the same counts sort to equal strings; for example,
        // "bca" and "cab" both give "abc".
        return new String(c);
    }

    /**
     * For each character, the letter list is rebuilt and the first visible, enabled button showing
     * exactly that character is tapped. A character with no such button is skipped without error,
     * so the typed text can come out short.
     */
    static void type(Activity a, String s) {
        for (char ch : s.toCharArray())
            for (Button b : letters(a))
                if (b.getVisibility() == View.VISIBLE && b.isEnabled() && text(b).equals("" + ch)) {
                    tap(a, b);
                    // Stops after one button, so each character uses one letter even when
                    // duplicates are showing.
                    break;
                }
    }

    /** A finger's tap at the view's centre on screen. */
    static void tap(Activity a, View v) {
        int[] xy = new int[2];
        // The position is taken in window coordinates, so the touch lands on the view's centre
        // even after its parent has scrolled, as MainScreenTest needs for the about button.
        v.getLocationInWindow(xy);
        long t = SystemClock.uptimeMillis();
        // DOWN and UP share one timestamp, so the press has no duration before it is released.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, xy[0] + v.getWidth() / 2f, xy[1] + v.getHeight() / 2f, 0));
        // Runs the work the click posted before the caller checks anything.
        ShadowLooper.idleMainLooper();
    }

    String row(Activity a, int i) {
        return text(((ViewGroup) a.findViewById(R.id.group_text_question)).getChildAt(i).findViewById(R.id.text_show_question_view));
    }

    @Test
    public void gridOpensLevelAndShowsNextAfterSolving() throws Exception {
        // With nothing passed, level 0 starts open and level 1 starts locked.
        ActivityController<Activity> grid = open(R.id.btn_level);
        Activity g = grid.get();
        assertEquals(R.drawable.ic_open, icon(tile(g, 0)));
        assertEquals(R.drawable.ic_lock, icon(tile(g, 1)));
        Activity a = level(g, 0);
        // The grid is paused while the level runs on top of it. Resuming it at the end is what
        // makes the new tile states appear below.
        grid.pause();
        run(1500);
        // i takes the values 1, 3 and 5, the answers of level 0's three questions, each typed and
        // confirmed in order.
        for (int i = 1; i < 6; i += 2) {
            type(a, lv[i]);
            a.findViewById(R.id.btn_ok_input).performClick();
        }
        // Solving all three questions raises the passed-level count sum from 0 to 1.
        assertEquals(1, prefs().getInt("sum", 0));
        // The level finishes a little over a second later and returns RESULT_OK to the grid.
        run(1100);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The private sound field is read before destroy, so the player it held can be checked
        // afterwards to have reached END.
        android.media.MediaPlayer last = ReflectionHelpers.getField(a, "sound");
        controller(a).pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
        grid.resume();
        assertEquals(0, icon(tile(g, 0)));
        assertEquals(R.drawable.ic_open, icon(tile(g, 1)));
    }

    @Test
    public void tilesByStateAndChallenge() throws Exception {
        // With sum set to 2, tile 1 counts as passed, tile 2 is open and tile 3 is locked.
        prefs().edit().putInt("sum", 2).commit();
        Activity g = open(R.id.btn_level).get();
        assertEquals(12, ((RecyclerView) g.findViewById(R.id.recycler_view_level)).getAdapter().getItemCount());
        assertEquals(0, icon(tile(g, 1)));
        // A passed level still opens. Its intent carries the position and the level's pairs. For
        // position 1, the third pair starts at index 6 × 1 + 2 × 2 = 10, so it is lv[10] and
        // lv[11].
        tile(g, 1).itemView.performClick();
        Intent i = shadowOf(g).getNextStartedActivity();
        assertEquals(1, i.getIntExtra("position", -1));
        List<?> q = (List<?>) i.getSerializableExtra("array_question");
        assertEquals(lv[10], ((LevelQuestion) q.get(2)).getQuestion());
        assertEquals(lv[11], ((LevelQuestion) q.get(2)).getAnswer());
        assertEquals(R.drawable.ic_open, icon(tile(g, 2)));
        RecyclerView.ViewHolder h = tile(g, 3);
        assertEquals(R.drawable.ic_lock, icon(h));
        // A locked tile shows its title in red, and clicking it starts nothing and only shows a
        // toast.
        assertEquals(Color.RED, ((TextView) h.itemView.findViewById(R.id.text_show_level)).getCurrentTextColor());
        h.itemView.performClick();
        assertNull(shadowOf(g).getNextStartedActivity());
        assertTrue(toast().startsWith("المرحلة مغلقة"));
        // Row 10 is the challenge after ten levels; row 11 is level 11.
        tile(g, 10).itemView.performClick();
        // The challenge row starts a view intent for a fixed store page.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.tahadiy", shadowOf(g).getNextStartedActivity().getDataString());
        // Unresolved intents now throw, and no activity handles that page, so the second click
        // lands in the app's fallback plain toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tile(g, 10).itemView.performClick();
        assertEquals("عذا ليس لديك البرنامج المناسب للفتح", ShadowToast.getTextOfLatestToast());
        assertEquals("المرحـلــ11 ــة", text(tile(g, 11).itemView.findViewById(R.id.text_show_level)));
    }

    @Test
    public void levelPlay() throws Exception {
        Activity a = level(open(R.id.btn_level).get(), 0);
        run(1500);
        View q = ((ViewGroup) a.findViewById(R.id.group_text_question)).getChildAt(0);
        assertEquals(lv[0], row(a, 0));
        // The first row's length label states how many letters the answer has.
        assertEquals("أحـ3ـرف", text(q.findViewById(R.id.text_show_question_length_answer_length)));
        // All three answers' letters are offered at once, mixed; sorted, they must match the
        // offered letters exactly.
        String all = sort(lv[1] + lv[3] + lv[5]);
        assertEquals(all, shown(a));
        type(a, lv[1]);
        assertEquals(lv[1], text(a.findViewById(R.id.text_add_char)));
        // Removing drops the last typed letter and shows its button again, so that letter returns
        // to the pool.
        a.findViewById(R.id.btn_remove_char).performClick();
        assertEquals(lv[1].substring(0, 2), text(a.findViewById(R.id.text_add_char)));
        assertEquals(sort(lv[3] + lv[5] + lv[1].charAt(2)), shown(a));
        // A long press clears everything typed; run(500) lets the clearing finish before the
        // check.
        a.findViewById(R.id.btn_remove_char).performLongClick();
        run(500);
        assertEquals("", text(a.findViewById(R.id.text_add_char)));
        assertEquals(all, shown(a));
        type(a, lv[1]);
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_ok_input).getVisibility());
        a.findViewById(R.id.btn_ok_input).performClick();
        // A correct answer writes the question with "..." replaced by the answer into row 2 and
        // marks question 0 of level 0 false, meaning solved.
        assertEquals(lv[0].replace("...", lv[1]), row(a, 2));
        assertFalse(prefs().getBoolean("0_level_0_question", true));
        // Only the letters of the two unsolved answers remain.
        assertEquals(sort(lv[3] + lv[5]), shown(a));
    }

    @Test
    public void wrongAnswerReturnsLetters() throws Exception {
        Activity a = level(open(R.id.btn_level).get(), 0);
        run(1500);
        // Two letters of another answer make a wrong submission for question 0.
        type(a, lv[3].substring(0, 2));
        a.findViewById(R.id.btn_ok_input).performClick();
        // run(500) gives the typed letters time to go back to the pool.
        run(500);
        assertEquals("", text(a.findViewById(R.id.text_add_char)));
        assertEquals(sort(lv[1] + lv[3] + lv[5]), shown(a));
        // The question's flag stays at its default of true, unsolved, and its row still shows the
        // bare question.
        assertTrue(prefs().getBoolean("0_level_1_question", true));
        assertEquals(lv[2], row(a, 1));
        // Every letter button is enabled again after the wrong answer.
        for (Button b : letters(a)) assertTrue(b.isEnabled());
    }

    @Test
    public void helpWithAndWithoutFiftyPoints() throws Exception {
        Activity a = level(open(R.id.btn_level).get(), 0);
        run(1500);
        // One letter is typed first, to show that help discards partial input.
        type(a, lv[3].substring(0, 1));
        // Help solves the first unsolved question, here question 0, for 50 points: the balance
        // goes from 100 to 50, and the stored and shown values agree.
        a.findViewById(R.id.btn_help).performClick();
        assertEquals(50f, prefs().getFloat("count_degree", 0), 0);
        assertEquals("50", text(a.findViewById(R.id.btn_show_degree)));
        assertEquals(lv[0].replace("...", lv[1]), row(a, 2));
        assertFalse(prefs().getBoolean("0_level_0_question", true));
        assertEquals("", text(a.findViewById(R.id.text_add_char)));
        assertEquals(sort(lv[3] + lv[5]), shown(a));
        // A second help solves question 1 and leaves a balance of 0.
        a.findViewById(R.id.btn_help).performClick();
        assertEquals(0f, prefs().getFloat("count_degree", 1), 0);
        // With a balance under 50, help is refused with a toast that mentions 50, and question 2
        // stays unsolved with its letters still shown.
        a.findViewById(R.id.btn_help).performClick();
        assertTrue(toast().contains("50"));
        assertTrue(prefs().getBoolean("0_level_2_question", true));
        assertEquals(sort(lv[5]), shown(a));
    }

    @Test
    public void balanceHintAndFinishedLevel() throws Exception {
        Activity g = open(R.id.btn_level).get();
        Activity a = level(g, 0);
        // The hint about earning points is visible on this first open; on the next open, after
        // points were earned, it is gone.
        assertEquals(View.VISIBLE, a.findViewById(R.id.text_help_plus_degree).getVisibility());
        // The balance button opens FragmentPlusDegree; pressing its two buttons in turn adds 3,
        // taking the balance from 100 to 103, both shown and stored.
        a.findViewById(R.id.btn_show_degree).performClick();
        run(100);
        View d = frag(a, FragmentPlusDegree.class).requireView();
        d.findViewById(R.id.btn_mohamed).performClick();
        d.findViewById(R.id.btn_press_mohamed).performClick();
        assertEquals("103", text(a.findViewById(R.id.btn_show_degree)));
        assertEquals(103f, prefs().getFloat("count_degree", 0), 0);
        a = level(g, 0);
        assertEquals(View.GONE, a.findViewById(R.id.text_help_plus_degree).getVisibility());
        // Marking all three of level 0's questions solved directly in preferences makes the next
        // open show the finished state: the balance in show_degree and the play layout gone.
        for (int i = 0; i < 3; i++) prefs().edit().putBoolean("0_level_" + i + "_question", false).commit();
        a = level(g, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.show_degree).getVisibility());
        assertEquals("103", text(a.findViewById(R.id.show_degree)));
        assertEquals(View.GONE, a.findViewById(R.id.layout_level).getVisibility());
    }
}
