package com.dravezo.rasul_allah.Dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.dravezo.rasul_allah.R

/**
 * Shown when AskAboutMohamed4Answer opens. No question is set until its button is pressed, so the
 * dialog cannot be cancelled by back or an outside touch. The fragment manager rebuilds it after a
 * restore with the no-argument constructor; that copy has no listener and closes at once, as the
 * recreated host shows a new one.
 */
class DialogStartPlay(val onButtonDialogClick: OnButtonDialogClick? = null) : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (onButtonDialogClick == null) dismiss()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_fragment_start_play, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog!!.window!!.setWindowAnimations(R.style.dialogAnimation)
        isCancelable = false

        requireView().findViewById<Button>(R.id.btn_start_play).setOnClickListener {
            // No degree to hand over; the host starts the game whatever value it gets.
            onButtonDialogClick!!.onClick(null)
            dismiss()
        }
    }

    companion object {
        fun getDialog(onButtonDialogClick: OnButtonDialogClick) : DialogStartPlay {
            return DialogStartPlay(onButtonDialogClick)
        }

    }
}
