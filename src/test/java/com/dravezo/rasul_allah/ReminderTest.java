/*
 * Checks the reminder path under Robolectric, from MainActivity scheduling to a posted
 * notification. Starting MainActivity schedules a 36-hour one-shot job that persists across
 * reboots on the runner's SDK, a periodic job at SDK 24, and a repeating ELAPSED_REALTIME_WAKEUP
 * alarm aimed at MyBroadcastReceived at SDK 19. Running the job service or the receiver then posts
 * at most one notification. Shared helpers set the process importance, run either entry point and
 * count notifications. Tests flip the last-post time and the notification switch in the "my_app"
 * preferences and watch whether a reminder appears.
 */
package com.dravezo.rasul_allah;

import static android.app.ActivityManager.RunningAppProcessInfo.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.job.*;
import android.content.*;
import android.content.res.Resources;
import android.os.*;
import androidx.core.app.NotificationCompat;
import com.dravezo.rasul_allah.Activity.*;
import com.dravezo.rasul_allah.Encapsolation.DataAboutMohamed;
import java.util.*;
import java.util.concurrent.TimeUnit;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** Reminders scheduled by MainActivity, posted by MyJobService or MyBroadcastReceived. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReminderTest.Stack.class)
public class ReminderTest {
    /** Robolectric records no activity that TaskStackBuilder starts (startActivitiesAsUser): hand them to startActivities. */
    @Implements(TaskStackBuilder.class)
    public static class Stack {
        /**
         * The builder being started; its intents are read when startActivities is intercepted.
         */
        @RealObject TaskStackBuilder real;

        /**
         * Replaces the builder's own start so the whole stack goes through the application's
         * startActivities, where Robolectric records each intent.
         */
        @Implementation
        protected void startActivities() {
            RuntimeEnvironment.getApplication().startActivities(real.getIntents());
        }
    }

    /**
     * 36 hours in milliseconds (36 × 3,600,000 = 129,600,000), the delay and interval every test
     * expects.
     */
    static final long H36 = 129600000L;
    /**
     * Preference key for the time of the last posted reminder; gateOffAndForegroundHoldBack moves
     * it to either side of the 36-hour mark.
     */
    static final String LAST = "key_last_published_notification";
    final Context ctx = RuntimeEnvironment.getApplication();
    final NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    final JobScheduler js = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);

    @Before
    public void setUp() throws Exception {
        Host.knowSounds();
        // Each test starts with the process marked cached, so reminders are not held back for
        // being in the foreground.
        front(ctx, false);
    }

    @After
    public void restoreSdk() {
        // Tests that force SDK_INT to 24 or 19 leave it changed; restoring the runner's level
        // keeps later tests on the default path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
    }

    /**
     * Reports one process for the package through the shadow ActivityManager: FOREGROUND counts
     * the app as visible, CACHED as in the background.
     */
    static void front(Context c, boolean front) {
        RunningAppProcessInfo p = new RunningAppProcessInfo(c.getPackageName(), 1, null);
        p.importance = front ? IMPORTANCE_FOREGROUND : IMPORTANCE_CACHED;
        shadowOf((ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(p));
    }

    SharedPreferences prefs() {
        // The file name and mode 0 (MODE_PRIVATE) must match what the reminder code reads, or the
        // keys set here have no effect.
        return ctx.getSharedPreferences("my_app", 0);
    }

    int posted() {
        return shadowOf(nm).getAllNotifications().size();
    }

    /**
     * Makes one reminder attempt, through the job service when job is true and otherwise through
     * the receiver, with the app in the foreground or background as given.
     */
    void run(boolean job, boolean front) throws Exception {
        front(ctx, front);
        if (job) {
            MyJobService s = Robolectric.setupService(MyJobService.class);
            // The service is a Context of its own, so the process list is set through it as well.
            front(s, front);
            // False from onStartJob means the work finished inside the call and no jobFinished is
            // pending.
            assertFalse(s.onStartJob(null));
        } else {
            new MyBroadcastReceived().onReceive(ctx, new Intent(ctx, MyBroadcastReceived.class));
        }
    }

    @Test
    public void mainSchedulesJobThatPostsOneReminder() throws Exception {
        // The launcher intent opens the splash screen; advancing the looper 2.2 s lets it start
        // its next activity, which is then run and schedules the job.
        Activity splash = Host.start(ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName())).get();
        ShadowLooper.idleMainLooper(2200, TimeUnit.MILLISECONDS);
        Host.start(shadowOf(splash).getNextStartedActivity());
        List<JobInfo> jobs = js.getAllPendingJobs();
        assertEquals(1, jobs.size());
        JobInfo job = jobs.get(0);
        assertTrue(job.isPersisted());
        assertFalse(job.isPeriodic());
        assertEquals(H36, job.getMinLatencyMillis());
        // Starts whatever service class the job names, so the test checks that the scheduled job
        // is the one that posts.
        JobService s = Robolectric.setupService(Class.forName(job.getService().getClassName()).asSubclass(JobService.class));
        front(s, false);
        s.onStartJob(null);
        assertEquals(1, posted());
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("1", n.getChannelId());
        assertEquals("1", nm.getNotificationChannels().get(0).getId());
        // Posting stores the post time under LAST; it must fall within the last minute.
        assertTrue(System.currentTimeMillis() - prefs().getLong(LAST, 0) < 60000);
    }

    @Test
    public void periodicUpToApi24AlarmBelow21() throws Exception {
        // At SDK 24 the same start gives a periodic job repeating every 36 hours.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 24);
        Host.start(new Intent(ctx, MainActivity.class));
        JobInfo job = js.getAllPendingJobs().get(0);
        assertTrue(job.isPeriodic());
        assertEquals(H36, job.getIntervalMillis());
        // At SDK 19, below JobScheduler's API 21, the start sets an alarm instead.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        Host.start(new Intent(ctx, MainActivity.class));
        ShadowAlarmManager am = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = am.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(H36, alarm.getIntervalMs());
        assertEquals(MyBroadcastReceived.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Firing the alarm queues the broadcast; idling the main looper delivers it so the
        // receiver posts.
        am.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, posted());
    }

    @Test
    public void gateOffAndForegroundHoldBack() throws Exception {
        // Both entry points must pass the same three gates, tried in this order.
        for (boolean job : new boolean[] {true, false}) {
            long now = System.currentTimeMillis();
            // Last post a minute short of 36 hours ago: not due yet, so nothing posts.
            prefs().edit().putLong(LAST, now - H36 + 60000).commit();
            run(job, false);
            assertEquals(0, posted());
            // Due by a minute, but with the notification switch off: still nothing.
            prefs().edit().putLong(LAST, now - H36 - 60000).putBoolean(MainActivity.Companion.getKEY_NOTIFICATION(), false).commit();
            run(job, false);
            assertEquals(0, posted());
            prefs().edit().putBoolean(MainActivity.Companion.getKEY_NOTIFICATION(), true).commit();
            // Due and switched on, but the app is in the foreground: held back.
            run(job, true);
            assertEquals(0, posted());
            // Only when the reminder is due, the switch is on and the app is in the background
            // does it post, and LAST moves to now or later.
            run(job, false);
            assertEquals(1, posted());
            assertTrue(prefs().getLong(LAST, 0) >= now);
            // Clearing the notification lets the second entry point start again from zero.
            nm.cancelAll();
        }
    }

    @Test
    public void eachKindOpensItsScreen() throws Exception {
        Resources r = ctx.getResources();
        Set<String> seen = new HashSet<>();
        // The screen a post targets varies between posts, so up to 400 tries are made until three
        // distinct target classes appear.
        for (int i = 0; i < 400 && seen.size() < 3; i++) {
            // Clearing the preferences drops LAST so every try is due.
            prefs().edit().clear().commit();
            run(false, false);
            Notification n = shadowOf(nm).getNotification(0);
            Intent in = shadowOf(n.contentIntent).getSavedIntent();
            String cls = in.getComponent().getClassName();
            if (!seen.add(cls)) continue;
            String title = n.extras.getString(NotificationCompat.EXTRA_TITLE);
            String big = n.extras.getString(NotificationCompat.EXTRA_BIG_TEXT);
            Activity a = Host.start(in).get();
            shadowOf(Looper.getMainLooper()).idle();
            // MainActivity posts carry a line from notification_rasul_allah, which is also the big
            // text.
            if (cls.equals(MainActivity.class.getName())) {
                String text = in.getStringExtra("notification_text");
                assertTrue(Arrays.asList(r.getStringArray(R.array.notification_rasul_allah)).contains(text));
                assertEquals(text, big);
                continue;
            }
            assertTrue(in.getBooleanExtra("from_notification", false));
            // Back from a screen opened by a notification starts further activities; they are
            // drained into next, each inserted at the front.
            a.onBackPressed();
            List<String> next = new ArrayList<>();
            for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) next.add(0, s.getComponent().getClassName());
            if (cls.equals(ReadAboutMohamed.class.getName())) {
                DataAboutMohamed d = (DataAboutMohamed) in.getSerializableExtra("about_mohamed");
                String[] about = r.getStringArray(R.array.about_mohamed);
                // about_mohamed holds a title and a body per entry at 2·id and 2·id+1; id 3, for
                // example, uses items 6 and 7.
                assertEquals(about[d.getId() * 2], title);
                assertEquals(about[d.getId() * 2 + 1], big);
                assertTrue(in.getBooleanExtra("read_all", false));
                assertEquals(Arrays.asList(MainActivity.class.getName(), ShowAboutMohamed.class.getName()), next);
            } else {
                assertEquals(AskAboutMohamed4Answer.class.getName(), cls);
                List<String> q = Arrays.asList(r.getStringArray(R.array.question_about_mohamed));
                int at = q.indexOf(title);
                // question_about_mohamed holds six items per question, starting with its text. The
                // big text is the next four items, one per line with a trailing newline; a
                // question at 12 uses items 13 to 16.
                assertEquals(0, at % 6);
                assertEquals(String.join("\n", q.subList(at + 1, at + 5)) + "\n", big);
                assertEquals(Arrays.asList(MainActivity.class.getName()), next);
            }
        }
        // Fails if 400 tries did not reach all three kinds.
        assertEquals(3, seen.size());
    }
}
