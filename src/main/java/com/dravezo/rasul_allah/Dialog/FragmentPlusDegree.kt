/*
 * Shows the user's current degree balance and lets them raise it by pressing a button, which adds
 * a fixed amount and reports the new total to the caller's listener. getInstance stores the
 * starting degree in the arguments, and onCreateView reads it back. onViewCreated wires up a
 * selection panel and a press panel, and showGroup swaps them with animations. Each press disables
 * the button and runs a short countdown that fills a progress bar and hides the close image until
 * it ends. onDismiss cancels any countdown still running.
 */
package com.dravezo.rasul_allah.Dialog

import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.dravezo.rasul_allah.Activity.MainActivity
import com.dravezo.rasul_allah.MyClasses.MyButton
import com.dravezo.rasul_allah.MyClasses.MyTextView
import com.dravezo.rasul_allah.R

/**
 * The constructor that takes the listener is private so callers go through getInstance, which puts
 * the starting degree in the arguments. The fragment manager rebuilds the dialog after a restore
 * with the no-argument one; with no listener to report to, that copy closes at once.
 */
class FragmentPlusDegree private constructor(onButtonClickView: OnButtonDialogClick?) : DialogFragment() {

    constructor() : this(null)

    /**
     * This amount is added both to the running total and to this session's gain on every press.
     */
    private val COUNT_PLUS_DEGREE_WHEN_PRESSED_BTN_MOHAMED = 3
    private var degree: Float = 0f
    private var onButtonMohamed: OnButtonDialogClick? = null
    private var timer: CountDownTimer? = null
    private val DEGREE_KEY = "degree"

    init {
        this.onButtonMohamed = onButtonClickView
    }


    companion object {
        fun getInstance(onButtonClickView: OnButtonDialogClick, degree: Float): FragmentPlusDegree {
            val plusDegree = FragmentPlusDegree(onButtonClickView)
            val bundle = Bundle()
            bundle.putFloat(plusDegree.DEGREE_KEY, degree)
            plusDegree.arguments = bundle
            return plusDegree
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A copy rebuilt by the fragment manager has no listener to report presses to, so it
        // closes before showing anything.
        if (onButtonMohamed == null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // With cancelation off, the back key and taps outside do nothing, so the dismiss image is
        // the only way to close the dialog.
        isCancelable = false
        // Falls back to 10 when the arguments hold no degree key.
        degree = requireArguments().getFloat(DEGREE_KEY, 10f)
        return layoutInflater.inflate(R.layout.view_plus_degree, null)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)




        showDegreeParent()

        showDegree(0)
        view.findViewById<MyButton>(R.id.btn_mohamed).setOnClickListener {
            showGroup(View.GONE, View.VISIBLE, R.anim.anim_fragment_hide, R.anim.anim_fragment_show)

            view.findViewById<TextView>(R.id.btn_back).visibility = View.VISIBLE

            view.findViewById<MyButton>(R.id.btn_press_mohamed).visibility = View.VISIBLE
        }

        view.findViewById<MyButton>(R.id.btn_watch_adds).setOnClickListener {
        }
        // Counts what this dialog has added since it opened, apart from the total held in degree;
        // for example, starting at 10, two presses give degree 16 and degreeEarn 6.
        var degreeEarn = 0
        view.findViewById<MyButton>(R.id.btn_press_mohamed).setOnClickListener {

            // Disabling the button here and hiding the close image until onFinish allows one press
            // per countdown and stops the dialog from closing mid-count.
            it.isEnabled = false
            degree += COUNT_PLUS_DEGREE_WHEN_PRESSED_BTN_MOHAMED
            onButtonMohamed!!.onClick(degree)
            requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE;
            degreeEarn += COUNT_PLUS_DEGREE_WHEN_PRESSED_BTN_MOHAMED
            showDegree(degreeEarn)
            view.findViewById<MyButton>(R.id.btn_press_mohamed).setText("اللهم صل وسلم \nعلى سيدنا محمد")
            requireView().findViewById<ImageView>(R.id.btn_dismiss).visibility = View.INVISIBLE
            // Ticks every 25 ms for 2.6 s, so roughly 104 ticks each raise the bar by one;
            // onFinish then hides the bar and resets it to zero.
            timer = object : CountDownTimer(2600, 25) {
                override fun onFinish() {
                    requireView().findViewById<ImageView>(R.id.btn_dismiss).visibility = View.VISIBLE
                    requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE;
                    requireView().findViewById<ProgressBar>(R.id.progress).progress = 0
                    it.isEnabled = true
                    view.findViewById<MyButton>(R.id.btn_press_mohamed).setText("صلي على محمد")
                }

                override fun onTick(millisUntilFinished: Long) {
                    requireView().findViewById<ProgressBar>(R.id.progress).progress++;
                }


            }
                    .start()
        }
        view.findViewById<ImageView>(R.id.btn_dismiss).setOnClickListener {
            dismiss()
        }
        view.findViewById<TextView>(R.id.btn_back).setOnClickListener {
            showDegreeParent()
            it.visibility = View.GONE
            showGroup(View.VISIBLE, View.GONE, R.anim.anim_fragment_show_back, R.anim.anim_fragment_hide_back)
            view.findViewById<MyButton>(R.id.btn_press_mohamed).visibility = View.INVISIBLE
        }


    }

    fun showDegree(degreeEarn: Int) {
        // A whole-number total gets a trailing plus: 10.0 is not greater than 10, so the plus is
        // added, while 10.5 is shown without it.
        if (degree > degree.toInt())
            requireView().findViewById<TextView>(R.id.text_show_count_degree_have).setText(MainActivity.cutDegree(degree))
        else
            requireView().findViewById<TextView>(R.id.text_show_count_degree_have).setText(MainActivity.cutDegree(degree) + "+")
        requireView().findViewById<TextView>(R.id.text_show_count_degree).setText(
            degreeEarn.toString())
    }

    private fun showDegreeParent() {
        if (degree > degree.toInt())
            requireView().findViewById<MyTextView>(R.id.text_show_text).text =
                "رصيدك الحالي هو " + MainActivity.cutDegree(degree) + " يمكنك زيادته بالصلاة على النبي "
        else
            requireView().findViewById<MyTextView>(R.id.text_show_text).text =
                "رصيدك الحالي هو " + MainActivity.cutDegree(degree) + " يمكنك زيادته بالصلاة على النبي "
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Cancelling here keeps a pending onFinish from reaching for the view after the dialog has
        // closed.
        if (timer != null)
            timer!!.cancel()
        super.onDismiss(dialog)
    }

    /**
     * Sets each panel's visibility and then plays the given animation on it; callers pass opposite
     * visibilities, so one panel replaces the other.
     */
    private fun showGroup(groupShowSelectVisibility: Int, groupMohamedVisibility: Int, groupShowSelectAnim: Int, groupMohamedAnim: Int) {
        val groupShowSelect = requireView().findViewById<LinearLayout>(R.id.group_show_select)
        groupShowSelect.visibility = groupShowSelectVisibility

        groupShowSelect.startAnimation(AnimationUtils.loadAnimation(activity, groupShowSelectAnim))

        val groupMohamed = requireView().findViewById<LinearLayout>(R.id.group_mohamed)
        groupMohamed.visibility = groupMohamedVisibility
        groupMohamed.startAnimation(AnimationUtils.loadAnimation(activity, groupMohamedAnim))

    }


}
