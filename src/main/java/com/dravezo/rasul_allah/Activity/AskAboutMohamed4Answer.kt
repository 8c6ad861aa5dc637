/*
 * A quiz screen that reads a string array in which each question takes six entries and shows one
 * random, not-yet-shown question at a time on four buttons, once the start dialog's callback
 * fires. An answer click updates a streak total `sum`, flashes the card on a background thread and
 * opens a result dialog. The buttons of that dialog come back through onClick. The lasting balance
 * `degree` lives in SharedPreferences under KEY_DEGREE and is written when a streak is banked,
 * when a wrong answer adds half the streak, past 100, and when the top-up dialog returns a value.
 * Two single-use help buttons hide two wrong answers or swap the question.
 */
package com.dravezo.rasul_allah.Activity

import android.annotation.SuppressLint
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.dravezo.rasul_allah.Activity.MainActivity.Companion.cutDegree
import com.dravezo.rasul_allah.Activity.MainActivity.Companion.soundWhenClickButton
import com.dravezo.rasul_allah.Dialog.DialogAfterClickAnswer
import com.dravezo.rasul_allah.Dialog.DialogEndQuestion
import com.dravezo.rasul_allah.Dialog.DialogStartPlay
import com.dravezo.rasul_allah.Dialog.FragmentPlusDegree
import com.dravezo.rasul_allah.Dialog.OnButtonDialogClick
import com.dravezo.rasul_allah.R

import kotlin.random.Random

class AskAboutMohamed4Answer : AppCompatActivity(), View.OnClickListener {
    companion object {
        const val KEY_DEGREE = "count_degree"
    }
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var sharedPreferencesEditor: SharedPreferences.Editor
    private var flashThread: Thread? = null
    private lateinit var arrayQuestion: Array<String>
    private lateinit var textAnswer: String
    /**
     * Number of questions, set in onCreate. setQuestion unwraps it with !!, so it must run after
     * onCreate.
     */
    var size: Int? = null
    /**
     * Saved balance. During a streak the screen shows degree + sum, but degree itself only changes
     * when a streak is banked or a value comes from the top-up dialog.
     */
    private var degree: Float = 0f
    private val arrayListButton = ArrayList<Button>()
    /**
     * Holds block offsets (multiples of 6), not question numbers, and compares them to offsets.
     */
    private val arrayRandom = ArrayList<Int>()
    /**
     * Winnings of the current streak. Each correct answer raises `plus` by 0.5 before adding it,
     * so 1.0, then 1.5, then 2.0 give 4.5, leaving aside whatever cutDegree does to the values.
     */
    var sum = 0f
    var plus = 0.5F
    /**
     * Result of the last answer. flashCard, showBottom and the continue and close branches of
     * onClick read it.
     */
    var isTrue = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ask_about_mohamed_4_answer)
        MainActivity.removeRadios(findViewById<View>(android.R.id.content).rootView as ViewGroup)


        sharedPreferences = getSharedPreferences(MainActivity.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
        sharedPreferencesEditor = sharedPreferences.edit()
        // Falls back to the app default when no balance has been saved yet.
        degree = sharedPreferences.getFloat(KEY_DEGREE, MainActivity.DEFAULT_DEGREE_FOR_APP)
        val showCountDegree: TextView = findViewById(R.id.show_count_degree)
        showCountDegree.text = degree.cutDegree()

        arrayListButton.add(findViewById(R.id.btn_show_answer_one))
        arrayListButton.add(findViewById(R.id.btn_show_answer_two))
        arrayListButton.add(findViewById(R.id.btn_show_answer_three))
        arrayListButton.add(findViewById(R.id.btn_show_answer_four))


        arrayQuestion = resources.getStringArray(R.array.question_about_mohamed)

        // each question takes 6 entries: question, 4 choices, correct answer
        size = arrayQuestion.size / 6

        // The first question is set only from the dialog callback. Because textAnswer is lateinit,
        // an answer click before that would throw.
        getDialogStartPlay()

        val myDeleteTwoButton: ImageView = findViewById(R.id.btn_delete_tow_answer)
        myDeleteTwoButton.setOnClickListener(this)
        val myChangeQuestion: ImageView = findViewById(R.id.btn_swap_question)
        myChangeQuestion.setOnClickListener(this)
    }

    private fun getDialogStartPlay() {
        DialogStartPlay.getDialog(object : OnButtonDialogClick {
            override fun onClick(degree: Float?) {
                setQuestion()
            }

        },
        ).show(supportFragmentManager, null)
    }

    /**
     * When started from a notification, the back press also starts MainActivity, so leaving this
     * screen lands on the main screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (intent.getBooleanExtra(MainActivity.FROM_NOTIFICATION, false)) {
            TaskStackBuilder.create(this)
                .addNextIntent(Intent(this, MainActivity::class.java))
                .startActivities()
        }
    }

    private fun showToastHelp() {
        val showToastAskAboutMohamed: Boolean =
            sharedPreferences.getBoolean(MainActivity.KEY_SHOW_TOAST_ASK_ABOUT_MOHAMED, true)
        if (showToastAskAboutMohamed) {
            val toast = Toast.makeText(
                this,
                "^\n" + "لزيادة رصيدك يمكنك الضغط على خانة الدرجات",
                Toast.LENGTH_LONG
            )
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.view.findViewById<TextView>(android.R.id.message).gravity = Gravity.CENTER
            toast.show()
        }
    }

    /**
     * Disables all four answers until the continue branch or tryPlay enables them again. The
     * button text is compared with textAnswer.
     */
    fun clickAnswer(view: View) {
        setEnable(false)

        view as Button
        if (view.text == textAnswer) {
            plus = ((plus + 0.5f).cutDegree()).toFloat()
            sum += plus
            isTrue = true
            // Passing 100 ends the run: it saves degree + sum and shows the end dialog, with no
            // flash and no result dialog.
            if (sum > 100) {
                DialogEndQuestion.getDialog().show(supportFragmentManager, null)
                sharedPreferencesEditor.putFloat(KEY_DEGREE, degree + sum).commit()
                findViewById<TextView>(R.id.show_count_degree).text = (degree + sum).toString()
                findViewById<TextView>(R.id.show_count_level).text = sum.toString()
                soundWhenClickButton(this, R.raw.sound_btn_help)
                return
            }
            soundWhenClickButton(this, R.raw.sound_ok_ansewr)
        } else {
            soundWhenClickButton(this, R.raw.sound_error_input)
            plus = 0.5f
            isTrue = false
        }
        // flashCard returns at once, so the result dialog opens while the card is still flashing.
        flashCard()
        showBottom()
    }

    private fun setQuestion() {
        // Shows the buttons again after the hide-two help made some of them invisible.
        setVisible()
        // i is the offset of a 6-entry block. arrayRandom keeps every offset already shown, so no
        // question repeats until all have been shown.
        if (arrayRandom.size == size) arrayRandom.clear()
        var randIndex = Random.nextInt(size!!)

        var i = (randIndex * 6)

        // Draws again until it finds an unused offset. With 10 questions and 9 shown, each draw
        // has a 1-in-10 chance of success.
        while (notFound(arrayRandom, i).not()) {
            randIndex = Random.nextInt(size!!)
            i = (randIndex * 6)
        }

        arrayRandom.add(i)


        findViewById<TextView>(R.id.text_show_question).text = arrayQuestion[i]

        textAnswer = arrayQuestion[i + 5]

        // Shuffles only choices one and two over buttons 0 and 1. For example, draws of 1, 1, 0
        // put entry i+1 on button 1 and entry i+2 on button 0, because the repeated 1 is rejected.
        // Choices three and four always sit on buttons 2 and 3.
        var j = 0
        val intArray = arrayListOf<Int>()
        while (j in 0..1) {
            val indexRandom = Random.nextInt(2)
            if (notFound(intArray, indexRandom)) {
                arrayListButton[indexRandom].text = arrayQuestion[i + j + 1]
                intArray.add(indexRandom)
                ++j
            }
        }
        arrayListButton[2].text = arrayQuestion[i + 3]
        arrayListButton[3].text = arrayQuestion[i + 4]
    }

    @SuppressLint("SetTextI18n")
    private fun showBottom() {
        var message =
            "إجابة موفقة \n رصيدك المكتسب : ${sum.cutDegree()} "
        var continueText = "السؤال الثاني"
        var closeText = "إنسحاب"


        if (isTrue) {
            findViewById<TextView>(R.id.show_count_level).text = sum.cutDegree()
            findViewById<TextView>(R.id.show_count_degree).text = (degree + sum).cutDegree()
        } else {
            message =
                "اجابة خاطئه \n  الاجابة الصحيحة هي:  $textAnswer "
            continueText = "اللعب مرة اخرى"
            closeText = "خروج"
            degree += (sum / 2)
            sharedPreferencesEditor.putFloat(KEY_DEGREE, degree).commit()

            findViewById<TextView>(R.id.show_count_level).text = "0"
            findViewById<TextView>(R.id.show_count_degree).text = degree.cutDegree()

            // The deduction line appears only when there was a streak to halve.
            if (sum != 0f)
                message += "\n" + " تم خصم " + (sum / 2f).cutDegree() + " من رصيدك المكتسب "+ sum.cutDegree() +  "\""+"\n"
            sum = 0f
        }
        DialogAfterClickAnswer.getDialog(
            continueText, closeText, message,isTrue
        ).show(supportFragmentManager, null)
    }

    /**
     * Returns true when the value is absent, by linear search, the same as a negated contains.
     */
    private fun notFound(arrayInt: ArrayList<Int>, randIndex: Int): Boolean {
        for (i in arrayInt)
            if (i == randIndex) return false
        return true
    }

    /**
     * INVISIBLE keeps the view's space in the layout. Disabling it stops further clicks.
     */
    private fun whenPressedHelp(view: View, enable: Boolean) {
        if (enable) view.visibility = View.VISIBLE else view.visibility = View.INVISIBLE
        view.isEnabled = enable
    }

    /**
     * Runs six on/off cycles of about 200 ms each, so about 1.2 s in all. isTrue is read on the
     * background thread at each cycle, and every color change is posted to the UI thread. The
     * thread is never joined or stopped.
     */
    private fun flashCard() {
        flashThread = Thread {
            for (i in 0..5) {
                if (isTrue) {
                    findViewById<CardView>(R.id.my_card_view).post {
                        findViewById<CardView>(R.id.my_card_view).setCardBackgroundColor(Color.GREEN)
                    }
                } else {
                    runOnUiThread {
                        findViewById<CardView>(R.id.my_card_view).setCardBackgroundColor(Color.RED)
                    }
                }
                Thread.sleep(100)
                runOnUiThread {
                    findViewById<CardView>(R.id.my_card_view).setCardBackgroundColor(Color.WHITE)
                }
                Thread.sleep(100)
            }
        }
        flashThread!!.start()
    }

    private fun setVisible() {
        for (i in 0..3) arrayListButton[i].visibility = View.VISIBLE
    }

    private fun setEnable(enabled: Boolean) {
        for (i in 0..3) arrayListButton[i].isEnabled = enabled
    }

    override fun onClick(v: View?) {
        // A null view throws here.
        when(v!!.id) {
            R.id.btn_swap_question ->{
                soundWhenClickButton(this, R.raw.sound_btn_help)
                setQuestion()
                // The swap can be used once, until tryPlay or a continue after a wrong answer
                // turns it back on.
                whenPressedHelp(findViewById(R.id.btn_swap_question), false)
            }
            // Opening the top-up dialog turns off the help toast for good. The dialog's value
            // replaces degree, is saved and shown.
            R.id.lay_degree -> {
                sharedPreferencesEditor.putBoolean(MainActivity.KEY_SHOW_TOAST_ASK_ABOUT_MOHAMED, false)
                .apply()
                val click = object : OnButtonDialogClick {
                    override fun onClick(degree: Float?) {
                        this@AskAboutMohamed4Answer.degree = degree!!
                        sharedPreferencesEditor.putFloat(KEY_DEGREE, degree).commit()
                        findViewById<TextView>(R.id.show_count_degree).text = degree.cutDegree()
                    }
                }
                FragmentPlusDegree.getInstance(click,degree).show(supportFragmentManager, null)
            }

            // The help buttons come back only after a wrong answer. During a correct streak, used
            // helps stay gone. Answers are enabled again either way.
            R.id.show_bottom_btn_continue -> {
                soundWhenClickButton(this, R.raw.sound_button_click)
                setQuestion()
                if (isTrue.not()) {
                    whenPressedHelp(findViewById(R.id.btn_delete_tow_answer), true)
                    whenPressedHelp(findViewById(R.id.btn_swap_question), true)
                }
                setEnable(true)
            }

            R.id.show_bottom_btn_close -> {
                // After a correct answer, closing banks the whole streak and starts over. After a
                // wrong answer it leaves the screen.
                if (isTrue) tryPlay() else closeAct()
            }

            R.id.btn_delete_tow_answer -> {
                soundWhenClickButton(this, R.raw.sound_btn_help)
                var hidden = 0
                // Hides two visible buttons whose text is not the answer. This ends only if at
                // least two such buttons are visible. setQuestion makes all four visible, and this
                // help is disabled after one use.
                while (hidden < 2) {
                    val randomIndex = Random.nextInt(4)
                    if (arrayListButton[randomIndex].text != textAnswer && arrayListButton[randomIndex].visibility == View.VISIBLE) {
                        arrayListButton[randomIndex].visibility = View.INVISIBLE
                        ++hidden
                    }
                }
                whenPressedHelp(findViewById(R.id.btn_delete_tow_answer), false)
            }


            R.id.btn_close -> {
                closeAct()
            }

            R.id.btn_try_play -> {
                tryPlay()
            }


        }
    }

    /**
     * Banks the full streak into degree, unlike the half banked on a wrong answer, then resets the
     * streak, both helps and the answers, and draws a new question.
     */
    private fun tryPlay() {
        findViewById<TextView>(R.id.show_count_level).text = "0"
        degree += sum
        sharedPreferencesEditor.putFloat(KEY_DEGREE, degree).commit()
        soundWhenClickButton(this, R.raw.sound_button_click)
        sum = 0f
        plus = 0.5f
        whenPressedHelp(findViewById(R.id.btn_delete_tow_answer), true)
        whenPressedHelp(findViewById(R.id.btn_swap_question), true)
        setQuestion()
        setEnable(true)

    }

    private fun closeAct() {
        soundWhenClickButton(this, R.raw.sound_button_click)

        // Calls onBackPressed 200 ms later on this thread's Looper, so the notification handling
        // there still applies.
        Handler().postDelayed({
            onBackPressed()
        }, 200)
    }

}
