/*
 * Shows one DataAboutMohamed entry taken from the launching intent. Its title goes in a collapsing
 * toolbar and its content in a text view, and the reader can scale the text, change the speech
 * rate, share the text, mark it as a favorite or have it read aloud. Text size, speech rate,
 * favorite flags and an open counter all live in one SharedPreferences file, which onCreate opens
 * before anything reads it. A single seek bar serves both text size and speech rate, and its tag
 * chooses which one; fb_scale and fb_speed_speak set that tag and show the bar, and fb_more hides
 * it again. Reading aloud goes through a TextToSpeech engine that is rebuilt whenever the rate is
 * saved and released on back press and in onDestroy.
 */
package com.dravezo.rasul_allah.Activity

import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.SeekBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.dravezo.rasul_allah.Encapsolation.DataAboutMohamed
import com.dravezo.rasul_allah.MyClasses.OperatorWithMyAppAd
import com.dravezo.rasul_allah.R
import kotlinx.android.synthetic.main.activity_read_about_mouhamed.*

import java.util.Locale

/**
 * Both preference fields are null until inflateSharedprefrences runs, so every !! use depends on
 * that call coming first in onCreate.
 */
class ReadAboutMohamed : AppCompatActivity() {
    var sharedPreferences: SharedPreferences? = null
    var sharedPreferencesEditor: SharedPreferences.Editor? = null
    var aboutMohamed: DataAboutMohamed? = null
    private lateinit var textToSpeech: TextToSpeech
    /**
     * The rate is stored multiplied by nothing, as a float; the seek bar shows it times 20, so a
     * stored 1.0 appears as progress 20.
     */
    private val KEY_SPEED_SPEAK = "speed_speak"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_read_about_mouhamed)
        setSupportActionBar(toolbar)
        // Holds the mode of fb_more: true after fb_scale or fb_speed_speak opened the seek bar, so
        // the next fb_more click closes the bar instead of toggling the button menu.
        var clickBtn = false
        inflateSharedprefrences()
        // Runs on every onCreate, including recreations, so the counter rises once per creation,
        // not once per visible entry.
        getAndPutShowAds()

        // Restores the saved text size, defaulting to 18 when nothing was saved.
        tv_read_about_mohamed.setTextSize(sharedPreferences!!.getFloat(SIZE_TEXT, 18f))
        // The activity needs a DataAboutMohamed under KEY_ABOUT_MOHAMED in its intent. Without it
        // the cast throws.
        aboutMohamed = intent.getSerializableExtra(ShowAboutMohamed.KEY_ABOUT_MOHAMED) as DataAboutMohamed
        // The same asset typeface is applied to both the expanded and collapsed title so the font
        // does not change as the toolbar collapses.
        tool_bar_title.run {
            title = aboutMohamed!!.titel
            val typeface = Typeface.createFromAsset(context!!.assets, "font/font_ar.ttf")
            setExpandedTitleTextAppearance(R.style.ExpandedAppBar)
            setCollapsedTitleTextAppearance(R.style.CollapsedAppBar)
            setCollapsedTitleTypeface(typeface)
            setExpandedTitleTypeface(typeface)
        }
        tv_read_about_mohamed.text = aboutMohamed!!.content
        createTextSpeaker()
        fb_more.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // In seek bar mode, a click hides the bar, spins fb_more a full turn and restores
                // its icon, leaving the three action buttons hidden.
                if (clickBtn) {
                    MainActivity.soundWhenClickButton(
                        this@ReadAboutMohamed,
                        R.raw.sound_button_click
                    )
                    clickBtn = false
                    seek_bar_scalable_text.run {
                        setAnimation(
                            AnimationUtils.loadAnimation(
                                this@ReadAboutMohamed,
                                R.anim.anim_move_from_place_to_bottom_for_fb
                            )
                        )
                        visibility = View.GONE
                    }
                    fb_more.animate().rotation(360f).apply {
                        duration = 1000
                    }
                    fb_more.setImageResource(R.drawable.btn_show_more_setting)
                } else {
                    // Menu mode toggles on the current rotation: from 0 a click turns to 225 and
                    // slides the three buttons in; a second click turns back to 0 and slides them
                    // out. After a 360 spin the rotation is not 225, so the next click opens the
                    // menu.
                    if (fb_more.rotation != 225f) {
                        fb_more.animate().rotation(225f).duration = 500
                        anim(R.anim.anim_move_from_bottom_to_place_for_fb)
                    } else {
                        fb_more.animate().rotation(0f).duration = 500
                        anim(R.anim.anim_move_from_place_to_bottom_for_fb)
                    }
                }
            }
        })

        // Opens the seek bar for text size; tag true makes onProgressChanged resize the text live.
        fb_scale.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                MainActivity.soundWhenClickButton(
                    this@ReadAboutMohamed,
                    R.raw.sound_button_click
                )
                clickBtn = true
                anim(R.anim.anim_move_from_place_to_bottom_for_fb)
                fb_more.animate().rotation(0f).apply {
                    duration = 200
                }
                fb_more.setImageResource(R.drawable.btn_save_size_font)
                seek_bar_scalable_text.run {
                    setAnimation(
                        AnimationUtils.loadAnimation(
                            this@ReadAboutMohamed,
                            R.anim.anim_move_from_bottom_to_place_for_fb
                        )
                    )
                    visibility = View.VISIBLE
                    tag = true
                    // The bar starts at the saved size, for example 18 when nothing is stored.
                    progress = sharedPreferences!!.getFloat(SIZE_TEXT, 18f).toInt()
                }

            }
        })
        // Opens the same seek bar for speech rate; tag false stops live resizing so dragging
        // changes nothing until the touch ends.
        fb_speed_speak.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                MainActivity.soundWhenClickButton(
                    this@ReadAboutMohamed,
                    R.raw.sound_button_click
                )
                clickBtn = true
                anim(R.anim.anim_move_from_place_to_bottom_for_fb)
                fb_more.animate().rotation(0f).apply { duration = 200 }
                fb_more.setImageResource(R.drawable.btn_save_size_font)
                seek_bar_scalable_text.run {
                    setAnimation(
                        AnimationUtils.loadAnimation(
                            this@ReadAboutMohamed,
                            R.anim.anim_move_from_bottom_to_place_for_fb
                        )
                    )
                    visibility = View.VISIBLE
                    tag = false
                    // A stored rate of 1.0 gives progress 20, and 1.5 gives 30.
                    progress = (sharedPreferences!!.getFloat(KEY_SPEED_SPEAK, 1f) * 20).toInt()
                }

            }

        })
        fb_share.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                MainActivity.soundWhenClickButton(
                    this@ReadAboutMohamed,
                    R.raw.sound_button_click
                )
                // Shares the title, the full text, a string resource and
                // MainActivity.URI_THIS_APPLICATION as one plain-text message through a chooser.
                val share:Intent = Intent(Intent.ACTION_SEND)
                val title:String = tool_bar_title.title.toString()
                val contentText:String = tv_read_about_mohamed.text.toString()
                share.putExtra(Intent.EXTRA_TEXT,
                        "$title :\n \n"
                        +"$contentText :\n \n"
                        +"${getString(R.string.shar_app)} :\n \n"
                        + MainActivity.URI_THIS_APPLICATION)
                share.type = "text/plain"
                startActivity(Intent.createChooser(share,"المشاركة معا -> "));
            }

        })
        seek_bar_scalable_text.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

                // Progress below 15 is pushed back to 15. Setting it calls this listener again
                // with 15, and the early return skips the first value. The floor is 15 sp for text
                // and 15 / 20 = 0.75 for speech rate.
                if (progress < 15) {
                    seekBar!!.progress = 15
                    return
                }
                // tag true: the bar scales the text, false: it sets the speech rate
                if (seekBar?.tag.toString().toBoolean()) {
                    tv_read_about_mohamed.setTextSize(progress.toFloat())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // Values are saved only when the drag ends, so intermediate positions are never
            // persisted.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (seekBar?.tag.toString().toBoolean()) {
                    // commit() writes synchronously, while the speech rate below uses apply().
                    sharedPreferencesEditor!!.putFloat(SIZE_TEXT, seekBar?.progress!!.toFloat())
                        .commit()
                } else {
                    // Progress 30 becomes rate 1.5; progress 15 becomes 0.75.
                    val speed:Float = (seekBar?.progress!!.toFloat()/20)
                    sharedPreferencesEditor!!.putFloat(KEY_SPEED_SPEAK,speed).apply()
                    textToSpeech.setSpeechRate(speed)
                    val wasSpeaking = textToSpeech.isSpeaking
                    if(wasSpeaking) textToSpeech.stop()
                    textToSpeech.shutdown()
                    // The old engine is released and a new one built. callTextToSpeak is set only
                    // if it was reading, so reading restarts at the new rate once the new engine
                    // finishes init. apply() updates the in-memory preferences at once, so onInit
                    // reads the new rate.
                    createTextSpeaker(wasSpeaking)
                }


            }


        })

    }
    /**
     * Builds a new engine each call. The default false means a fresh engine stays silent until the
     * user asks; true makes onInit start reading at once.
     */
    private fun createTextSpeaker(callTextToSpeak:Boolean = false) {
            // TextToSpeech initialises asynchronously. textToSpeech is assigned before onInit runs, so the
            // callback can use it.
            textToSpeech = TextToSpeech(applicationContext,
                object : TextToSpeech.OnInitListener {
                    override fun onInit(status: Int) {
                        // On ERROR the engine is left without language or rate, and reading is not
                        // restarted.
                        if (status != TextToSpeech.ERROR) {
                            // The language is set to Arabic and the rate is read from preferences
                            // on every init, so a rebuilt engine picks up the rate saved just
                            // before.
                            textToSpeech.language = Locale("ar")
                            textToSpeech.setSpeechRate(sharedPreferences!!.getFloat(KEY_SPEED_SPEAK, 1f))

                            if(callTextToSpeak) readText()
                        }
                    }
                })


    }
    /**
     * Reads, increments and stores the MainActivity.KEY_COUNT_ENTER_ACT_READ counter, starting
     * from 0 when absent.
     */
    private fun getAndPutShowAds() {
        var countEnterActRead = sharedPreferences!!.getInt(MainActivity.KEY_COUNT_ENTER_ACT_READ, 0)
        countEnterActRead++;
        sharedPreferencesEditor!!.putInt(MainActivity.KEY_COUNT_ENTER_ACT_READ, countEnterActRead)
            .apply();

    }


    private fun inflateSharedprefrences() {
        sharedPreferences = getSharedPreferences(MainActivity.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
        sharedPreferencesEditor = sharedPreferences!!.edit()
    }

    /**
     * Each button gets its own Animation instance. Visibility follows the resource: the slide-in
     * resource shows all three buttons, and any other resource makes them INVISIBLE, which keeps
     * their layout space.
     */
    private fun anim(anim: Int) {
        fb_scale.setAnimation(AnimationUtils.loadAnimation(this@ReadAboutMohamed, anim))
        fb_share.setAnimation(AnimationUtils.loadAnimation(this@ReadAboutMohamed, anim))
        fb_speed_speak.setAnimation(AnimationUtils.loadAnimation(this@ReadAboutMohamed, anim))
        if (anim == R.anim.anim_move_from_bottom_to_place_for_fb) {
            fb_scale.visibility = View.VISIBLE
            fb_speed_speak.visibility = View.VISIBLE
            fb_share.visibility = View.VISIBLE
        } else {
            fb_scale.visibility = View.INVISIBLE
            fb_speed_speak.visibility = View.INVISIBLE
            fb_share.visibility = View.INVISIBLE

        }

    }

    override fun onResume() {
        super.onResume()
        // Hands view_ad to OperatorWithMyAppAd on every resume, not just on the first.
        OperatorWithMyAppAd.getInstance(this).setAdToViewGroup(view_ad)
    }

    /**
     * Item 0 of the menu is taken as the favorite item, and its icon mirrors the entry's current
     * flag.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.is_favorite, menu)
        menu!!.getItem(0).run {
            if (aboutMohamed!!.isFavorite) {
                setIcon(R.drawable.is_favorite)
            } else {
                setIcon(R.drawable.not_favorite)
            }
        }
        return true
    }

    /**
     * On API 23 and up, only a network with WIFI or CELLULAR transport counts as connected; a null
     * network or capabilities gives false. Older versions use activeNetworkInfo.isConnected, and a
     * null info falls through to false.
     */
    private fun checkFoundInternet(context: Context): Boolean {
        val connectionManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = connectionManager.activeNetwork
            val capabilities =
                if (network != null) connectionManager.getNetworkCapabilities(network) else null
            return when {
                capabilities == null -> false
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                else -> false
            }
        } else {
            connectionManager.activeNetworkInfo?.run {
                return isConnected
            }
        }
        return false
    }

    /**
     * Returns true for every item, so no selection reaches the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.add_favorite) {
            // The flag is flipped in the held object and stored under IS_FAVORITE plus the entry
            // id, so each entry keeps its own key. The updated object goes back to the caller in
            // onBackPressed.
            aboutMohamed!!.isFavorite = !aboutMohamed!!.isFavorite
            sharedPreferencesEditor!!.putBoolean(
                ShowAboutMohamed.IS_FAVORITE.plus(aboutMohamed!!.id),
                aboutMohamed!!.isFavorite
            )
                .apply()
            if (aboutMohamed!!.isFavorite) {
                item.setIcon(R.drawable.is_favorite)
            } else {
                item.setIcon(R.drawable.not_favorite)
            }
        } else {
            // Any item other than add_favorite acts as the speak toggle. It stops the engine when
            // speaking, otherwise it starts reading.
            if (textToSpeech.isSpeaking) {
                textToSpeech.stop()
                item.setIcon(R.drawable.ic_speak)
            } else {
                readText(item)
            }
        }

        return true
    }

    /**
     * With no item, as when onInit restarts reading, the menu icon is left as it is.
     */
    private fun readText(item: MenuItem? = null) {
            // Speech is started only when checkFoundInternet returns true; otherwise a long toast
            // is shown and the icon stays unchanged.
            if (checkFoundInternet(this)) {
                item?.setIcon(R.drawable.ic_stop_speak)
                // QUEUE_FLUSH drops anything still queued, so each call reads the whole text from
                // the start.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    textToSpeech.speak(
                        tv_read_about_mohamed.text.toString(),
                        TextToSpeech.QUEUE_FLUSH,
                        null,
                        null
                    )
                } else {
                    textToSpeech.speak(tv_read_about_mohamed.text.toString(), TextToSpeech.QUEUE_FLUSH, null)
                }
            } else {
                MainActivity.showToast(this, "الرجاء التأكد من توفر الإنترنت لديك لقراءة النص", Toast.LENGTH_LONG)
            }



    }

    override fun onBackPressed() {
        // When opened with MainActivity.FROM_NOTIFICATION, a back stack of MainActivity then
        // ShowAboutMohamed is started instead of returning a result.
        if (intent.getBooleanExtra(MainActivity.FROM_NOTIFICATION, false)) {
            TaskStackBuilder.create(this)
                .addNextIntent(Intent(this, MainActivity::class.java))
                .addNextIntent(Intent(this, ShowAboutMohamed::class.java)).startActivities()

        } else {
            // Otherwise result code 1 carries the possibly changed entry back under
            // KEY_ABOUT_MOHAMED.
            setResult(1, Intent().putExtra(ShowAboutMohamed.KEY_ABOUT_MOHAMED, aboutMohamed))
        }
        // Speech stops before leaving, and shutdown releases the engine; onDestroy calls shutdown
        // again on the same engine.
        textToSpeech.stop()
        textToSpeech.shutdown()
        super.onBackPressed()
    }

    /** Any other way out, such as finish or a recreation, releases the engine here. */
    override fun onDestroy() {
        textToSpeech.shutdown()
        super.onDestroy()
    }

    companion object {
        /**
         * Shared key for the saved text size, also read by the seek bar when it opens in text
         * mode.
         */
        val SIZE_TEXT: String = "size_text";
    }
}
