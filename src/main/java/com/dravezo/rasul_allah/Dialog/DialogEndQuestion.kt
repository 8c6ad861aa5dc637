/*
 * Shows an end-of-questions dialog with a close button and a try-again button, and it cannot be
 * cancelled. Both buttons dismiss the dialog and pass the clicked view to the host. onAttach casts
 * the host to View.OnClickListener, and the host tells the choice apart by view id.
 */
package com.dravezo.rasul_allah.Dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.dravezo.rasul_allah.MyClasses.MyButton
import com.dravezo.rasul_allah.R

class DialogEndQuestion : DialogFragment(), View.OnClickListener {

    private var onClickListener: View.OnClickListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host does not implement View.OnClickListener.
        onClickListener = context as View.OnClickListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_fragment_end_qestion, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog!!.window!!.setWindowAnimations(R.style.dialogAnimation2)
        // Without this, a back press or an outside touch would close the dialog with no click
        // reaching the host.
        isCancelable = false

        requireView().findViewById<MyButton>(R.id.btn_close).setOnClickListener(this)
        requireView().findViewById<MyButton>(R.id.btn_try_play).setOnClickListener(this)


    }

    override fun onClick(v: View?) {
        dismiss()
        // The host gets the button's view after the dismiss call, and reads btn_close or
        // btn_try_play from its id.
        onClickListener!!.onClick(v!!)
    }

    companion object {
        fun getDialog() : DialogEndQuestion {
            return DialogEndQuestion()
        }
    }

}
