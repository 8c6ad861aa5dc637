/*
 * Robolectric tests of the article reader, opened from row 0 of the reading list. They cover its
 * text, a shared seek bar that sets either text size or speech speed, reading aloud through
 * TextToSpeech, sharing and starring. The Tts shadow reports the engine as speaking until it is
 * stopped or shut down, so a speed change can tell whether to carry on speaking. slide() drives
 * the bar's listener as a drag does, and rate() reads back the rate the engine was given.
 */
package com.dravezo.rasul_allah;

import static com.dravezo.rasul_allah.ReadingListTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.net.ConnectivityManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.*;
import com.dravezo.rasul_allah.Activity.MainActivity;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** The reader, opened from the reading list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderTest.Tts.class)
public class ReaderTest {
    /** The engine speaks until stopped (Robolectric's has no isSpeaking). */
    @Implements(TextToSpeech.class)
    public static class Tts extends ShadowTextToSpeech {
        @Implementation protected boolean isSpeaking() { return !isStopped() && !isShutdown(); }
    }
    static ShadowTextToSpeech tts() { return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()); }
    /**
     * TextToSpeech keeps the speech rate in its mParams bundle as a percentage, so a speed of 1.5
     * reads back as 150.
     */
    static int rate() { return ((android.os.Bundle) ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams")).getInt("rate"); }
    static void slide(SeekBar bar, int to) {
        // Calls the listener's start and stop around setProgress, as a user's drag would.
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(to);
        l.onStopTrackingTouch(bar);
    }
    /**
     * Converts sp to pixels, the unit getTextSize() returns.
     */
    static float sp(Activity a, float size) { return size * a.getResources().getDisplayMetrics().scaledDensity; }
    static void speak(Activity r) { menu(r, R.id.toolbar).performIdentifierAction(R.id.item_speak, 0); }

    @Test
    public void reader() throws Exception {
        ActivityController<Activity> list = list(true);
        ActivityController<Activity> rc = read(list, 0);
        Activity r = rc.get();
        String[] t = texts();
        assertEquals(t[0], ((CollapsingToolbarLayout) r.findViewById(R.id.tool_bar_title)).getTitle().toString());
        assertEquals(t[1], ((TextView) r.findViewById(R.id.tv_read_about_mohamed)).getText().toString());
        SeekBar bar = r.findViewById(R.id.seek_bar_scalable_text);
        r.findViewById(R.id.fb_scale).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // For text size the bar opens at 18.
        assertEquals(18, bar.getProgress());
        slide(bar, 25);
        speak(r);
        ShadowTextToSpeech first = tts();
        assertEquals(t[1], first.getLastSpokenText());
        r.findViewById(R.id.fb_speed_speak).performClick();
        // For speed the bar shows the speed times 20: 1.0 gives 20, and sliding to 30 stores 1.5.
        assertEquals(20, bar.getProgress());
        slide(bar, 30);
        assertEquals(1.5f, prefs().getFloat("speed_speak", 0), 0);
        // Changing speed stops the speaking engine and builds a new one. Once its onInit is driven
        // by hand, it carries on with the same text at rate 150.
        assertTrue(first.isStopped() && tts() != first);
        tts().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(t[1], tts().getLastSpokenText());
        assertEquals(150, rate());
        speak(r);
        // The speak item toggles: a second press stops, a third speaks again, leaving two texts on
        // this engine.
        assertTrue(tts().isStopped());
        speak(r);
        assertEquals(2, tts().getSpokenTextList().size());
        r.findViewById(R.id.fb_share).performClick();
        Intent share = shadowOf(r).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps a text of title, body, the app's share line and the app link, each
        // followed by " :" and a blank line.
        assertEquals(t[0] + " :\n \n" + t[1] + " :\n \n" + r.getString(R.string.shar_app) + " :\n \n"
            + MainActivity.Companion.getURI_THIS_APPLICATION(), share.getStringExtra(Intent.EXTRA_TEXT));
        star(rc);
        // Starring toggles is_fav0 on, and a second star turns it off.
        assertTrue(prefs().getBoolean("is_fav0", false));
        star(rc);
        assertFalse(prefs().getBoolean("is_fav0", true));
        back(list, rc);
        Activity next = read(list, 1).get();
        // The size set to 25 carries over to the next article.
        assertEquals(sp(next, 25), ((TextView) next.findViewById(R.id.tv_read_about_mohamed)).getTextSize(), 0.01);
    }

    @Test
    public void seekBarFloorAndRate() throws Exception {
        prefs().edit().putFloat("speed_speak", 1.5f).commit();
        ActivityController<Activity> rc = read(list(true), 0);
        Activity r = rc.get();
        SeekBar bar = r.findViewById(R.id.seek_bar_scalable_text);
        TextView text = r.findViewById(R.id.tv_read_about_mohamed);
        float size = text.getTextSize();
        r.findViewById(R.id.fb_speed_speak).performClick();
        // A stored speed of 1.5 opens the bar at 30.
        assertEquals(30, bar.getProgress());
        ShadowTextToSpeech first = tts();
        slide(bar, 5);
        // Speed has a floor: sliding to 5 snaps the bar to 15, stored as 0.75 and applied as rate
        // 75.
        assertEquals(15, bar.getProgress());
        assertEquals(0.75f, prefs().getFloat("speed_speak", 0), 0);
        tts().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(75, rate());
        assertTrue(first.isShutdown());
        // Nothing was speaking, so the new engine stays silent.
        assertNull(tts().getLastSpokenText());
        // The speed slider leaves the text size alone.
        assertEquals(size, text.getTextSize(), 0);
        r.findViewById(R.id.fb_more).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        r.findViewById(R.id.fb_scale).performClick();
        slide(bar, 3);
        // Text size also floors, at 15 sp, when slid to 3.
        assertEquals(15f, prefs().getFloat("size_text", 0), 0);
        assertEquals(sp(r, 15), text.getTextSize(), 0.01);
        rc.pause().stop().destroy();
        // Destroying the reader shuts down its engine.
        assertTrue(tts().isShutdown());
    }

    @Test
    public void speakWithoutNetworkShowsToast() throws Exception {
        Activity r = read(list(true), 0).get();
        ConnectivityManager cm = (ConnectivityManager) r.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Empty capabilities mean no internet, so speak only shows the toast.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        speak(r);
        assertNull(tts().getLastSpokenText());
        assertEquals("الرجاء التأكد من توفر الإنترنت لديك لقراءة النص", toast());
    }
}
