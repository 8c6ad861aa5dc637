/*
 * Robolectric tests for the maker's promotions. store writes them into the Firestore document
 * ads/ar. loaded opens the reading list and binds its row 10 so the promotion fetch completes.
 * Each test then drives the app's screens and reads what the ad views show. A click on a promotion
 * is checked against its store link and against the per-app click count in the Realtime Database
 * under rasul_allah. The @Before step runs before each test so no promotions or counts carry over.
 */
package com.dravezo.rasul_allah;

import static com.dravezo.rasul_allah.ReadingListTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.*;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.*;
import androidx.recyclerview.widget.RecyclerView;
import com.dravezo.rasul_allah.MyClasses.OperatorWithMyAppAd;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The maker's promotions in the app's ad views. */
@RunWith(RobolectricTestRunner.class)
public class PromotionsTest {
    @Before
    public void reset() {
        // Clears the singleton held in OperatorWithMyAppAd's static field, so each test fetches
        // and rotates promotions afresh instead of reusing the previous test's state.
        ReflectionHelpers.setStaticField(OperatorWithMyAppAd.class, "instance", null);
        // Drops every stored click count, so count() starts from null unless a test seeds it, as
        // clickAddsOneToTheStoredCount does with 41.
        FirebaseDatabase.getInstance().getReference("rasul_allah").setValue(null);
    }
    /**
     * The same link is stored with a promotion and expected as the target when it is clicked;
     * url("New") ends in com.maker.New, which matches the package naming
     * installedLeftOutNewestFirstInTurn uses for com.maker.Have.
     */
    static String url(String name) { return "https://play.google.com/store/apps/details?id=com.maker." + name; }
    /** Stores promotions as the server holds them: key (time), then the app's name, for each. */
    static void store(String... keyName) {
        // Keeps the arguments' order in the document, so a test can store keys out of time order,
        // as with 10, 30, 20, 40.
        Map<String, Object> doc = new LinkedHashMap<>();
        // Arguments come in key/name pairs; store() with none writes an empty document.
        for (int i = 0; i < keyName.length; i += 2) {
            Map<String, Object> ad = new HashMap<>();
            ad.put("nameApp", keyName[i + 1]);
            ad.put("decApp", "about " + keyName[i + 1]);
            ad.put("urlApp", url(keyName[i + 1]));
            ad.put("urlImageApp", "");
            doc.put(keyName[i], ad);
        }
        FirebaseFirestore.getInstance().collection("ads").document("ar").set(doc);
    }
    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }
    /**
     * Null when the ad view is not VISIBLE, so an assertion can tell a hidden ad from one showing
     * any title.
     */
    static String shown(View ad) { return ad.getVisibility() == View.VISIBLE ? text(ad, R.id.text_title_ad) : null; }
    /**
     * Reads the raw stored value after idle() has let the increment finish, a Long such as 1L.
     */
    static Object count(String name) { return FirebaseDatabase.getInstance().getReference("rasul_allah/" + name + "/count").get().getResult().getValue(); }
    static View dialog(Activity a) {
        View v = null;
        // Keeps the view of the last DialogFragment the manager lists, or null when none is
        // showing.
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) if (f instanceof DialogFragment) v = f.getView();
        return v;
    }
    /** The first promotion row binds, asks the server, and the answer arrives. */
    static ActivityController<Activity> loaded() throws Exception {
        ActivityController<Activity> list = list(true);
        // Row 10 is the list's ad row; binding it starts the fetch, and idle() lets the answer
        // arrive.
        row(list, 10);
        idle();
        return list;
    }

    @Test
    public void promotions() throws Exception {
        // Key 2 is the newer time, so New comes first.
        store("1", "Old", "2", "New");
        ActivityController<Activity> list = loaded();
        ActivityController<Activity> reader = read(list, 0);
        View ad = reader.get().findViewById(R.id.view_ad);
        // From here the promotions come in turn across screens: New in the reader, Old on the next
        // list bind, New on the level screen, Old in the quiz dialog.
        assertEquals("New", shown(ad));
        assertEquals("about New", text(ad, R.id.text_description_ad));
        ad.findViewById(R.id.close_ad).performClick();
        assertEquals(View.GONE, ad.getVisibility());
        back(list, reader);
        assertEquals("Old", shown(row(list, 10)));
        Activity m = main();
        m.findViewById(R.id.btn_level).performClick();
        Activity levels = start(shadowOf(m).getNextStartedActivity()).get();
        ((RecyclerView) levels.findViewById(R.id.recycler_view_level)).getChildAt(0).performClick();
        Activity level = start(shadowOf(levels).getNextStartedActivityForResult().intent).get();
        ad = level.findViewById(R.id.view_ad);
        assertEquals("New", shown(ad));
        ad.performClick();
        // Clicking the ad opens its store link, and after idle() the count for New has gone from
        // nothing to 1.
        assertEquals(Uri.parse(url("New")), shadowOf(level).getNextStartedActivity().getData());
        idle();
        assertEquals(1L, count("New"));
        m.findViewById(R.id.btn_ask_random).performClick();
        Activity quiz = start(shadowOf(m).getNextStartedActivity()).get();
        idle();
        // The quiz dialog with an ad appears only after starting play and answering once.
        dialog(quiz).findViewById(R.id.btn_start_play).performClick();
        quiz.findViewById(R.id.btn_show_answer_one).performClick();
        idle();
        assertEquals("Old", shown(dialog(quiz).findViewById(R.id.view_ad)));
    }

    @Test
    public void noneStoredKeepsTheViewsHidden() throws Exception {
        store();
        ActivityController<Activity> list = loaded();
        // With nothing stored, both the list's ad row and the reader's ad stay GONE.
        assertEquals(View.GONE, row(list, 10).getVisibility());
        assertEquals(View.GONE, read(list, 0).get().findViewById(R.id.view_ad).getVisibility());
    }

    @Test
    public void installedLeftOutNewestFirstInTurn() throws Exception {
        PackageInfo have = new PackageInfo();
        have.packageName = "com.maker.Have";
        have.applicationInfo = new ApplicationInfo();
        have.applicationInfo.packageName = have.packageName;
        shadowOf(app().getPackageManager()).installPackage(have);
        // Neither Have, installed above, nor Bad, stored under key x, ever shows.
        store("10", "A", "30", "C", "20", "B", "40", "Have", "x", "Bad");
        ActivityController<Activity> list = loaded();
        String seen = "";
        // Each row() call binds row 10 again and takes the next promotion, newest first: C (30), B
        // (20), A (10), then back to C.
        for (int i = 0; i < 4; i++) seen += shown(row(list, 10));
        assertEquals("CBAC", seen);
    }

    @Test
    public void clickAddsOneToTheStoredCount() throws Exception {
        store("1", "New");
        // Seeded at 41, so two clicks must give 43, not 2.
        FirebaseDatabase.getInstance().getReference("rasul_allah/New/count").setValue(41L);
        ActivityController<Activity> list = loaded();
        for (int i = 0; i < 2; i++) {
            read(list, 0).get().findViewById(R.id.view_ad).performClick();
            idle();
        }
        assertEquals(43L, count("New"));
    }
}
