/*
 * Posts a reminder notification when a broadcast arrives, but only once the throttle interval has
 * passed, the app is in the background and notifications are enabled. It reads and writes the same
 * last-posted key in the same preferences file as MyJobService, so a post from either one resets
 * the window for both. The channel is created before each notify call so the post also works on
 * API 26+.
 */
package com.dravezo.rasul_allah

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import com.dravezo.rasul_allah.Activity.MainActivity

class MyBroadcastReceived : BroadcastReceiver() {
    private var sharedPreferences: SharedPreferences? = null
    private var sharedPreferencesEditor: SharedPreferences.Editor? = null
    private val KEY_LAST_PUBLISHED_NOTIFICATION = "key_last_published_notification"
    private val lastNotification: Long
        get() = sharedPreferences!!.getLong(KEY_LAST_PUBLISHED_NOTIFICATION, 0)


    override fun onReceive(context: Context?, intent: Intent?) {
        // A null context throws here, because of the !! operator.
        sharedPreferences = context!!.getSharedPreferences(MainActivity.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
        sharedPreferencesEditor = sharedPreferences!!.edit()
        // Notifies at most once per 36 hours. With no stored time, the default 0 lets the first call
        // pass.
        if (lastNotification + MainActivity.ONE_DAY_AND_HALF_INTERVAL < System.currentTimeMillis()) {
            // Defaults to true, so notifications stay on until false is stored under this key.
            val permission = sharedPreferences!!.getBoolean(MainActivity.KEY_NOTIFICATION, true)
            if (!MainActivity.isForeground(context) && permission) {
                // The time is saved only when a notification is actually posted, so a run skipped
                // while the app is in the foreground or notifications are disabled leaves the
                // window open.
                sharedPreferencesEditor!!.putLong(KEY_LAST_PUBLISHED_NOTIFICATION, System.currentTimeMillis()).apply()
                val publishedNotification = PublishedNotification.getInstance(context)
                publishedNotification.createNotificationChannel()
                publishedNotification.notificationManager.notify(0 /* ID of notification */, publishedNotification.getNotification())
            }
        }
    }
}
