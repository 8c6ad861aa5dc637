/*
 * Builds the reminder notifications posted by the broadcast receiver and the job service. A caller
 * gets a new instance, creates the channel, then calls getNotification, which randomly picks one
 * of three kinds: a short text that opens MainActivity, an about entry that opens
 * ReadAboutMohamed, or a multiple-choice question that opens AskAboutMohamed4Answer. Each kind
 * reads a string array resource, wraps its target activity in a PendingIntent and fills the
 * builder passed in.
 */
package com.dravezo.rasul_allah

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.dravezo.rasul_allah.Activity.AskAboutMohamed4Answer
import com.dravezo.rasul_allah.Activity.MainActivity
import com.dravezo.rasul_allah.Activity.ReadAboutMohamed
import com.dravezo.rasul_allah.Activity.ShowAboutMohamed
import com.dravezo.rasul_allah.Activity.ShowLevel
import com.dravezo.rasul_allah.Encapsolation.DataAboutMohamed
import com.dravezo.rasul_allah.Encapsolation.LevelQuestion
import kotlin.random.Random

class PublishedNotification private constructor(private var context: Context) {
    /**
     * Milliseconds in 24 hours (24 × 60 × 60 × 1000).
     */
    private var oneDayTimestamp = 86400000L
    /**
     * Preferences are opened on first access, so building an instance does not touch them.
     */
    private val sharedPreferences by lazy {
        context.getSharedPreferences(MainActivity.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
    }


    private var channelName = "الرحمة المهداة"
    private var channelId = "1"
    /**
     * Each read calls edit() and returns a new Editor, so a put must be chained with apply() on
     * that same access to be saved.
     */
    private val sharedPreferencesEditor: SharedPreferences.Editor
        get() = sharedPreferences.edit()
    lateinit var notificationManager: NotificationManager

    /**
     * Set at construction, so callers can use it right after getInstance.
     */
    init {
        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    fun createNotificationChannel() {
        // Notification channels exist only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(channelId, channelName, importance)
            // Register the channel with the system
            notificationManager.createNotificationChannel(channel)
        }
    }

    companion object {
        /**
         * Returns a new instance on every call; nothing is cached.
         */
        fun getInstance(context: Context) = PublishedNotification(context)
    }


    fun getNotification(text: String? = null): Notification {
        val builder: NotificationCompat.Builder = NotificationCompat.Builder(context, channelId)
        builder.setAutoCancel(true)
        // nextInt(1, 21) yields 1 to 20. Only 18 takes the first branch (1 in 20), while 5, 10, 15
        // and 20 take the second (4 in 20), and the other 15 values give the plain text
        // notification.
        val randomInt = Random.nextInt(1, 21)
        Log.d("random_notification", randomInt.toString())
        return when {
            randomInt % 18 == 0 -> getNotificationQuestionAboutMohamed(builder)
            randomInt % 5 == 0 -> getNotificationAboutMohamed(builder)
            else -> getNotificationMohamed(builder)
        }
    }


    private fun getNotificationMohamed(builder: NotificationCompat.Builder): Notification {
        val array = context.resources.getStringArray(R.array.notification_rasul_allah)
        val textNotification = array[Random.nextInt(array.size)]
        val notifyIntent = Intent(context, MainActivity::class.java)
        notifyIntent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        notifyIntent.putExtra(MainActivity.TEXT_NOTIFIACTION, textNotification)
        // Keeps the low 28 bits of the clock, so the code fits in a positive Int and differs
        // between calls made at different milliseconds, keeping each PendingIntent separate;
        // FLAG_CANCEL_CURRENT replaces any PendingIntent that already has the same code.
        val requestCode = (System.currentTimeMillis() and 0xfffffff).toInt()
        val pendingIntent: PendingIntent =
            PendingIntent.getActivity(context, requestCode, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        builder.setContentTitle("صلي على محمد 🥀")
        builder.setContentIntent(pendingIntent)
        builder.setSmallIcon(R.drawable.image_mohamed_svg)
        builder.setStyle(NotificationCompat.BigTextStyle().bigText(textNotification))
        return builder.build()
    }

    private fun getNotificationAboutMohamed(builder: NotificationCompat.Builder): Notification {
        val array = context.resources.getStringArray(R.array.about_mohamed)
        var randomNumber: Int
        do {
            // Entries are title and content pairs, so only even indexes are accepted, and the
            // bound size - 1 keeps randomNumber + 1 in range; for example, size 10 gives indexes 0
            // to 8, of which 0, 2, 4, 6 and 8 pass. An array with fewer than two entries makes
            // nextInt throw.
            randomNumber = Random.nextInt(array.size - 1)
        } while (randomNumber % 2 != 0)
        // The pair number serves as the suffix of the favorite key and is sent with the entry to
        // ReadAboutMohamed.
        val position = randomNumber / 2
        val title = array[randomNumber]
        val content = array[randomNumber + 1]
        val isFavorite = sharedPreferences.getBoolean(ShowAboutMohamed.IS_FAVORITE + position, false)
        val dataAboutMohamed = DataAboutMohamed(position, title, content, isFavorite)
        val notifyIntent = Intent(context, ReadAboutMohamed::class.java)
        notifyIntent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        notifyIntent.putExtra(ShowAboutMohamed.KEY_ABOUT_MOHAMED, dataAboutMohamed)
        notifyIntent.putExtra(MainActivity.KEY_READ_ALL, true)
        notifyIntent.putExtra(MainActivity.FROM_NOTIFICATION, true)
        val requestCode = (System.currentTimeMillis() and 0xfffffff).toInt()
        val pendingIntent: PendingIntent =
            PendingIntent.getActivity(context, requestCode, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        builder.setContentIntent(pendingIntent)
        builder.setContentTitle(dataAboutMohamed.titel)
        builder.setSmallIcon(R.drawable.image_mohamed_svg)
        builder.setStyle(NotificationCompat.BigTextStyle().bigText(dataAboutMohamed.content))
        return builder.build()
    }

    private fun getNotificationQuestionAboutMohamed(builder: NotificationCompat.Builder): Notification {
        val notifyIntent = Intent(context, AskAboutMohamed4Answer::class.java)
        notifyIntent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        notifyIntent.putExtra(MainActivity.FROM_NOTIFICATION, true)
        val requestCode = (System.currentTimeMillis() and 0xfffffff).toInt()
        val pendingIntent: PendingIntent =
            PendingIntent.getActivity(context, requestCode, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT)

        val array = context.resources.getStringArray(R.array.question_about_mohamed)
        // Each question occupies 6 entries: the question, four choices and one more entry
        var randomNumber: Int = Random.nextInt(array.size - 1)
        // Retries until the index is a multiple of 6, the start of a question block; only entries
        // +1 to +4 are shown, as the four choices.
        while (randomNumber % (1+4+1) != 0) {
            randomNumber = Random.nextInt(array.size - 1)

        }

        builder.setContentTitle(array[randomNumber])
        builder.setContentIntent(pendingIntent)
        builder.setSmallIcon(R.drawable.image_mohamed_svg)
        builder.setStyle(NotificationCompat.BigTextStyle()
            .bigText(
                "${array[randomNumber + 1]}\n" +
                        "${array[randomNumber + 2]}\n" +
                        "${array[randomNumber + 3]}\n" +
                        "${array[randomNumber + 4]}\n"
            )
        )
        return builder.build()
    }

    private fun getTextNotification(): String {
        val listQuestion = context.resources.getStringArray(R.array.level_ask_about_mohamed)
        val sum = sharedPreferences.getInt(ShowLevel.KEY_OPEN_LEVEL, 0)
        // All levels count as finished once the stored level reaches size / 2 / 3 - 1; for 60
        // entries that is 60 / 2 / 3 - 1 = 9.
        if (sum >= listQuestion.size / 2 / 3 - 1) {
            sharedPreferencesEditor.putLong(
                MainActivity.KEY_LAST_OPEN_LEVEL_QUESTION,
                System.currentTimeMillis() * oneDayTimestamp * 30
            ).apply()
            return "مبارك لك حل جميع مراحل اللعب " +
                    " ثقافتك عالية حول رسول الله صلى الله عليه وسلم \n" +
                    " سيتم اضافة مراحل جديدة في التحديثات القادمة ان شاء الله"
        } else {
            var random = 0
            // Finds the first question of level sum whose flag is still true, with missing flags
            // counted as true; if none is true, random ends at COUNT_LEVEL / 2.
            while (random < ShowLevel.COUNT_LEVEL / 2) {
                if (sharedPreferences.getBoolean(sum.toString() + "_level_" + random + "_question", true))
                    break
                else
                    random++
            }
            // Each level starts COUNT_LEVEL entries after the previous one, and each question
            // takes two entries, the question and then its answer, read at position and position +
            // 1.
            val position = (sum * ShowLevel.COUNT_LEVEL) + (random * 2)
            val question = LevelQuestion(listQuestion[position], listQuestion[position + 1])
            return "اجابة السؤال ( ${question.question} )\n" +
                    " في المرحلة رقم $sum" +
                    " هو : ${question.answer}"
        }
    }


}
