/*
 * Robolectric tests of the reading list of articles, plus shared helpers that the promotion and
 * reader tests import. main() starts MainActivity, and list() opens the full list or the
 * favourites. row() binds any position, and read() and back() make the round trip to the reader.
 * back() delivers the reader's result, after which the list updates its new badges, last-read
 * highlight and favourites. The article strings come from the about_mohamed array as title and
 * body pairs, and per-article state lives in the my_app preferences.
 */
package com.dravezo.rasul_allah;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.drawable.ColorDrawable;
import android.os.*;
import android.view.*;
import android.widget.TextView;
import androidx.appcompat.widget.*;
import androidx.recyclerview.widget.*;
import com.dravezo.rasul_allah.Activity.*;
import com.dravezo.rasul_allah.Encapsolation.DataAboutMohamed;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The reading list, opened from the main screen; its helpers serve the other tests too. */
@RunWith(RobolectricTestRunner.class)
public class ReadingListTest {
    static Context app() { return RuntimeEnvironment.getApplication(); }
    static SharedPreferences prefs() { return app().getSharedPreferences("my_app", 0); }
    /**
     * Titles are at even indexes and bodies at odd ones: article i's title is texts()[2 * i].
     */
    static String[] texts() { return app().getResources().getStringArray(R.array.about_mohamed); }
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
    /**
     * Sleeps in 50 ms steps and idles the main looper after each, so work delayed by real time
     * gets to run; a remainder rounds up to a whole step.
     */
    static void pause(int ms) throws Exception { for (; ms > 0; ms -= 50) { Thread.sleep(50); idle(); } }

    /** Starts what an Intent names from a parcelled copy, as the system does. */
    static ActivityController<Activity> start(Intent it) throws Exception {
        // A parcel round trip gives the started activity fresh copies of the extras, so a
        // Serializable extra is not the same object the sender holds.
        Parcel p = Parcel.obtain();
        it.writeToParcel(p, 0);
        p.setDataPosition(0);
        return Host.start(Intent.CREATOR.createFromParcel(p));
    }
    static Activity main() throws Exception {
        Host.knowSounds();
        Activity m = Host.start(new Intent(app(), MainActivity.class)).get();
        // Gives the main screen 800 ms of posted and delayed work before it is used.
        pause(800);
        return m;
    }
    static ActivityController<Activity> list(boolean all) throws Exception {
        Activity m = main();
        // With all true the full list opens; with false, the favourites open from the toolbar
        // menu.
        if (all) m.findViewById(R.id.btn_read_about_mohamed).performClick();
        else menu(m, R.id.tool_bar_first_screen).performIdentifierAction(R.id.item_favorite_list, 0);
        ActivityController<Activity> c = start(shadowOf(m).getNextStartedActivity());
        idle();
        return c;
    }
    static Menu menu(Activity a, int toolbar) { return ((Toolbar) a.findViewById(toolbar)).getMenu(); }
    static RecyclerView rows(ActivityController<Activity> list) { return list.get().findViewById(R.id.recycler_show_about_mohamed); }
    /** Row pos as the list binds it. */
    @SuppressWarnings("unchecked")
    static View row(ActivityController<Activity> list, int pos) {
        // Creates and binds a new holder instead of using laid-out views, so any position can be
        // read without scrolling; each call is a fresh bind.
        RecyclerView.Adapter a = rows(list).getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(rows(list), a.getItemViewType(pos));
        a.bindViewHolder(h, pos);
        return h.itemView;
    }
    static String title(View row) { return ((TextView) row.findViewById(R.id.text_show_about_mouhamed)).getText().toString(); }
    static boolean badge(View row) { return row.findViewById(R.id.show_new).getVisibility() == View.VISIBLE; }
    /**
     * A row counts as lit when its marker view has a plain colour background.
     */
    static boolean lit(View row) { return row.findViewById(R.id.my_view).getBackground() instanceof ColorDrawable; }
    static ActivityController<Activity> read(ActivityController<Activity> list, int pos) throws Exception {
        row(list, pos).performClick();
        // Pauses the list as leaving it would, so back() can resume it.
        list.pause();
        return start(shadowOf(list.get()).getNextStartedActivityForResult().intent);
    }
    static void back(ActivityController<Activity> list, ActivityController<Activity> reader) {
        // The reader sets its result on back. The result is handed to the list as coming from
        // ReadAboutMohamed, and the list is then resumed so it redraws its marks.
        reader.get().onBackPressed();
        shadowOf(list.get()).receiveResult(new Intent(app(), ReadAboutMohamed.class),
            shadowOf(reader.get()).getResultCode(), shadowOf(reader.get()).getResultIntent());
        list.resume();
        idle();
    }
    static void star(ActivityController<Activity> reader) { menu(reader.get(), R.id.toolbar).performIdentifierAction(R.id.add_favorite, 0); }
    static boolean fav(ActivityController<Activity> reader) {
        return ((DataAboutMohamed) reader.getIntent().getSerializableExtra("about_mohamed")).isFavorite();
    }

    static String toast() { return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_show_message)).getText().toString(); }

    @Test
    public void readingList() throws Exception {
        ActivityController<Activity> list = list(true);
        String[] t = texts();
        // 19 articles plus one row of view type 1 at position 10.
        assertEquals(20, rows(list).getAdapter().getItemCount());
        assertEquals(1, rows(list).getAdapter().getItemViewType(10));
        // Articles from the tenth onward sit one place lower: i + i / 10 maps 9 to 9 and 10 to 11,
        // so row 12 holds article 11, titled t[22].
        for (int i = 0; i < 19; i++) assertEquals(t[2 * i], title(row(list, i + i / 10)));
        assertTrue(badge(row(list, 12)));
        ActivityController<Activity> reader = read(list, 12);
        assertEquals(t[22], ((DataAboutMohamed) reader.getIntent().getSerializableExtra("about_mohamed")).getTitel());
        star(reader);
        back(list, reader);
        // Reading clears the new badge and lights only the last-read row; row 11 keeps its badge.
        assertFalse(badge(row(list, 12)));
        assertTrue(lit(row(list, 12)) && !lit(row(list, 11)) && badge(row(list, 11)));
        // The star set in the reader holds when the article is opened again.
        assertTrue(fav(read(list, 12)));
    }

    @Test
    public void readAndUnreadMarks() throws Exception {
        ActivityController<Activity> list = list(true);
        back(list, read(list, 3));
        back(list, read(list, 5));
        // Both reads clear their badges, but only the latest, row 5, is lit.
        assertFalse(badge(row(list, 3)) || badge(row(list, 5)) || lit(row(list, 3)));
        assertTrue(lit(row(list, 5)));
        // Only read rows take a long click; it marks row 3 unread again and leaves row 5 alone.
        assertFalse(row(list, 4).hasOnLongClickListeners());
        assertTrue(row(list, 3).performLongClick());
        idle();
        assertEquals("تم التميز كغير مقروؤه", toast());
        assertTrue(badge(row(list, 3)));
        assertFalse(badge(row(list, 5)));
    }

    @Test
    public void searchFiltersTitles() throws Exception {
        ActivityController<Activity> list = list(true);
        String q = "ال";
        java.util.List<String> hits = new java.util.ArrayList<>();
        // Collects the expected hits among the 19 titles at indexes 0 to 36. The bounds make sure
        // the filter both keeps and drops some.
        for (int i = 0; i < 38; i += 2) if (texts()[i].contains(q)) hits.add(texts()[i]);
        assertTrue(hits.size() > 1 && hits.size() < 10);
        SearchView search = (SearchView) menu(list.get(), R.id.toolbar_read_about_mohamed).findItem(R.id.search_about_mohamed).getActionView();
        search.setQuery(q, false);
        // The filtered list has no ad row, so its count equals the hits.
        assertEquals(hits.size(), rows(list).getAdapter().getItemCount());
        for (int i = 0; i < hits.size(); i++) assertEquals(hits.get(i), title(row(list, i)));
        assertFalse(lit(row(list, 0)));
        search.setQuery("", false);
        assertEquals(20, rows(list).getAdapter().getItemCount());
        // Article 12 is the second hit; its marks and favourite go to it, not to row 1's article.
        search.setQuery("غزوة", false);
        ActivityController<Activity> reader = read(list, 1);
        star(reader);
        back(list, reader);
        assertTrue(fav(read(list, 1)));
        search.setQuery("", false);
        // Article 12 sits at row 13 in the full list; it is lit with its badge cleared, while
        // article 1 at row 1 is untouched.
        assertTrue(lit(row(list, 13)) && !badge(row(list, 13)));
        assertTrue(badge(row(list, 1)) && !lit(row(list, 1)));
    }

    @Test
    public void resumeButtonFromLastReadFour() throws Exception {
        prefs().edit().putInt("last_read", 3).commit();
        ActivityController<Activity> list = list(true);
        // With last_read 3 the continue item stays hidden.
        assertFalse(menu(list.get(), R.id.toolbar_read_about_mohamed).getItem(0).isVisible());
        prefs().edit().putInt("last_read", 15).commit();
        // Starts the list again with the same intent so it reads the new last_read of 15.
        list = Host.start(list.getIntent());
        idle();
        Menu menu = menu(list.get(), R.id.toolbar_read_about_mohamed);
        assertTrue(menu.getItem(0).isVisible());
        menu.performIdentifierAction(R.id.item_continue_read, 0);
        // Waits for the scroll, after which the item hides.
        pause(900);
        assertFalse(menu.getItem(0).isVisible());
        // Article 15 sits at position 16, behind the ad row, titled texts()[30].
        View shown = ((LinearLayoutManager) rows(list).getLayoutManager()).findViewByPosition(16);
        assertEquals(texts()[30], title(shown));
    }

    @Test
    public void favouritesMode() throws Exception {
        prefs().edit().putBoolean("is_fav3", true).putBoolean("is_fav7", true).commit();
        ActivityController<Activity> list = list(false);
        // The favourites list holds only starred articles and no ad row: articles 3 and 7, so row
        // 1 shows t[14].
        assertEquals(2, rows(list).getAdapter().getItemCount());
        assertEquals(texts()[14], title(row(list, 1)));
        ActivityController<Activity> reader = read(list, 0);
        assertTrue(fav(reader));
        star(reader);
        back(list, reader);
        // Unstarring in the reader drops the article from the favourites once back.
        assertEquals(1, rows(list).getAdapter().getItemCount());
        assertEquals(texts()[14], title(row(list, 0)));
        // Reading from the favourites records neither last_read nor a key 0.
        assertFalse(prefs().contains("last_read") || prefs().contains("0"));
    }
}
