package com.dravezo.rasul_allah;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.Menu;
import android.view.ViewGroup;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.material.navigation.NavigationView;
import java.util.ArrayList;
import android.os.Build;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import com.dravezo.rasul_allah.Activity.*;
import com.dravezo.rasul_allah.Dialog.*;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    static final String THIS_APP = MainActivity.Companion.getURI_THIS_APPLICATION();
    final Application APP = RuntimeEnvironment.getApplication();
    final SharedPreferences LIKE = APP.getSharedPreferences("like", 0);
    final String maker = Build.MANUFACTURER;

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
    }

    @Before
    public void setUp() throws Exception {
        Host.knowSounds();
        MainActivity.Companion.setT(null);
        ReflectionHelpers.setStaticField(MainActivity.class, "sound", null);
    }

    void wait(int ms) throws InterruptedException {
        for (int i = 0; i < ms; i += 50) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    Activity launcher() throws Exception {
        return Host.start(APP.getPackageManager().getLaunchIntentForPackage(APP.getPackageName())).get();
    }

    /** Main screen as the splash opens it, buttons shown. */
    MainActivity main() throws Exception {
        Activity splash = launcher();
        ShadowLooper.idleMainLooper(2200, TimeUnit.MILLISECONDS);
        MainActivity m = (MainActivity) Host.start(shadowOf(splash).getNextStartedActivity()).get();
        wait(800);
        return m;
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static <T extends Fragment> T shown(AppCompatActivity a, Class<T> type) {
        ShadowLooper.idleMainLooper();
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return ((TextView) t.getView().findViewById(R.id.text_show_message)).getText().toString();
    }

    boolean drawerOpen(MainActivity m) {
        DrawerLayout d = m.findViewById(R.id.drawer_layout_first_screen);
        for (int i = 0; i < 20; i++) { // Robolectric draws no frames: the settling runs on computeScroll
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            d.computeScroll();
        }
        return d.isDrawerOpen(Gravity.RIGHT);
    }

    /** The active network's transport, or none when negative. */
    void network(int transport) {
        ConnectivityManager cm = APP.getSystemService(ConnectivityManager.class);
        if (transport < 0) {
            shadowOf(cm).setActiveNetworkInfo(null);
            return;
        }
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    void install(String pkg, IntentFilter filter) {
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        shadowOf(APP.getPackageManager()).addActivityIfNotPresent(c);
        shadowOf(APP.getPackageManager()).addIntentFilterForActivity(c, filter);
    }

    /** Unresolved intents throw, as on a device, whose system chooser always resolves. */
    void checkActivities() {
        IntentFilter chooser = new IntentFilter(Intent.ACTION_CHOOSER);
        chooser.addCategory(Intent.CATEGORY_DEFAULT);
        install("android", chooser);
        shadowOf(APP).checkActivities(true);
    }

    static MediaPlayer sound() {
        return ReflectionHelpers.getStaticField(MainActivity.class, "sound");
    }

    @Test
    public void j1SplashOpensMainAfterDelayAndIgnoresBack() throws Exception {
        long t0 = SystemClock.uptimeMillis();
        Activity splash = launcher();
        String line = ((TextView) splash.findViewById(R.id.text_splash_screen)).getText().toString();
        assertTrue(Arrays.asList(APP.getResources().getStringArray(R.array.rasul_allah_splash_screen)).contains(line));
        splash.onBackPressed();
        ShadowLooper.idleMainLooper(t0 + 2150 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        assertNull(next(splash));
        assertFalse(splash.isFinishing());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void j2ButtonsAppearInTurnAndOpenTargets() throws Exception {
        Activity splash = launcher();
        ShadowLooper.idleMainLooper(2200, TimeUnit.MILLISECONDS);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, next(splash)).create();
        MainActivity m = c.get();
        int[] ids = {R.id.btn_read_about_mohamed, R.id.btn_level, R.id.btn_ask_random, R.id.btn_rate_app, R.id.btn_about};
        ArrayList<Integer> seen = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            int shown = 0;
            while (shown < 5 && m.findViewById(ids[shown]).getVisibility() == View.VISIBLE) shown++;
            for (int j = shown; j < 5; j++) assertNotEquals(View.VISIBLE, m.findViewById(ids[j]).getVisibility());
            if (!seen.contains(shown)) seen.add(shown);
            wait(20);
        }
        System.out.println("DBG seen " + seen);
        assertTrue(seen.size() > 2 && seen.contains(5));
        c.start().postCreate(null).resume().visible().topActivityResumed(true);
        Class<?>[] opens = {ShowAboutMohamed.class, ShowLevel.class, AskAboutMohamed4Answer.class};
        for (int i = 0; i < 3; i++) {
            m.findViewById(ids[i]).performClick();
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sound()).getState());
            Intent target = next(m);
            if (i == 0) assertTrue(target.getBooleanExtra(MainActivity.KEY_READ_ALL, false));
            assertTrue(opens[i].isInstance(Host.start(target).get()));
        }
        m.findViewById(R.id.btn_rate_app).performClick();
        Intent rate = next(m);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(THIS_APP, rate.getDataString());
        m.findViewById(R.id.btn_about).performClick();
        assertNotNull(shown(m, DialogAbout.class));
    }

    @Test
    public void j3DrawerOpensAndItsSwitchesSaveAndAct() throws Exception {
        MainActivity m = main();
        m.findViewById(R.id.btn_setting).performClick();
        assertTrue(drawerOpen(m));
        ((DrawerLayout) m.findViewById(R.id.drawer_layout_first_screen)).closeDrawers();
        assertFalse(drawerOpen(m));
        ArrayList<View> nav = new ArrayList<>();
        m.findViewById(R.id.tool_bar_first_screen).findViewsWithText(nav, "القائمة", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        nav.get(0).performClick();
        assertTrue(drawerOpen(m));

        View header = ((NavigationView) m.findViewById(R.id.nav_first_layout)).getHeaderView(0);
        JobScheduler jobs = APP.getSystemService(JobScheduler.class);
        jobs.schedule(new JobInfo.Builder(9, new ComponentName(APP, MyJobService.class)).setMinimumLatency(1).build());
        header.findViewById(R.id.disable_notification).performClick();
        assertFalse(APP.getSharedPreferences("my_app", 0).getBoolean("key_notification", true));
        assertTrue(jobs.getAllPendingJobs().isEmpty());
        header.findViewById(R.id.disable_notification).performClick();
        assertTrue(APP.getSharedPreferences("my_app", 0).getBoolean("key_notification", false));
        JobInfo job = jobs.getPendingJob(2);
        assertEquals(MainActivity.ONE_DAY_AND_HALF_INTERVAL, job.getMinLatencyMillis());
        assertTrue(job.isPersisted());

        header.findViewById(R.id.disable_sound).performClick();
        assertFalse(APP.getSharedPreferences("my_app_sound", 0).getBoolean("play_sound", true));
        m.findViewById(R.id.btn_level).performClick();
        assertNotNull(next(m));
        assertNull(sound());
    }

    void menuActs(AppCompatActivity a, Menu menu) {
        menu.performIdentifierAction(R.id.like_app, 0);
        assertEquals(THIS_APP, next(a).getDataString());
        menu.performIdentifierAction(R.id.item_more_my_app, 0);
        assertEquals(MainActivity.Companion.getURI_MY_APPLICATION(), next(a).getDataString());
        menu.performIdentifierAction(R.id.item_about, 0);
        assertNotNull(shown(a, DialogAbout.class));
    }

    @Test
    public void j3MenuItemsOfDrawerLevelGridAndListActThroughOnClickItemMenu() throws Exception {
        MainActivity m = main();
        m.findViewById(R.id.btn_level).performClick();
        AppCompatActivity level = Host.<AppCompatActivity>start(next(m)).get();
        m.findViewById(R.id.btn_read_about_mohamed).performClick();
        AppCompatActivity list = Host.<AppCompatActivity>start(next(m)).get();
        menuActs(m, ((NavigationView) m.findViewById(R.id.nav_first_layout)).getMenu());
        ViewGroup levelRoot = (ViewGroup) ((ViewGroup) level.findViewById(android.R.id.content)).getChildAt(0);
        menuActs(level, ((Toolbar) levelRoot.getChildAt(0)).getMenu());
        menuActs(list, ((Toolbar) list.findViewById(R.id.toolbar_read_about_mohamed)).getMenu());
    }

    @Test
    public void j4ToolbarItemOpensFavouritesList() throws Exception {
        MainActivity m = main();
        ((Toolbar) m.findViewById(R.id.tool_bar_first_screen)).getMenu().performIdentifierAction(R.id.item_favorite_list, 0);
        Intent list = next(m);
        assertFalse(list.getBooleanExtra(MainActivity.KEY_READ_ALL, true));
        assertTrue(Host.start(list).get() instanceof ShowAboutMohamed);
    }

    @Test
    public void j5BackClosesDrawerThenAsksRatingThenExitsOnSecondPress() throws Exception {
        network(NetworkCapabilities.TRANSPORT_WIFI);
        MainActivity m = main();
        m.findViewById(R.id.btn_setting).performClick();
        assertTrue(drawerOpen(m));
        m.onBackPressed();
        assertFalse(drawerOpen(m));
        assertNull(shown(m, DialogFragmentLikeFragment.class));

        m.onBackPressed();
        DialogFragmentLikeFragment like = shown(m, DialogFragmentLikeFragment.class);
        like.requireView().findViewById(R.id.btn_like).performClick();
        assertEquals(THIS_APP, next(m).getDataString());
        assertEquals("شكراً", toast());
        assertFalse(LIKE.getBoolean(MainActivity.NOT_LIKE, true));
        assertNull(shown(m, DialogFragmentLikeFragment.class));

        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        m.onBackPressed();
        assertEquals("اضغط مرة اخرى للخروج", toast());
        assertFalse(m.isFinishing());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        m.onBackPressed();
        assertTrue(m.isFinishing());
        assertEquals(2, LIKE.getInt(MainActivity.COUNT_LIKE, 0));
    }

    @Test
    public void j6AutoStartDialogOpensMakerScreenAndStopsPrompting() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        ComponentName screen = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        shadowOf(APP.getPackageManager()).addActivityIfNotPresent(screen);
        MainActivity m = main();
        View dialog = shown(m, DialogGetPermissionForChinesPhones.class).requireView();
        assertTrue(((TextView) dialog.findViewById(R.id.show_text_get_permission)).getText().toString().contains("Xiaomi"));
        dialog.findViewById(R.id.btn_get_permission).performClick();
        assertEquals(screen, next(m).getComponent());
        assertFalse(LIKE.getBoolean("auto_start", true));
        assertNull(shown(main(), DialogGetPermissionForChinesPhones.class));

        LIKE.edit().putBoolean("auto_start", true).commit();
        shown(main(), DialogGetPermissionForChinesPhones.class).requireView().findViewById(R.id.checkbox_not_show).performClick();
        assertFalse(LIKE.getBoolean("auto_start", true));
    }

    @Test
    public void j7NotificationTextDialogSharesToEachAppOrChooser() throws Exception {
        Intent open = null;
        while (open == null || !open.hasExtra(MainActivity.Companion.getTEXT_NOTIFIACTION())) {
            Notification n = PublishedNotification.Companion.getInstance(APP).getNotification(null);
            open = shadowOf(n.contentIntent).getSavedIntent();
        }
        String text = open.getStringExtra(MainActivity.Companion.getTEXT_NOTIFIACTION());
        MainActivity m = (MainActivity) Host.start(open).get();
        View dialog = shown(m, DialogShowTextNotification.class).requireView();
        assertEquals(text, ((TextView) dialog.findViewById(R.id.show_text_notification)).getText().toString());

        String sent = text + " :\n \n" + APP.getString(R.string.shar_app) + " :\n \n" + THIS_APP;
        IntentFilter share = new IntentFilter(Intent.ACTION_SEND);
        share.addCategory(Intent.CATEGORY_DEFAULT);
        share.addDataType("text/plain");
        install("com.whatsapp", share);
        checkActivities();
        dialog.findViewById(R.id.btn_share_with_whatsapp).performClick();
        Intent sentTo = next(m);
        assertEquals("com.whatsapp", sentTo.getPackage());
        assertEquals(sent, sentTo.getStringExtra(Intent.EXTRA_TEXT));
        dialog.findViewById(R.id.btn_share_with_other).performClick();
        sentTo = next(m);
        assertEquals(Intent.ACTION_SEND, sentTo.getAction());
        assertNull(sentTo.getPackage());
        assertEquals(sent, sentTo.getStringExtra(Intent.EXTRA_TEXT));
        for (int id : new int[] {R.id.btn_share_with_facebook, R.id.btn_share_with_twitter}) {
            dialog.findViewById(id).performClick();
            Intent chooser = next(m);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertNull(inner.getPackage());
            assertEquals(sent, inner.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void j15AboutButtonsStartIntentsOrToastAndClosingSaysGoodbye() throws Exception {
        MainActivity m = main();
        m.findViewById(R.id.btn_about).performClick();
        DialogAbout about = shown(m, DialogAbout.class);
        View v = about.requireView();
        checkActivities();
        v.findViewById(R.id.facebook).performClick();
        assertNull(next(m));
        assertEquals("الرجاء التأكد من تثبيت facebook على جهازك", toast());
        v.findViewById(R.id.telegram).performClick();
        assertEquals("الرجاء التأكد من تثبيت telegram على جهازك", toast());

        IntentFilter browse = new IntentFilter(Intent.ACTION_VIEW);
        browse.addCategory(Intent.CATEGORY_DEFAULT);
        browse.addDataScheme("https");
        install("com.browser", browse);
        v.findViewById(R.id.facebook).performClick();
        assertEquals("https://www.facebook.com/example.developer", next(m).getDataString());
        v.findViewById(R.id.telegram).performClick();
        assertEquals("https://t.me/ExampleDeveloper", next(m).getDataString());
        v.findViewById(R.id.email).performClick();
        Intent email = next(m).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[] {"developer@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        about.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(toast().startsWith("لا تنسوني"));
    }
}
