/*
 * Runs one quiz level. Each question of the level appears as a card whose tag holds its unsolved
 * answer, and the letters of all unsolved answers are scattered over a five-by-five grid of
 * buttons. Tapping buttons builds a guess in text_add_char, while arrayButtonClick records the
 * tapped buttons in order so that removing a letter or rejecting a guess can bring back the same
 * buttons. A correct guess or a paid help reveal marks that question solved in SharedPreferences
 * and moves solved cards down. Once every card is solved, the next level is unlocked and the
 * screen finishes with RESULT_OK.
 */
package com.dravezo.rasul_allah.Activity

import android.content.Context
import android.content.SharedPreferences
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.view.get

import com.dravezo.rasul_allah.Dialog.FragmentPlusDegree
import com.dravezo.rasul_allah.Dialog.OnButtonDialogClick
import com.dravezo.rasul_allah.Encapsolation.LevelQuestion
import com.dravezo.rasul_allah.MyClasses.MyButton
import com.dravezo.rasul_allah.MyClasses.MyTextView
import com.dravezo.rasul_allah.MyClasses.OperatorWithMyAppAd
import com.dravezo.rasul_allah.R

import kotlin.math.pow
import kotlin.random.Random

class ShowLevelQuestion : AppCompatActivity(), View.OnClickListener, TextWatcher, View.OnLongClickListener {


    /**
     * Index of the highest unlocked level, read from preferences and raised by exitClass when this
     * level is completed.
     */
    private var openLevel: Int = 0
    private var position: Int? = null
    private lateinit var arrayListQuestion: ArrayList<LevelQuestion>
    /**
     * Concatenation of the answers still unsolved when the screen opened, e.g. "ab" and "cde" give
     * "abcde". Each character gets one grid button, and an empty value means the level is already
     * complete.
     */
    private var answer: String = ""
    /**
     * Question cards in the same order as arrayListQuestion, so an index here is also an index
     * there. A tag of "" marks a solved card; otherwise the tag is the answer a guess must equal.
     */
    private val arrayListView: ArrayList<View> = arrayListOf()
    /**
     * The player's balance. It is spent on help and persisted under
     * AskAboutMohamed4Answer.KEY_DEGREE by showAndCommit.
     */
    private var degree: Float = 0f
    /**
     * All grid buttons in row-major order, so slot = row * 5 + column, giving 25 slots.
     */
    private lateinit var arrayButton: ArrayList<Button>
    /**
     * Stack of tapped buttons. Its size matches the number of characters in text_add_char, which
     * lets the remove action undo the last tap.
     */
    private var arrayButtonClick: ArrayList<Button> = arrayListOf()
    /**
     * Both grid loops run 0..COUNT_ROW inclusive, so the grid has COUNT_ROW + 1 = 5 rows of 5
     * buttons.
     */
    private val COUNT_ROW: Int = 4

    var playSound: Boolean? = null
    var sound: MediaPlayer? = null

    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var sharedPreferencesEditor: SharedPreferences.Editor


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_level_question)

        MainActivity.removeRadios(findViewById<View>(android.R.id.content).rootView as ViewGroup)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            findViewById<CardView>(R.id.layout_level).cardElevation = 0.0f

        // Preferences must be loaded first, because getAndPutShowAds and
        // inflateVariablesAndObjects read from them.
        inflateSharedPreference()
        getAndPutShowAds(true)

        findViewById<MyTextView>(R.id.text_add_char).addTextChangedListener(this)

        inflateVariablesAndObjects()
        // inflateView builds answer, so it must run before cheekIsLevelCurrent tests whether
        // answer is empty and before addCharToButton places letters.
        inflateView()
        // A finished level shows only the balance, so the grid and listeners are never built.
        if (cheekIsLevelCurrent()) return

        if (position == openLevel) removeAndAdd()

        addLinearLayout(findViewById(R.id.linear_group_all))
        addCharToButton()

        showDegree(findViewById(R.id.btn_show_degree))
        findViewById<ImageView>(R.id.btn_remove_char).setOnLongClickListener(this)
        findViewById<ImageView>(R.id.btn_remove_char).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_ok_input).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_help).setOnClickListener(this)
        findViewById<MyTextView>(R.id.btn_show_degree).setOnClickListener(this)


    }

    override fun onResume() {
        super.onResume()
        OperatorWithMyAppAd.getInstance(this).setAdToViewGroup(findViewById(R.id.view_ad))


    }

    /**
     * Adds or subtracts one from a visit counter kept in the shared preferences.
     */
    private fun getAndPutShowAds(isPlus: Boolean) {
        var count: Int = (sharedPreferences.getInt(MainActivity.KEY_COUNT_ENTER_THIS_ACT, 0))
        count += if (isPlus) 1 else -1
        sharedPreferencesEditor.putInt(MainActivity.KEY_COUNT_ENTER_THIS_ACT, count).apply()


    }

    private fun inflateVariablesAndObjects() {

        openLevel = sharedPreferences.getInt(ShowLevel.KEY_OPEN_LEVEL, 0)
        position = intent.getIntExtra(ShowLevel.EXTRA_POSITION, 0)
        degree = sharedPreferences.getFloat(AskAboutMohamed4Answer.KEY_DEGREE, MainActivity.DEFAULT_DEGREE_FOR_APP)
        // This throws if the intent carries no extras.
        arrayListQuestion = intent.extras!!.getSerializable(ShowLevel.KEY_ARRAY_QUESTION) as ArrayList<LevelQuestion>

    }

    private fun inflateSharedPreference() {
        sharedPreferences = getSharedPreferences(MainActivity.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
        sharedPreferencesEditor = sharedPreferences.edit()
        playSound = getSharedPreferences(MainActivity.SHARED_PREFERENCES_NAME_SOUND, Context.MODE_PRIVATE).getBoolean(MainActivity.KEY_PLAY_SOUND, true)
    }

    /**
     * Returns true when no question is left unsolved. In that case it hides the level card and
     * shows an animated balance instead; otherwise it may show the help banner.
     */
    private fun cheekIsLevelCurrent(): Boolean {
        if (answer.isEmpty()) {
            findViewById<TextView>(R.id.show_degree).visibility = View.VISIBLE
            findViewById<CardView>(R.id.layout_level).visibility = View.GONE
            findViewById<TextView>(R.id.show_degree).startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_show_degree))
            showDegree(findViewById<TextView>(R.id.show_degree))
            return true
        } else showHelpPlusDegree()

        return false

    }

    /**
     * Until the player opens the balance dialog once, which clears the flag, each visit hides the
     * question layout for three seconds behind the help text and then swaps them back.
     */
    private fun showHelpPlusDegree() {
        if (sharedPreferences.getBoolean(MainActivity.KEY_SHOW_TOAST_LEVEL_QUESTION_SHOW, true)) {
            val trans1: Animation = AnimationUtils.loadAnimation(this, R.anim.anim_trans_help_and_layout1)
            val trans2: Animation = AnimationUtils.loadAnimation(this, R.anim.anim_trans_help_and_layout2)

            findViewById<LinearLayout>(R.id.layout).startAnimation(trans2)
            findViewById<LinearLayout>(R.id.layout).visibility = View.GONE
            findViewById<TextView>(R.id.text_help_plus_degree).visibility = View.VISIBLE
            findViewById<TextView>(R.id.text_help_plus_degree).startAnimation(trans1)
            Handler().postDelayed({
                findViewById<LinearLayout>(R.id.layout).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layout).startAnimation(trans1)
                findViewById<TextView>(R.id.text_help_plus_degree).startAnimation(trans2)
                findViewById<TextView>(R.id.text_help_plus_degree).visibility = View.GONE
            }, 3000)
        }
    }


    /**
     * Moves solved cards (tag "") among the first three children to the end. Walking from index 2
     * down keeps lower indices valid while views move. For example, [A solved, B, C solved]
     * becomes [A, B, C] and then [B, C, A].
     */
    private fun removeAndAdd() {
        for (i in 2 downTo 0) {

            if (findViewById<LinearLayout>(R.id.group_text_question)[i].tag == "") {
                val view: View = findViewById<LinearLayout>(R.id.group_text_question)[i]
                findViewById<LinearLayout>(R.id.group_text_question).removeViewAt(i)
                findViewById<LinearLayout>(R.id.group_text_question).addView(view)
            }
        }
    }

    /**
     * Reveals the given buttons one every SLEEP_MILLSOCUND on a background thread, posting each
     * animation to the UI thread. The start and end sounds bracket the sequence.
     */
    private fun showButtonAnim(array: ArrayList<Button>) {
        soundWhenClickButton(this, R.raw.sound_btn_show_level, playSound!!)
        Thread(Runnable {
            array.forEach { button: Button ->
                runOnUiThread { applyAnim(button, R.anim.anim_btn_char_level) }
                Thread.sleep(SLEEP_MILLSOCUND)
            }
            runOnUiThread { soundWhenClickButton(this, R.raw.sound_show_btn_level1, playSound!!) }

        }).start()
    }

    /**
     * The level is complete only when no card still has an answer tag. The unlock is saved
     * immediately, but closing is delayed by one second.
     */
    private fun exitClass() {
        val result: Boolean = kotlin.run {
            for (view: View in arrayListView)
                if (view.tag != "")
                    return@run false
            true
        }

        if (result) {
            sharedPreferencesEditor.putInt(ShowLevel.KEY_OPEN_LEVEL, ++openLevel).apply()
            Handler().postDelayed({
                setResult(RESULT_OK)
                finish()
                soundWhenClickButton(this, R.raw.sound_open_new_level, playSound!!)

            }, 1000)
        }

    }


    /**
     * Marks a question solved. For position 3 and question 1 the key is "3_level_1_question". Keys
     * that were never written read as true, meaning unsolved.
     */
    private fun sharedApply(numberQuestion: Int) {
        sharedPreferencesEditor.putBoolean("${position}_level_${numberQuestion}_question", false).apply()
    }

    /**
     * Creates one card per question. An unsolved card shows the question with a hint that includes
     * the answer length, and it adds its answer to answer. A solved card has "..." replaced by the
     * answer.
     */
    private fun inflateView() {
        var i: Int = 0
        for (levelQuestion: LevelQuestion in arrayListQuestion) {

            val view: View = layoutInflater.inflate(R.layout.view_level_question, null)
            if (sharedPreferences.getBoolean("${position}_level_${i}_question", true)) {
                setTextView(levelQuestion.question, "أحـ${levelQuestion.answer.length}ـرف", view)
                view.tag = levelQuestion.answer
                answer += levelQuestion.answer
            } else {
                setTextView(levelQuestion.question.replace("...", levelQuestion.answer), levelQuestion.answer, view)
                view.tag = ""
            }
            findViewById<LinearLayout>(R.id.group_text_question).addView(view)
            arrayListView.add(view)
            i++
        }

    }

    private fun setTextView(question: String, answer: String, view: View) {
        view.findViewById<MyTextView>(R.id.text_show_question_view).text = question
        view.findViewById<MyTextView>(R.id.text_show_question_length_answer_length).text = answer
    }

    /**
     * Adds COUNT_ROW + 1 rows that share the height equally. Each row is filled by addButton,
     * which also fills arrayButton.
     */
    private fun addLinearLayout(linearLayout: LinearLayout) {
        arrayButton = ArrayList<Button>()
        val param: LinearLayout.LayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1.0f)
        param.setMargins(0, 2, 0, 2)
        for (i in 0..COUNT_ROW)
            linearLayout.addView(addButton(), param)
    }

    /**
     * Builds one row of five equal-width buttons. They start invisible and disabled until
     * showButton or setEnableButton acts on them.
     */
    private fun addButton(): LinearLayout {
        val param: LinearLayout.LayoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)
        param.setMargins(2, 0, 2, 0)
        val linearLayout: LinearLayout = LinearLayout(this)
        linearLayout.orientation = LinearLayout.HORIZONTAL

        for (i in 0..COUNT_ROW) {
            val view: View = layoutInflater.inflate(R.layout.view_button_level, null)
            val btn = view.findViewById<MyButton>(R.id.btn_char).apply {
                visibility = View.INVISIBLE
                isEnabled = false
            }

            arrayButton.add(btn)
            linearLayout.addView(view, param)
        }
        return linearLayout
    }

    /**
     * Places each character of answer on a distinct random slot, one every SLEEP_MILLSOCUND on a
     * background thread.
     */
    private fun addCharToButton() {

        soundWhenClickButton(this, R.raw.sound_btn_show_level, playSound!!)

        // (4 + 1)^2 = 25 slots, matching the grid built by addLinearLayout.
        val buttonCount = ((COUNT_ROW + 1).toDouble().pow(2.0).toInt())

        Thread(Runnable {

            val list = arrayListOf<Int>()
            var i: Int = 0
            var slot: Int = Random.nextInt(buttonCount)
            while (i < answer.length) {

                // An already used slot is skipped without advancing i, so a new random slot is
                // drawn for the same character.
                if (notFound(list, slot)) {
                    // copy the current values so the UI thread sees this iteration's button and char
                    val lastSlot = slot
                    val lastIndex = i
                    runOnUiThread { showButton(lastSlot, lastIndex) }
                    Thread.sleep(SLEEP_MILLSOCUND)
                    i++
                    list.add(slot)
                }
                slot = Random.nextInt(buttonCount)
            }
            runOnUiThread { soundWhenClickButton(this, R.raw.sound_show_btn_level1, playSound!!) }

        }).start()

        // Enables the buttons once the reveal should be over. For example, a 12-letter answer
        // enables them after 12 * 100 = 1200 ms.
        setEnableButton(answer.length)

    }


    /**
     * Enables every grid button after SLEEP_MILLSOCUND * length ms. Buttons that are still
     * invisible are enabled too.
     */
    private fun setEnableButton(length: Int) {
        try {
            Handler().postDelayed({
                for (button: Button in arrayButton)
                    button.isEnabled = true


            }, SLEEP_MILLSOCUND * length)
        } catch (e: Exception) {
        }
    }

    /**
     * Linear search. It returns true when slot is not yet in arrayRandom.
     */
    fun notFound(arrayRandom: ArrayList<Int>, slot: Int): Boolean {
        arrayRandom.forEach { if (it == slot) return false }
        return true
    }

    fun showButton(slot: Int, index: Int) {
        // slot is a grid slot from 0 to 24, and index is the position in answer whose character the
        // button shows.
        arrayButton[slot].apply {
            text = answer[index].toString()
            gravity = Gravity.CENTER
            // A tap appends the button's letter to the guess, hides the button and pushes it onto
            // arrayButtonClick, so the button can be brought back later.
            setOnClickListener {
                soundWhenClickButton(this@ShowLevelQuestion, R.raw.sound_show_btn_level2, playSound!!)
                it as Button
                this@ShowLevelQuestion.findViewById<MyTextView>(R.id.text_add_char).text = "${this@ShowLevelQuestion.findViewById<MyTextView>(R.id.text_add_char).text}${it.text}"
                it.visibility = View.INVISIBLE
                arrayButtonClick.add(it)
            }
        }
        applyAnim(arrayButton[slot], R.anim.anim_btn_char_level)


    }

    /**
     * Only one player exists at a time. The previous one is stopped and released before a new one
     * is created and started.
     */
    fun soundWhenClickButton(context: Context, soundInt: Int, playSound: Boolean) {
        if (playSound) {
            sound?.stop()
            sound?.release()
            sound = null
            sound = MediaPlayer.create(context, soundInt)
            sound?.start()
        }
    }


    /** The last player is released with the screen. */
    override fun onDestroy() {
        sound?.release()
        sound = null
        super.onDestroy()
    }

    /**
     * Makes the view visible before animating it. This is how hidden buttons are brought back.
     */
    fun applyAnim(view: View, anim: Int) {
        view.visibility = View.VISIBLE
        view.startAnimation(AnimationUtils.loadAnimation(applicationContext, anim))
    }

    override fun onClick(v: View?) {
        when {
            v == findViewById<ImageView>(R.id.btn_remove_char) -> {
                val text = findViewById<MyTextView>(R.id.text_add_char).text.toString()

                if (text.isNotEmpty()) {

                    // Drops the last character and brings back the button that typed it, then pops
                    // that button from the stack. Letters and stack entries stay paired.
                    findViewById<MyTextView>(R.id.text_add_char).text = text.removeRange(text.length - 1, text.length)
                    applyAnim(arrayButtonClick[arrayButtonClick.size - 1], R.anim.anim_btn_char_level)
                    soundWhenClickButton(this, R.raw.sound_show_btn_level1, playSound!!)

                    arrayButtonClick.removeAt(arrayButtonClick.size - 1)
                }

            }
            v == findViewById<MyTextView>(R.id.btn_show_degree) -> {
                // Opening the dialog turns off the help banner shown by showHelpPlusDegree. The
                // dialog's callback stores and displays the new balance.
                sharedPreferencesEditor.putBoolean(MainActivity.KEY_SHOW_TOAST_LEVEL_QUESTION_SHOW, false).apply()
                FragmentPlusDegree.getInstance(object : OnButtonDialogClick {
                    override fun onClick(degree: Float?) {
                        this@ShowLevelQuestion.degree = degree!!
                        showAndCommit()
                    }
                }, degree).show(supportFragmentManager, null)

            }
            v == findViewById<ImageView>(R.id.btn_ok_input) -> {


                // Buttons stay disabled while the guess is checked. Clearing the input also hides
                // the remove and OK icons through onTextChanged.
                arrayButton.forEach { it.isEnabled = false }

                val text = findViewById<MyTextView>(R.id.text_add_char).text.toString()
                findViewById<MyTextView>(R.id.text_add_char).text = ""

                for ((i: Int, view: View) in arrayListView.asSequence().withIndex()) {

                    // Solved cards have tag "". The OK icon is only visible for a non-empty guess,
                    // so a guess matches only an unsolved answer.
                    if (text == view.tag) {
                        soundWhenClickButton(this, R.raw.sound_ok_ansewr, playSound!!)


                        setTextView(view.findViewById<MyTextView>(R.id.text_show_question_view).text.toString().replace("...", text), text, view)

                        // Buttons used by a correct guess stay hidden, so the record of them is
                        // dropped.
                        arrayButtonClick.clear()
                        view.tag = ""

                        sharedApply(i)


                        removeAndAdd()
                        exitClass()
                        arrayButton.forEach { it.isEnabled = true }
                        return
                    }

                }
                // The old list goes to the animation thread and a fresh list replaces it, so new
                // taps never change the list being iterated.
                val array: ArrayList<Button> = arrayButtonClick
                arrayButtonClick = arrayListOf()
                showButtonAnim(array)
                setEnableButton(array.size)


            }

            v == findViewById<ImageView>(R.id.btn_help) -> {

                // Any partial guess is undone first, so its buttons are visible again for the
                // letter-hiding loop below.
                arrayButtonClick.forEach {
                    it.visibility = View.VISIBLE
                }

                arrayButtonClick.clear()

                findViewById<MyTextView>(R.id.text_add_char).text = ""

                // Help costs COUNT_DEGREE_FOR_HELP. For a balance of 5 and a cost of 3, the result
                // is 2 and help proceeds; a negative result shows the balance toast instead.
                val degree: Float = this.degree - MainActivity.COUNT_DEGREE_FOR_HELP

                if (degree >= 0) {
                    // Reveals only the first unsolved question in list order. If none is left,
                    // nothing is charged.
                    for ((i: Int, view: View) in arrayListView.asSequence().withIndex()) {
                        if (view.tag != "") {

                            soundWhenClickButton(this, R.raw.sound_btn_help, playSound!!)

                            setTextView(arrayListQuestion[i].question.replace("...", arrayListQuestion[i].answer), arrayListQuestion[i].answer, view)


                            this.degree = degree
                            showAndCommit()

                            sharedApply(i)

                            view.tag = ""

                            removeAndAdd()
                            exitClass()
                            // For each letter of the revealed answer, the first visible button
                            // with that letter is hidden. Repeated letters therefore hide separate
                            // buttons.
                            for (char in arrayListQuestion[i].answer)
                                for (button: Button in arrayButton)
                                    if (button.text == char.toString() && button.visibility == View.VISIBLE) {
                                        button.visibility = View.INVISIBLE
                                        break
                                    }

                            return
                        }
                    }
                } else {
                    soundWhenClickButton(this, R.raw.sound_btn_no_help, playSound!!)
                    MainActivity.showToast(this, "رصيدك ${this.degree}  يجب امتلاك ${MainActivity.COUNT_DEGREE_FOR_HELP} درجه على الاقل للمساعده", Toast.LENGTH_LONG)
                }
            }
        }
    }

    /**
     * Saves the balance and refreshes the balance button.
     */
    private fun showAndCommit() {
        sharedPreferencesEditor.putFloat(AskAboutMohamed4Answer.KEY_DEGREE, degree).apply()
        showDegree(findViewById<MyTextView>(R.id.btn_show_degree))
    }

    private fun showDegree(textView: TextView) {
        textView.text = MainActivity.cutDegree(degree)
    }

    /**
     * The remove and OK icons are shown only while the guess has text.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (findViewById<MyTextView>(R.id.text_add_char).text.isEmpty()) {

            findViewById<ImageView>(R.id.btn_remove_char).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.btn_ok_input).visibility = View.INVISIBLE
        } else {
            findViewById<ImageView>(R.id.btn_remove_char).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.btn_ok_input).visibility = View.VISIBLE
        }

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {


    }

    override fun afterTextChanged(s: Editable?) {


    }

    /**
     * Clears the whole guess and brings back every tapped button in tap order. The list is then
     * replaced for the same reason as in the OK branch.
     */
    override fun onLongClick(v: View?): Boolean {
        arrayButton.forEach { it.isEnabled = false }
        findViewById<MyTextView>(R.id.text_add_char).text = ""
        showButtonAnim(arrayButtonClick)

        setEnableButton(arrayButtonClick.size)
        arrayButtonClick = arrayListOf()



        // Returning false lets the click also fire after release. By then the input is empty, so
        // the remove branch does nothing.
        return false
    }

    /**
     * Delay in milliseconds between successive button reveals, and the unit for the re-enable
     * delays.
     */
    private val SLEEP_MILLSOCUND: Long = 100

}
