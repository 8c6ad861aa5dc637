/*
 * Tests the launcher path, the main screen's buttons, drawer, menus, back handling and dialogs,
 * then the static rules in MainActivity's companion that they rest on. launcher and main go
 * through the splash, and main waits for the button reveal with real(). Host conditions are faked
 * through shadows: network sets the active transport, install registers a dummy activity with an
 * intent filter, setMaker overwrites Build.MANUFACTURER (tearDown restores it), and
 * checkActivities makes unresolved starts throw. The like and my_app preferences show what the
 * screens stored.
 */
package com.dravezo.rasul_allah;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.job.*;
import android.content.*;
import android.media.MediaPlayer;
import android.net.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import com.dravezo.rasul_allah.Activity.*;
import com.dravezo.rasul_allah.Dialog.*;
import com.google.android.material.navigation.NavigationView;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** The main screen and what it opens, from the launcher, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The app's own store address; rating and sharing intents are compared against it.
     */
    static final String THIS_APP = MainActivity.Companion.getURI_THIS_APPLICATION();
    /**
     * The text of the toast shown by a back press that does not exit.
     */
    static final String EXIT = "اضغط مرة اخرى للخروج";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the exit counter COUNT_LIKE, the rated flag NOT_LIKE and auto_start.
     */
    final SharedPreferences like = app.getSharedPreferences("like", 0);
    /**
     * The real manufacturer, captured when the test object is built, so tearDown can put back what
     * setMaker overwrote.
     */
    final String maker = Build.MANUFACTURER;

    @Before
    public void setUp() throws Exception {
        Host.knowSounds();
        MainActivity.Companion.setToast(null);
        // MainActivity keeps its player in a static field. Clearing it lets sound() show whether a
        // click created a new one, which the sound-off check relies on.
        ReflectionHelpers.setStaticField(MainActivity.class, "sound", null);
    }

    @After
    public void tearDown() {
        setMaker(maker);
    }

    static void setMaker(String name) {
        // MANUFACTURER is a static final field, set by reflection so the app's maker check sees
        // the chosen name.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", name);
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, MILLISECONDS);
    }

    /** Waits for the button thread, which really sleeps. */
    static void real() throws InterruptedException {
        // 20 ms of real sleep lets the thread post its next step, and 20 ms of looper time then
        // runs it.
        Thread.sleep(20);
        idle(20);
    }

    Activity launcher() throws Exception {
        return Host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
    }

    /** The main screen as the splash opens it, its buttons shown. */
    MainActivity main() throws Exception {
        Activity splash = launcher();
        idle(2200);
        MainActivity m = (MainActivity) Host.start(next(splash)).get();
        // Waits up to 250 rounds, about five seconds of real time, for btn_about, the last button,
        // to show.
        for (int i = 0; i < 250 && m.findViewById(R.id.btn_about).getVisibility() != View.VISIBLE; i++) real();
        return m;
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static <T extends Fragment> T shown(AppCompatActivity a, Class<T> type) {
        // Idles first so pending fragment transactions, such as a dialog's show, are committed;
        // then returns the first match or null.
        ShadowLooper.idleMainLooper();
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    static String toast() {
        // Reads the custom view's text, so it fails if the latest toast is a plain one.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_show_message)).getText().toString();
    }

    static MediaPlayer sound() {
        return ReflectionHelpers.getStaticField(MainActivity.class, "sound");
    }

    static boolean drawerOpen(MainActivity m) {
        DrawerLayout d = m.findViewById(R.id.drawer_layout_first_screen);
        for (int i = 0; i < 20; i++) { // Robolectric draws no frames: the drawer settles on computeScroll
            idle(50);
            d.computeScroll();
        }
        // The drawer is checked at the right edge, where it opens.
        return d.isDrawerOpen(Gravity.RIGHT);
    }

    /** Makes the active network use this transport, or removes it when negative. */
    void network(int transport) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // A negative value removes the active network info entirely, which is the no-network case.
        if (transport < 0) {
            shadowOf(cm).setActiveNetworkInfo(null);
            return;
        }
        // New capabilities holding only this transport replace those of the shadow's default
        // active network.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    void install(String pkg, String action, String type, String scheme) throws Exception {
        // Implicit starts add the default category, so the filter needs it to match; a MIME type
        // or scheme is added only when one is given.
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null) filter.addDataType(type);
        if (scheme != null) filter.addDataScheme(scheme);
        // A dummy component named after the package is registered and then given the filter, so
        // intent resolution finds it.
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, filter);
    }

    /** Unresolved intents throw, as on a device, whose system chooser always resolves. */
    void checkActivities() throws Exception {
        // A chooser handler is installed first so chooser intents resolve while other unmatched
        // intents throw.
        install("android", Intent.ACTION_CHOOSER, null, null);
        shadowOf(app).checkActivities(true);
    }

    @Test
    public void splashOpensMainAfterDelayAndIgnoresBack() throws Exception {
        // t0 anchors the timing to the launch, so 2150 ms is measured from there and not from
        // after the back press.
        long t0 = SystemClock.uptimeMillis();
        Activity splash = launcher();
        String line = ((TextView) splash.findViewById(R.id.text_splash_screen)).getText().toString();
        assertTrue(Arrays.asList(app.getResources().getStringArray(R.array.rasul_allah_splash_screen)).contains(line));
        splash.onBackPressed();
        // At 2150 ms after launch nothing has been started; 200 ms later, at about 2350 ms, the
        // main screen has been started and the splash is finishing.
        idle(t0 + 2150 - SystemClock.uptimeMillis());
        assertNull(next(splash));
        assertFalse(splash.isFinishing());
        idle(200);
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** A turn would recreate the screens, and the quiz and the levels would start over. */
    @Test
    public void everyScreenKeepsPortrait() throws Exception {
        // Every activity in the manifest must declare portrait; the activity name is the message
        // of a failing assert.
        for (android.content.pm.ActivityInfo a : app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_ACTIVITIES).activities)
            assertEquals(a.name, android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.screenOrientation);
    }

    @Test
    public void buttonsAppearInTurnAndOpenTheirTargets() throws Exception {
        Activity splash = launcher();
        idle(2200);
        // Created only, so the reveal is watched from its start; then the rest of the start.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, next(splash)).create();
        MainActivity m = c.get();
        int[] ids = {R.id.btn_read_about_mohamed, R.id.btn_level, R.id.btn_ask_random, R.id.btn_rate_app, R.id.btn_about};
        Set<Integer> seen = new HashSet<>();
        // Each round counts the visible prefix n of the five buttons and asserts that the rest are
        // hidden, so buttons can only appear in order. The loop ends once all five show, or after
        // 250 rounds.
        for (int i = 0; i < 250 && !seen.contains(5); i++) {
            int n = 0;
            while (n < 5 && m.findViewById(ids[n]).getVisibility() == View.VISIBLE) n++;
            for (int j = n; j < 5; j++) assertNotEquals(View.VISIBLE, m.findViewById(ids[j]).getVisibility());
            seen.add(n);
            real();
        }
        assertTrue(seen.size() > 2 && seen.contains(5)); // in order, not all at once
        // Only now is the activity started, resumed and shown, so the clicks that follow reach a
        // live screen.
        c.start().postCreate(null).resume().visible().topActivityResumed(true);
        Class<?>[] opens = {ShowAboutMohamed.class, ShowLevel.class, AskAboutMohamed4Answer.class};
        for (int i = 0; i < 3; i++) {
            m.findViewById(ids[i]).performClick();
            // Each of these clicks plays a sound, leaving the static player in STARTED.
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sound()).getState());
            Intent target = next(m);
            // Only the first button sets KEY_READ_ALL to true; the other two targets carry no true
            // value.
            assertEquals(i == 0, target.getBooleanExtra(MainActivity.KEY_READ_ALL, false));
            assertTrue(opens[i].isInstance(Host.start(target).get()));
        }
        m.findViewById(R.id.btn_rate_app).performClick();
        Intent rate = next(m);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(THIS_APP, rate.getDataString());
        // The last button lies below a small screen's edge: the content scrolls to it and a finger reaches it.
        View about = m.findViewById(R.id.btn_about);
        ((View) about.getParent().getParent()).scrollTo(0, 1000);
        LevelTest.tap(m, about);
        assertNotNull(shown(m, DialogAbout.class));
    }

    @Test
    public void drawerOpensAndItsSwitchesSaveAndAct() throws Exception {
        MainActivity m = main();
        m.findViewById(R.id.btn_setting).performClick();
        assertTrue(drawerOpen(m));
        ((DrawerLayout) m.findViewById(R.id.drawer_layout_first_screen)).closeDrawers();
        assertFalse(drawerOpen(m));
        ArrayList<View> nav = new ArrayList<>();
        // The toolbar's navigation button is found by its content description, and it opens the
        // drawer just as the settings button does.
        m.findViewById(R.id.tool_bar_first_screen).findViewsWithText(nav, "القائمة", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        nav.get(0).performClick();
        assertTrue(drawerOpen(m));

        View header = ((NavigationView) m.findViewById(R.id.nav_first_layout)).getHeaderView(0);
        SharedPreferences prefs = app.getSharedPreferences("my_app", 0);
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        // A dummy job with id 9 is scheduled so the next check shows that turning notifications
        // off leaves no pending job at all.
        jobs.schedule(new JobInfo.Builder(9, new ComponentName(app, MyJobService.class)).setMinimumLatency(1).build());
        header.findViewById(R.id.disable_notification).performClick();
        assertFalse(prefs.getBoolean("key_notification", true));
        assertTrue(jobs.getAllPendingJobs().isEmpty());
        header.findViewById(R.id.disable_notification).performClick();
        assertTrue(prefs.getBoolean("key_notification", false));
        // Turning them back on schedules job 2 with a minimum latency of
        // ONE_DAY_AND_HALF_INTERVAL, persisted across reboots.
        JobInfo job = jobs.getPendingJob(2);
        assertEquals(MainActivity.ONE_DAY_AND_HALF_INTERVAL, job.getMinLatencyMillis());
        assertTrue(job.isPersisted());

        // With sound off, a button still starts its screen, but no player is created, so the
        // static field stays null.
        header.findViewById(R.id.disable_sound).performClick();
        assertFalse(app.getSharedPreferences("my_app_sound", 0).getBoolean("play_sound", true));
        m.findViewById(R.id.btn_level).performClick();
        assertNotNull(next(m));
        assertNull(sound());
    }

    static void menuActs(AppCompatActivity a, Menu menu) {
        // The drawer, the level grid's toolbar and the list's toolbar share these three items, and
        // each menu must act the same way.
        menu.performIdentifierAction(R.id.like_app, 0);
        assertEquals(THIS_APP, next(a).getDataString());
        menu.performIdentifierAction(R.id.item_more_my_app, 0);
        assertEquals(MainActivity.Companion.getURI_MY_APPLICATION(), next(a).getDataString());
        menu.performIdentifierAction(R.id.item_about, 0);
        assertNotNull(shown(a, DialogAbout.class));
    }

    @Test
    public void menuItemsOfDrawerLevelGridAndListActThroughOnClickItemMenu() throws Exception {
        MainActivity m = main();
        m.findViewById(R.id.btn_level).performClick();
        AppCompatActivity level = Host.<AppCompatActivity>start(next(m)).get();
        m.findViewById(R.id.btn_read_about_mohamed).performClick();
        AppCompatActivity list = Host.<AppCompatActivity>start(next(m)).get();
        menuActs(m, ((NavigationView) m.findViewById(R.id.nav_first_layout)).getMenu());
        // The level screen's toolbar is reached as the first child of its content root.
        ViewGroup levelRoot = (ViewGroup) ((ViewGroup) level.findViewById(android.R.id.content)).getChildAt(0);
        menuActs(level, ((Toolbar) levelRoot.getChildAt(0)).getMenu());
        menuActs(list, ((Toolbar) list.findViewById(R.id.toolbar_read_about_mohamed)).getMenu());
    }

    @Test
    public void toolbarItemOpensFavouritesList() throws Exception {
        MainActivity m = main();
        ((Toolbar) m.findViewById(R.id.tool_bar_first_screen)).getMenu().performIdentifierAction(R.id.item_favorite_list, 0);
        Intent list = next(m);
        // The favourites item opens the same list screen with KEY_READ_ALL false.
        assertFalse(list.getBooleanExtra(MainActivity.KEY_READ_ALL, true));
        assertTrue(Host.start(list).get() instanceof ShowAboutMohamed);
    }

    @Test
    public void backClosesDrawerThenAsksRatingThenExitsOnSecondPress() throws Exception {
        // The rating dialog needs a network, so Wi-Fi is set first.
        network(NetworkCapabilities.TRANSPORT_WIFI);
        MainActivity m = main();
        m.findViewById(R.id.btn_setting).performClick();
        assertTrue(drawerOpen(m));
        // The first back press only closes the open drawer; no rating dialog appears.
        m.onBackPressed();
        assertFalse(drawerOpen(m));
        assertNull(shown(m, DialogFragmentLikeFragment.class));

        // The next press shows the rating dialog. Its like button opens the store page, toasts,
        // stores NOT_LIKE false and closes the dialog.
        m.onBackPressed();
        shown(m, DialogFragmentLikeFragment.class).requireView().findViewById(R.id.btn_like).performClick();
        assertEquals(THIS_APP, next(m).getDataString());
        assertEquals("شكراً", toast());
        assertFalse(like.getBoolean(MainActivity.NOT_LIKE, true));
        assertNull(shown(m, DialogFragmentLikeFragment.class));

        // After 1600 ms, the next press starts a new exit window and only toasts. A press 1000 ms
        // later is still inside that window and finishes the activity.
        idle(1600);
        m.onBackPressed();
        assertEquals(EXIT, toast());
        assertFalse(m.isFinishing());
        idle(1000);
        m.onBackPressed();
        assertTrue(m.isFinishing());
        // The presses in this test leave COUNT_LIKE at 2.
        assertEquals(2, like.getInt(MainActivity.COUNT_LIKE, 0));
    }

    @Test
    public void autoStartDialogOpensMakerScreenAndStopsPrompting() throws Exception {
        // The maker is set and its settings screen registered, so the prompt both applies to this
        // device and can be opened.
        setMaker("Xiaomi");
        ComponentName screen = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(screen);
        MainActivity m = main();
        View dialog = shown(m, DialogGetPermissionForChinesPhones.class).requireView();
        assertTrue(((TextView) dialog.findViewById(R.id.show_text_get_permission)).getText().toString().contains("Xiaomi"));
        // The button opens exactly that component and stores auto_start false, so the next main
        // screen shows no prompt.
        dialog.findViewById(R.id.btn_get_permission).performClick();
        assertEquals(screen, next(m).getComponent());
        assertFalse(like.getBoolean("auto_start", true));
        assertNull(shown(main(), DialogGetPermissionForChinesPhones.class));

        // With the flag set back to true the prompt returns; ticking not-show also stores false.
        like.edit().putBoolean("auto_start", true).commit();
        shown(main(), DialogGetPermissionForChinesPhones.class).requireView().findViewById(R.id.checkbox_not_show).performClick();
        assertFalse(like.getBoolean("auto_start", true));
    }

    @Test
    public void notificationTextDialogSharesToEachAppOrChooser() throws Exception {
        String key = MainActivity.Companion.getTEXT_NOTIFIACTION();
        Intent open = null;
        while (open == null || !open.hasExtra(key)) // the reminder's message kind opens the main screen
            open = shadowOf(PublishedNotification.Companion.getInstance(app).getNotification(null).contentIntent).getSavedIntent();
        String text = open.getStringExtra(key);
        MainActivity m = (MainActivity) Host.start(open).get();
        View dialog = shown(m, DialogShowTextNotification.class).requireView();
        assertEquals(text, ((TextView) dialog.findViewById(R.id.show_text_notification)).getText().toString());

        // The shared text joins the message, the shar_app string and this app's address, with
        // these separators between them.
        String sent = text + " :\n \n" + app.getString(R.string.shar_app) + " :\n \n" + THIS_APP;
        // Only the first target's package is installed, and chooser intents resolve. The second
        // button sends with no package; the last two fall back to a chooser wrapping the send.
        install("com.whatsapp", Intent.ACTION_SEND, "text/plain", null);
        checkActivities();
        int[] buttons = {R.id.btn_share_with_whatsapp, R.id.btn_share_with_other, R.id.btn_share_with_facebook, R.id.btn_share_with_twitter};
        for (int i = 0; i < 4; i++) {
            dialog.findViewById(buttons[i]).performClick();
            Intent to = next(m);
            if (i > 1) { // not installed
                assertEquals(Intent.ACTION_CHOOSER, to.getAction());
                to = to.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            assertEquals(Intent.ACTION_SEND, to.getAction());
            assertEquals(i == 0 ? "com.whatsapp" : null, to.getPackage());
            assertEquals(sent, to.getStringExtra(Intent.EXTRA_TEXT));
        }
        // After a restore this dialog comes back with the same text, unlike the rating and
        // auto-start dialogs.
        dialog = shown(LevelTest.recreate(m), DialogShowTextNotification.class).requireView();
        assertEquals(text, ((TextView) dialog.findViewById(R.id.show_text_notification)).getText().toString());
    }

    /** The restored rating and auto-start dialogs have no listener and close; the host asks again. */
    @Test
    public void aRestoreClosesTheDialogsItCannotReconnect() throws Exception {
        setMaker("Xiaomi");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        network(NetworkCapabilities.TRANSPORT_WIFI);
        MainActivity m = main();
        // With Wi-Fi set, back shows the rating dialog on top of the main screen.
        m.onBackPressed();
        assertNotNull(shown(m, DialogFragmentLikeFragment.class));
        m = LevelTest.recreate(m);
        assertNull(shown(m, DialogFragmentLikeFragment.class));
        // After the restore only one fragment is left: the auto-start prompt the new main screen
        // shows.
        assertEquals(1, m.getSupportFragmentManager().getFragments().size());
        assertNotNull(shown(m, DialogGetPermissionForChinesPhones.class));
    }

    @Test
    public void aboutButtonsStartIntentsOrToastAndClosingSaysGoodbye() throws Exception {
        MainActivity m = main();
        m.findViewById(R.id.btn_about).performClick();
        DialogAbout about = shown(m, DialogAbout.class);
        View v = about.requireView();
        // Unresolved starts now throw and no browser is installed yet, so the link buttons start
        // nothing and toast instead.
        checkActivities();
        v.findViewById(R.id.facebook).performClick();
        assertNull(next(m));
        assertEquals("الرجاء التأكد من تثبيت facebook على جهازك", toast());
        v.findViewById(R.id.telegram).performClick();
        assertEquals("الرجاء التأكد من تثبيت telegram على جهازك", toast());

        // Once a handler for https links is installed, both links start view intents; the email
        // button starts a chooser around an rfc822 send.
        install("com.browser", Intent.ACTION_VIEW, null, "https");
        v.findViewById(R.id.facebook).performClick();
        assertEquals("https://www.facebook.com/example.developer", next(m).getDataString());
        v.findViewById(R.id.telegram).performClick();
        assertEquals("https://t.me/ExampleDeveloper", next(m).getDataString());
        v.findViewById(R.id.email).performClick();
        Intent email = next(m).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[] {"developer@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Dismissing the dialog shows a parting toast.
        about.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(toast().startsWith("لا تنسوني"));
    }

    @Test
    public void cutDegreeKeepsOneTruncatedDecimalAndDropsAFractionBelowATenth() {
        // Truncates rather than rounds, to one decimal. 87.56 gives 87.5; 90.05 truncates to 90.0
        // and the zero tenth is dropped, giving 90; 100.0 gives 100.
        assertEquals("87.5", MainActivity.Companion.cutDegree(87.56f));
        assertEquals("90", MainActivity.Companion.cutDegree(90.05f));
        assertEquals("100", MainActivity.Companion.cutDegree(100.0f));
    }

    @Test
    public void networkCountsOnlyWifiOrCellular() {
        // Wi-Fi and cellular count as connected; Bluetooth or no active network does not.
        network(NetworkCapabilities.TRANSPORT_WIFI);
        assertTrue(MainActivity.Companion.checkNetworkState(app));
        network(NetworkCapabilities.TRANSPORT_CELLULAR);
        assertTrue(MainActivity.Companion.checkNetworkState(app));
        network(NetworkCapabilities.TRANSPORT_BLUETOOTH);
        assertFalse(MainActivity.Companion.checkNetworkState(app));
        network(-1);
        assertFalse(MainActivity.Companion.checkNetworkState(app));
    }

    /** Presses back once the exit window has passed; gives how many rating dialogs are up. */
    static int ratingDialogsAfterBack(MainActivity m) {
        // 1600 ms puts the press outside any earlier exit window, so it is a first press.
        idle(1600);
        m.onBackPressed();
        ShadowLooper.idleMainLooper();
        int n = 0;
        // Counts rating dialogs rather than finding one, so a duplicate would show up as 2.
        for (Fragment f : m.getSupportFragmentManager().getFragments()) n += f instanceof DialogFragmentLikeFragment ? 1 : 0;
        return n;
    }

    @Test
    public void ratingAsksOnEveryFifthCountedExitWithNetworkUntilRated() throws Exception {
        network(NetworkCapabilities.TRANSPORT_CELLULAR);
        // Starting from 4, the first press shows no dialog and the exit press leaves COUNT_LIKE at
        // 5.
        like.edit().putInt(MainActivity.COUNT_LIKE, 4).commit();
        MainActivity m = main();
        assertEquals(0, ratingDialogsAfterBack(m));
        m.onBackPressed();
        assertTrue(m.isFinishing());
        assertEquals(5, like.getInt(MainActivity.COUNT_LIKE, 0));

        m = main();
        // On the new screen the first press shows the dialog and counts 6.
        assertEquals(1, ratingDialogsAfterBack(m));
        assertEquals(6, like.getInt(MainActivity.COUNT_LIKE, 0));
        ((RatingBar) shown(m, DialogFragmentLikeFragment.class).requireView().findViewById(R.id.like)).setRating(4);
        assertEquals(THIS_APP, next(m).getDataString());
        like.edit().putInt(MainActivity.COUNT_LIKE, 10).commit();
        assertEquals(0, ratingDialogsAfterBack(m));

        // The prompt is allowed again but there is no network, so no dialog appears and the press
        // falls through to the exit toast.
        like.edit().putBoolean(MainActivity.NOT_LIKE, true).commit();
        network(-1);
        assertEquals(0, ratingDialogsAfterBack(m));
        assertEquals(EXIT, toast());
    }

    @Test
    public void autoStartPromptOnlyForListedMakersWhoseScreenResolves() throws Exception {
        String[][] makers = {
            {"Xiaomi", "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"OPPO", "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"vivo", "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            {"Letv", "com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"},
            {"HONOR", "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"}};
        setMaker("Xiaomi");
        // The first listed maker gets no prompt before its screen is registered: the name alone is
        // not enough.
        assertNull(shown(main(), DialogGetPermissionForChinesPhones.class));
        // Each listed maker whose screen is registered gets the prompt naming it; registered
        // screens stay for the makers that follow.
        for (String[] mk : makers) {
            setMaker(mk[0]);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(mk[1], mk[2]));
            View text = shown(main(), DialogGetPermissionForChinesPhones.class).requireView().findViewById(R.id.show_text_get_permission);
            assertTrue(((TextView) text).getText().toString().contains(mk[0]));
        }
        // A maker not on the list gets no prompt.
        setMaker("samsung");
        assertNull(shown(main(), DialogGetPermissionForChinesPhones.class));
    }
}
