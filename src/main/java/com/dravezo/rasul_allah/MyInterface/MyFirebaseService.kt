/*
 * Handles incoming Firebase Cloud Messaging messages. Each message sets the "hello" flag to true
 * in the private "sample_user" preferences, then logs the notification body under the same tag.
 */
package com.dravezo.rasul_allah.MyInterface

import android.content.Context
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val sharedPreferences=getSharedPreferences("sample_user",Context.MODE_PRIVATE)
        sharedPreferences.edit().putBoolean("hello",true).apply()
        Log.d("sample_user","rasul_allah_app")
        // A message without a notification payload takes the elvis branch and logs "null" instead.
        remoteMessage.notification?.let {
            Log.d("sample_user","rasul_allah_app"+it.body)
        }?: Log.d("sample_user","null")
    }
}
