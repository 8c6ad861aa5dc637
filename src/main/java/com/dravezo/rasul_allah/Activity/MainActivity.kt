/*
 * Runs the app's home screen: on creation it clears old background work, then schedules or removes
 * the recurring notification work according to a stored switch, and reveals five animated buttons
 * whose clicks open other screens or dialogs. Three preference files back it: "my_app" holds the
 * notification switch, "my_app_sound" the click-sound switch, and "like" the back-press counter
 * and the auto-start prompt flag. The drawer header's switches write those preferences, and the
 * notification switch immediately reapplies scheduling. The companion object holds shared keys and
 * helpers that need only a Context, such as the click sound, a single reused toast, the network
 * check and degree formatting.
 */
package com.dravezo.rasul_allah.Activity

import android.app.AlarmManager
import android.app.ActivityManager
import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.view.children
import androidx.drawerlayout.widget.DrawerLayout

import com.dravezo.rasul_allah.Dialog.DialogAbout
import com.dravezo.rasul_allah.Dialog.DialogFragmentLikeFragment
import com.dravezo.rasul_allah.Dialog.DialogGetPermissionForChinesPhones
import com.dravezo.rasul_allah.Dialog.DialogShowTextNotification
import com.dravezo.rasul_allah.Dialog.OnButtonDialogClick
import com.dravezo.rasul_allah.MyBroadcastReceived
import com.dravezo.rasul_allah.MyClasses.MyTextView
import com.dravezo.rasul_allah.MyJobService
import com.dravezo.rasul_allah.R
import com.google.android.material.navigation.NavigationView

import kotlin.random.Random

class MainActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Set by each back press that reaches the non-drawer branch and cleared 1500 ms later; a back
     * press while it is true finishes the activity.
     */
    private var exit: Boolean = false
    private var actionBarDrawerToggle: ActionBarDrawerToggle? = null
    private var sharedPreferences: SharedPreferences? = null
    private var sharedPreferencesEditor: SharedPreferences.Editor? = null
    /**
     * OLD_JOB_ID is only ever cancelled, on each launch; NEW_JOB_ID is the id the notification job
     * is scheduled under.
     */
    private val OLD_JOB_ID = 1
    private val NEW_JOB_ID = 2
    /**
     * Filled in onCreate before the reveal thread starts iterating over it.
     */
    private var arrayButton: ArrayList<TextView>? = null
    /**
     * Order matters: old work is cancelled before the preferences are read, so
     * schedulerNotificationOrRemoveScheduler recreates only what the switch allows.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Does nothing on Lollipop and above; below it, flattens every CardView corner in the
        // content tree.
        removeRadios(findViewById<View>(android.R.id.content).rootView as ViewGroup)
        // Both cancellations run on every launch, so a job under the old id or an alarm from the
        // pre-Lollipop path never survives next to the new scheduling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            jobScheduler.cancel(OLD_JOB_ID)
        }
        scheduleAlarm.cancel(getPendingIntent())

        sharedPreferences = getSharedPreferences(SHARED_PREFERENCES_LIKE, Context.MODE_PRIVATE)
        // One editor is kept for the "like" file and reused by the back-press and auto-start
        // callbacks, each of which applies its own change.
        sharedPreferencesEditor = sharedPreferences!!.edit()
        checkAutoStartPermissionForChinesPhone()
        schedulerNotificationOrRemoveScheduler()
        // Set when the activity is opened with notification text; the text is then shown in a
        // dialog over the home screen.
        if (intent.hasExtra(TEXT_NOTIFIACTION)) {
            val text = intent.getStringExtra(TEXT_NOTIFIACTION)
            DialogShowTextNotification.getDialog(text!!).show(supportFragmentManager, null)
        }

        actionBarDrawerToggle = ActionBarDrawerToggle(
            this,
            findViewById(R.id.drawer_layout_first_screen),
            R.string.app_name,
            R.string.app_name
        )
        findViewById<DrawerLayout>(R.id.drawer_layout_first_screen).addDrawerListener(
            actionBarDrawerToggle!!
        )
        findViewById<ImageView>(R.id.btn_setting).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer_layout_first_screen).openDrawer(
                findViewById<NavigationView>(R.id.nav_first_layout)
            )
        }
        findViewById<Toolbar>(R.id.tool_bar_first_screen).setNavigationOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer_layout_first_screen).openDrawer(Gravity.RIGHT)
        }
        // Any toolbar menu item opens the reading screen with KEY_READ_ALL false, whereas the main
        // reading button passes true.
        findViewById<Toolbar>(R.id.tool_bar_first_screen).setOnMenuItemClickListener {
            soundWhenClickButton(this, R.raw.sound_button_click)
            startActivity(Intent(this, ShowAboutMohamed::class.java).putExtra(KEY_READ_ALL, false))
            true
        }

        arrayButton = ArrayList<TextView>()
        arrayButton!!.add(findViewById<TextView>(R.id.btn_read_about_mohamed))
        arrayButton!!.add(findViewById<TextView>(R.id.btn_level))
        arrayButton!!.add(findViewById<TextView>(R.id.btn_ask_random))
        arrayButton!!.add(findViewById<TextView>(R.id.btn_rate_app))
        arrayButton!!.add(findViewById<TextView>(R.id.btn_about))
        // A background thread only paces the reveal; every view change is posted back with
        // runOnUiThread.
        Thread {
            val animButton = arrayOf(R.anim.anim_button_main_activity1,R.anim.anim_button_main_activity2,R.anim.anim_button_main_activity3,R.anim.anim_button_main_activity4)
            // One of the four animations is picked per launch and the same one is used for all
            // five buttons.
            val animButtonAnim = animButton[Random.nextInt(4)]
            for (i in arrayButton!!){
                // The 110 ms sleep before each button staggers them, so the last of five appears
                // about 550 ms after the thread starts.
                Thread.sleep(110)
                runOnUiThread {
                    // The click listener is attached at the same moment the button is made
                    // visible.
                    i.setOnClickListener(this)
                    i.startAnimation(AnimationUtils.loadAnimation(this,animButtonAnim))
                    i.visibility = View.VISIBLE
                }
            }
        }.start()
        val headerLayout =
            findViewById<NavigationView>(R.id.nav_first_layout).getHeaderView(0)
        headerLayout.findViewById<Switch>(R.id.disable_notification).also {
            it.isChecked = turnNotification
            // commit() writes synchronously, so the reschedule call on the next line reads the new
            // value through turnNotification.
            it.setOnCheckedChangeListener { buttonView, isChecked ->
                getSharedPreferences(
                    SHARED_PREFERENCES_NAME,
                    Context.MODE_PRIVATE
                ).edit().putBoolean(KEY_NOTIFICATION, isChecked).commit()
                schedulerNotificationOrRemoveScheduler()
            }
        }
        headerLayout.findViewById<Switch>(R.id.disable_sound).also { soundSwitch ->
            soundSwitch.isChecked = getSharedPreferences(SHARED_PREFERENCES_NAME_SOUND, Context.MODE_PRIVATE).getBoolean(KEY_PLAY_SOUND,true)
            // A click listener rather than a change listener: isChecked already holds the toggled
            // state when it runs, and that value is stored.
            soundSwitch.setOnClickListener {
                getSharedPreferences(SHARED_PREFERENCES_NAME_SOUND, Context.MODE_PRIVATE).edit().putBoolean(KEY_PLAY_SOUND,soundSwitch.isChecked).commit()
            }
        }
    }

    /**
     * Read fresh from the preferences on every access; when the key has never been written,
     * notifications count as on.
     */
    private val turnNotification: Boolean
        get() = getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean(
            KEY_NOTIFICATION, true
        )

    /**
     * Chooses between the job and the alarm path by SDK level, both for scheduling and for
     * removal.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun schedulerNotificationOrRemoveScheduler() {
        if (turnNotification) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                schedulerLollipopAndHeight()
            } else {
                schedulerKitkatAndLow()
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                jobScheduler.cancel(NEW_JOB_ID)
                // cancelAll removes every job of this app, not just NEW_JOB_ID.
                jobScheduler.cancelAll()
            } else {
                scheduleAlarm.cancel(getPendingIntent())
            }
        }
    }

    private fun checkAutoStartPermissionForChinesPhone() {
        // The key defaults to true, so the prompt is considered on every launch until the user
        // presses the dialog button once.
        if (sharedPreferences!!.getBoolean(KEY_IS_NOT_GET_PERMISSION_AUTO_START_OR_NOT_SHOW,true)) {
            try {
                val intent: Intent = Intent()
                val manufacturer: String = Build.MANUFACTURER
                // Picks a settings screen by manufacturer, compared case-insensitively; for any
                // other manufacturer the intent stays without a component.
                if ("xiaomi".equals(manufacturer, ignoreCase = true)) {
                    intent.setComponent(
                        ComponentName(
                            "com.miui.securitycenter",
                            "com.miui.permcenter.autostart.AutoStartManagementActivity"
                        )
                    )
                } else if ("oppo".equals(manufacturer, ignoreCase = true)) {
                    intent.setComponent(
                        ComponentName(
                            "com.coloros.safecenter",
                            "com.coloros.safecenter.permission.startup.StartupAppListActivity"
                        )
                    )
                } else if ("vivo".equals(manufacturer, ignoreCase = true)) {
                    intent.setComponent(
                        ComponentName(
                            "com.vivo.permissionmanager",
                            "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"
                        )
                    )
                } else if ("Letv".equals(manufacturer, ignoreCase = true)) {
                    intent.setComponent(
                        ComponentName(
                            "com.letv.android.letvsafe",
                            "com.letv.android.letvsafe.AutobootManageActivity"
                        )
                    )
                } else if ("Honor".equals(manufacturer, ignoreCase = true)) {
                    intent.setComponent(
                        ComponentName(
                            "com.huawei.systemmanager",
                            "com.huawei.systemmanager.optimize.process.ProtectActivity"
                        )
                    )
                }
                // The dialog is shown only when at least one activity resolves for the intent; any
                // exception here skips the prompt silently.
                val list: List<ResolveInfo> = packageManager.queryIntentActivities(
                    intent,
                    PackageManager.MATCH_DEFAULT_ONLY
                )
                if (list.size > 0) {
                    DialogGetPermissionForChinesPhones.getDialog(object : OnButtonDialogClick {
                        override fun onClick(degree: Float?) {
                            // The flag is cleared only on the button press, so dismissing the
                            // dialog in another way leaves it to be shown again on a later launch.
                            sharedPreferencesEditor!!.putBoolean(
                                KEY_IS_NOT_GET_PERMISSION_AUTO_START_OR_NOT_SHOW,
                                false
                            ).apply()
                            try {
                                startActivity(intent)
                            } catch (ignored: Exception) {
                            }
                        }
                    }).show(supportFragmentManager, null)
                }
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Plays the centre-image animation only when isClick is false; true does nothing.
     */
    private fun startAnimation(isClick: Boolean) {
        if (isClick == false) {
            findViewById<ImageView>(R.id.first_screen_image_center_child).startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.splash_screen_anim_image_center_child)
            )
        }
    }

    /**
     * An open right drawer is closed first and nothing else happens; otherwise either the like
     * dialog or the press-twice-to-exit logic runs.
     */
    override fun onBackPressed() {
        var count: Int = sharedPreferences!!.getInt(COUNT_LIKE, 0)
        if (findViewById<DrawerLayout>(R.id.drawer_layout_first_screen).isDrawerOpen(Gravity.RIGHT)) {
            findViewById<DrawerLayout>(R.id.drawer_layout_first_screen).closeDrawers()
        } else {
            // Example with network on and NOT_LIKE still true: count 0 is a multiple of 5, so the
            // dialog shows and count becomes 1; pressing again within 1500 ms finishes and stores
            // 2. Later launches see 2, 3, 4 and exit normally until count reaches 5 again.
            if (count % 5 == 0 && sharedPreferences!!.getBoolean(NOT_LIKE, true) && checkNetworkState(
                    this
                )) {
                DialogFragmentLikeFragment.getInstance(object : OnChangeListener {
                    override fun onChange() {
                        // Once the user acts in the like dialog, NOT_LIKE becomes false and the
                        // dialog never returns.
                        sharedPreferencesEditor!!.putBoolean(NOT_LIKE, false).apply()
                    }

                }).show(supportFragmentManager, null)

                sharedPreferencesEditor!!.putInt(COUNT_LIKE, ++count).apply()
            } else {
                if (exit) {
                    finish()
                    sharedPreferencesEditor!!.putInt(COUNT_LIKE, ++count).apply()
                } else {
                    showToast(this, "اضغط مرة اخرى للخروج", Toast.LENGTH_SHORT)
                }
            }
            // Set after either branch, so a second press within 1500 ms of the like dialog or the
            // toast finishes the activity.
            exit = true
            Handler().postDelayed(Runnable {
                exit = false
            }, 1500)
        }
    }

    @get:RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private val jobScheduler: JobScheduler
        get() = getSystemService(JOB_SCHEDULER_SERVICE) as JobScheduler

    private val scheduleAlarm: AlarmManager
        get() = getSystemService(ALARM_SERVICE) as AlarmManager

    /**
     * Request code 0 and the same intent make every call match the same PendingIntent, which is
     * why cancel() elsewhere finds the alarm set here.
     */
    private fun getPendingIntent():PendingIntent{
        return PendingIntent.getBroadcast(
            this, 0, Intent(this, MyBroadcastReceived::class.java).addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES),
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * Schedules only when this app has no pending job at all, so repeated launches do not pile up
     * jobs.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun schedulerLollipopAndHeight() {
        if (jobScheduler.allPendingJobs.size < 1) {
            val componentName = ComponentName(this, MyJobService::class.java)
            val builder = JobInfo.Builder(NEW_JOB_ID, componentName)
            // Up to N the job repeats every 36 hours (129600000 ms); on later versions it is a
            // single run after at least that delay.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N){
                builder.setPeriodic(ONE_DAY_AND_HALF_INTERVAL)
            }else{
                builder.setMinimumLatency(ONE_DAY_AND_HALF_INTERVAL)
            }
            // The job is kept across device reboots.
            builder.setPersisted(true)
            val info = builder.build()
            jobScheduler.schedule(info)
        }
    }

    private fun schedulerKitkatAndLow() {
        // Cancelling first replaces any earlier alarm, and the first repeat is due at once because
        // the start time is the current elapsed time.
        scheduleAlarm.cancel(getPendingIntent())
        scheduleAlarm.setInexactRepeating(
            AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime(),
            ONE_DAY_AND_HALF_INTERVAL,
           getPendingIntent()
        )
    }

    /**
     * Opens the app's store listing, the developer's store page or the about dialog; other item
     * ids are ignored.
     */
    fun onClickItemMenu(item: MenuItem) {
        when (item.itemId) {
            R.id.like_app -> {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(URI_THIS_APPLICATION)))
            }
            R.id.item_more_my_app -> {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(URI_MY_APPLICATION)))
            }
            R.id.item_about -> {
                DialogAbout().show(supportFragmentManager, null)
            }
        }
    }


    /**
     * The click sound plays before dispatch, for every button including ones with no matching id.
     */
    override fun onClick(v: View?) {
        soundWhenClickButton(this,R.raw.sound_button_click)
        when(v!!.id){
            R.id.btn_read_about_mohamed -> {
                startActivity(Intent(this, ShowAboutMohamed::class.java).putExtra(KEY_READ_ALL, true))
            }
            R.id.btn_level -> {
                startActivity(Intent(this, ShowLevel::class.java))
            }
            R.id.btn_ask_random -> {
                startActivity(Intent(this, AskAboutMohamed4Answer::class.java))
            }
            R.id.btn_rate_app -> {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(URI_THIS_APPLICATION)))
            }
            R.id.btn_about -> {
                DialogAbout().show(supportFragmentManager, null)
            }
        }
    }

    companion object{

        /**
         * One Toast shared by every showToast call, created lazily on first use.
         */
        var toast:Toast? = null
        /**
         * Extra key whose presence in the launching intent makes onCreate show the notification
         * text dialog.
         */
        val TEXT_NOTIFIACTION = "notification_text"
        const val DEFAULT_DEGREE_FOR_APP = 100F
        /**
         * 36 hours in milliseconds, used as the job period, the job delay and the alarm interval.
         */
        const val ONE_DAY_AND_HALF_INTERVAL = 129600000L
        const val NOT_LIKE = "notLike"
        const val COUNT_LIKE = "count"
        val KEY_NOTIFICATION = "key_notification"
        val FROM_NOTIFICATION = "from_notification"
        val COUNT_DEGREE_FOR_HELP = 50
        val COUNT_AFTER_WATCH_AD_OR = 5F
        val COUNT_SHOW_ADS_EXIT_LEVEL = 3
        val COUNT_SHOW_ADS_EXIT_READ = 6
        val COUNT_SHOW_CHALLENGE = 10
        val SHOW_ADS_COUNT_4_ANSWER = 4
        val KEY_COUNT_ENTER_THIS_ACT = "count_enter_this_act"
        val KEY_COUNT_ENTER_ACT_READ = "count_read_about_mohamed"
        val KEY_LAST_OPEN_LEVEL_QUESTION = "last_open_level"
        /**
         * The notification switch lives in this file under KEY_NOTIFICATION.
         */
        const val SHARED_PREFERENCES_NAME = "my_app"
        val KEY_COUNT_TRY_PLAY = "count_try_play"
        const val KEY_SHOW_TOAST_LEVEL_QUESTION_SHOW = "show_toast_level_question_show"
        const val KEY_SHOW_TOAST_ASK_ABOUT_MOHAMED = "show_toast_ask_about_mohamed"
        val URI_THIS_APPLICATION = "https://play.google.com/store/apps/details?id=com.dravezo.rasul_allah"
        val URI_MY_APPLICATION = "https://play.google.com/store/apps/developer?id=Sample+Developer"
        /**
         * The like counter, NOT_LIKE and the auto-start flag live in this file.
         */
        const val SHARED_PREFERENCES_LIKE = "like"
        val KEY_IS_NOT_GET_PERMISSION_AUTO_START_OR_NOT_SHOW = "auto_start"
        const val KEY_PLAY_SOUND = "play_sound"
        /**
         * The click-sound switch lives in this file under KEY_PLAY_SOUND, defaulting to on.
         */
        const val SHARED_PREFERENCES_NAME_SOUND = "my_app_sound"
        const val KEY_READ_ALL = "read_all"
        /**
         * The single MediaPlayer for click sounds; a new click stops and releases the previous one
         * before creating the next.
         */
        private var sound:MediaPlayer? = null

        fun soundWhenClickButton(context: Context,soundInt:Int){
            if (context.getSharedPreferences(SHARED_PREFERENCES_NAME_SOUND,Context.MODE_PRIVATE).getBoolean(KEY_PLAY_SOUND,true)){
                    // Releasing before creating means a fast second click cuts off the first sound
                    // instead of keeping two players.
                    if (sound != null){
                        sound!!.stop()
                        sound!!.release()
                        sound = null
                    }
                    sound = MediaPlayer.create(context,soundInt)
                sound!!.start()
            }
        }

        /**
         * Only below Lollipop are CardView corners flattened; on newer versions the tree is left
         * untouched.
         */
        fun removeRadios(viewGroup: ViewGroup) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                loopView(viewGroup)
            }

        }

        /**
         * Recurses into nested groups but not into a CardView's children, since a CardView is
         * handled by the first branch.
         */
        private fun loopView(viewGroup: ViewGroup?) {
            for (i in viewGroup!!.children){
                if (i is CardView){
                    i.radius = 0F
                }else if (i is ViewGroup){
                    loopView(i)
                }
            }
        }

        fun changeLayoutDirection(context: Context, viewGroup: ViewGroup?) {
            loopView(context, viewGroup)
        }

        private fun loopView(context: Context, viewGroup: ViewGroup?) {
            // Only the given group is switched to right-to-left; its children are not changed.
            viewGroup!!.setLayoutDirection(View.LAYOUT_DIRECTION_RTL)
            for (i in viewGroup.children) {
            }
        }
        fun showToast(context: Context, message: String, duration:Int){
            // One Toast is created and reused, so a new message replaces the text of the current
            // one instead of queueing another. It holds the application context, so it keeps no
            // activity alive.
            if (toast == null){
                toast = Toast(context.applicationContext)
                toast!!.view = LayoutInflater.from(context.applicationContext).inflate(R.layout.view_toast,null)
            }
            val view = toast!!.view
            val textView = view.findViewById<MyTextView>(R.id.text_show_message)
            textView.text = message
            toast!!.duration = duration
            toast!!.show()

        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        fun checkNetworkState(context:Context):Boolean {
            var isConnect = false
            val netManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // From M onward the active network must carry Wi-Fi or cellular transport, so another
            // transport such as ethernet returns false; before M the older isConnected flag
            // decides.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val networkInfo = netManager.activeNetwork
                if (networkInfo != null) {
                    val hadNetWorkCapability = netManager.getNetworkCapabilities(networkInfo)
                    isConnect = hadNetWorkCapability != null && (hadNetWorkCapability.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || hadNetWorkCapability.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                }
            }else{
                val info = netManager.activeNetworkInfo
                isConnect = info?.isConnected ?: false
            }
            return isConnect
        }


        /**
         * True when a running process named exactly like the package has foreground importance, so
         * only the main process counts.
         */
        fun isForeground(context: Context):Boolean{
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val packageName = context.packageName

            for (i in activityManager.runningAppProcesses){
                if (ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND == i.importance
                    && packageName  == i.processName)return  true
            }
            return  false
        }

        /**
         * Truncates to one decimal without rounding, working on the string form: 12.34f gives
         * "12.3"; 7.05f gives "7" because .05 is below 0.1; 5.0f gives "5".
         */
        fun cutDegree(totalDegree:Float):String?{
            val degreeCut = totalDegree.toString().split(".")
            return if (("."+degreeCut[1]).toFloat() < 0.1f){
                degreeCut[0]
            }else {
                degreeCut[0]+"."+degreeCut[1][0]
            }
        }

        /** Receiver form of cutDegree, so a Float can be cut as degree.cutDegree(). */
        @JvmName("cutDegreeOf")
        fun Float.cutDegree(): String = cutDegree(this)!!
    }

}
