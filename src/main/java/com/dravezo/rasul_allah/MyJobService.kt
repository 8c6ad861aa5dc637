/*
 * Runs, from a scheduled job, the same throttled reminder check as MyBroadcastReceived, using the
 * shared last-posted key. If the interval has passed, the app is not in the foreground and
 * notifications are enabled, it records the time and posts one PublishedNotification. All of the
 * work finishes synchronously inside onStartJob.
 */
package com.dravezo.rasul_allah

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.content.SharedPreferences
import com.dravezo.rasul_allah.Activity.MainActivity

class MyJobService : JobService() {

    private var sharedPreferences: SharedPreferences? = null
    private var sharedPreferencesEditor: SharedPreferences.Editor? = null
    private val KEY_LAST_PUBLISHED_NOTIFICATION = "key_last_published_notification"
    private val lastNotification: Long
        get() = sharedPreferences!!.getLong(KEY_LAST_PUBLISHED_NOTIFICATION, 0)

    override fun onStartJob(params: JobParameters?): Boolean {
        val prefs = getSharedPreferences(MainActivity.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
        // Missing values count as enabled, so notifications stay on until false is stored.
        val permission = prefs.getBoolean(MainActivity.KEY_NOTIFICATION, true)

        sharedPreferences = getSharedPreferences(MainActivity.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
        sharedPreferencesEditor = sharedPreferences!!.edit()
        if (lastNotification + MainActivity.ONE_DAY_AND_HALF_INTERVAL < System.currentTimeMillis()) {
            if (!MainActivity.isForeground(this) && permission) {
                sharedPreferencesEditor!!.putLong(KEY_LAST_PUBLISHED_NOTIFICATION, System.currentTimeMillis()).apply()
                val publishedNotification = PublishedNotification.getInstance(this)
                publishedNotification.createNotificationChannel()
                // The fixed ID 0 makes each new reminder replace the previous one rather than
                // stack.
                publishedNotification.notificationManager.notify(0 /* ID of notification */, publishedNotification.getNotification())
            }
        }
        // Returning false tells the system the job is already finished and no work continues in
        // the background.
        return false


    }

    /**
     * Returning true asks the system to reschedule the job if it is stopped early.
     */
    override fun onStopJob(params: JobParameters?): Boolean = true

}
