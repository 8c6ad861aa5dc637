/*
 * Shows the result of an answer with a message, two buttons labelled by the caller and an ad, and
 * hands every button click back to the host. The host context must implement View.OnClickListener,
 * because onAttach casts it. onClick dismisses the dialog and forwards the clicked view, so the
 * host tells the buttons apart by id. The three texts pass through onSaveInstanceState and
 * onCreate, so a recreated dialog shows the same labels and message.
 */
package com.dravezo.rasul_allah.Dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.dravezo.rasul_allah.MyClasses.MyButton
import com.dravezo.rasul_allah.MyClasses.MyTextView
import com.dravezo.rasul_allah.MyClasses.OperatorWithMyAppAd
import com.dravezo.rasul_allah.R

/**
 * Shown after an answer. continueText labels the continue button, closeText labels the close
 * button, and message is the message text. The defaults give the no-argument constructor that the
 * fragment manager uses to rebuild the dialog after a restore; the three texts come back from the
 * saved state.
 */
class DialogAfterClickAnswer(
    private var continueText: String = "",
    private var closeText: String = "",
    private var message: String = "",
    private var isTrue: Boolean = false
) : DialogFragment(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The index order matches onSaveInstanceState: 0 is continue, 1 is close, 2 is message. On
        // first creation the bundle is null and the constructor values stay.
        savedInstanceState?.getStringArray(KEY_TEXTS)?.let { continueText = it[0]; closeText = it[1]; message = it[2] }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArray(KEY_TEXTS, arrayOf(continueText, closeText, message))
    }

    /**
     * Null until onAttach runs; it is then the host context.
     */
    private var onClickListener: View.OnClickListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Throws ClassCastException when the host does not implement View.OnClickListener.
        onClickListener = context as View.OnClickListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment adds the returned view itself.
        return inflater.inflate(R.layout.dialog_fragment_after_click_answer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog!!.window!!.setWindowAnimations(R.style.dialogAnimation)
        // The ad is placed into the view_ad container of this layout each time the view is
        // created.
        OperatorWithMyAppAd.getInstance(requireContext())
            .setAdToViewGroup(requireView().findViewById(R.id.view_ad))
        // Back presses and outside touches no longer close it, so only the two buttons leave the
        // dialog.
        isCancelable = false
        val  btnClose = requireView().findViewById<MyButton>(R.id.show_bottom_btn_close)
        btnClose.text = closeText
        requireView().findViewById<MyButton>(R.id.show_bottom_btn_close)
            .setOnClickListener(this)
        requireView().findViewById<MyButton>(R.id.show_bottom_btn_continue)
            .setOnClickListener(this)
        requireView().findViewById<MyButton>(R.id.show_bottom_btn_continue).text =
            continueText

        requireView().findViewById<MyTextView>(R.id.show_bottom_text_show_ok_or_error_answer).text =
            message

    }

    override fun onClick(v: View?) {
        // The dialog is dismissed first. The host then gets the same view, so its id tells close
        // from continue.
        dismiss()
        onClickListener!!.onClick(v!!)
    }

    companion object {
        private const val KEY_TEXTS = "texts"

        /**
         * Forwards the arguments to the constructor unchanged.
         */
        fun getDialog(continueText: String, closeText: String, message: String, isTrue: Boolean) : DialogAfterClickAnswer {
            return DialogAfterClickAnswer(continueText, closeText, message, isTrue)
        }
    }

}
