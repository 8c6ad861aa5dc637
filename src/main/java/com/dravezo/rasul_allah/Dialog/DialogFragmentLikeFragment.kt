/*
 * Opens the store page for this app, thanks the user, reports to the listener and closes. If the
 * launch throws, it shows a toast and the dialog stays open, so the user can try again. The window
 * is made transparent and gets the shared dialog animation.
 */
package com.dravezo.rasul_allah.Dialog

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RatingBar
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.dravezo.rasul_allah.Activity.MainActivity
import com.dravezo.rasul_allah.Activity.OnChangeListener
import com.dravezo.rasul_allah.R

/**
 * Rating prompt. Both the like button and the rating bar open the store page for this app. The
 * fragment manager rebuilds it after a restore with the no-argument constructor; with no listener
 * to report to, that copy closes at once.
 */
class DialogFragmentLikeFragment(private val onChangeListener: OnChangeListener? = null) : DialogFragment(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (onChangeListener == null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Uses the fragment's own layoutInflater with a null root, so the layout_ attributes of
        // the root element are not applied.
        return layoutInflater.inflate(R.layout.dialog_fragment_like_app, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog!!.window!!.setWindowAnimations(R.style.dialogAnimation)

        view.findViewById<ImageButton>(R.id.btn_like).setOnClickListener{ like() }
        // Any rating change calls like(), whatever value is chosen.
        requireView().findViewById<RatingBar>(R.id.like).setOnRatingBarChangeListener{ _, _, _ ->
          like()
        }
    }

    private fun like() {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(MainActivity.URI_THIS_APPLICATION)
                )
            )
            // Runs only when startActivity returned without throwing.
            MainActivity.showToast(
                requireContext(),
                "شكراً",
                Toast.LENGTH_SHORT
            )
            // Non-null in copies made through getInstance; the no-argument copy is dismissed in
            // onCreate.
            onChangeListener!!.onChange()
            dismiss()
        } catch (e: Exception) {
            MainActivity.showToast(
                requireContext(),
                "الرجاء التاكد من ان جوجل بلاي مثبت في هاتفك",
                Toast.LENGTH_SHORT
            )
        }
    }


    companion object {
        /**
         * Returned as DialogFragment, so callers only show it and cannot reach its listener.
         */
        fun getInstance(onChangeListener: OnChangeListener) : DialogFragment {
            return DialogFragmentLikeFragment(onChangeListener)
        }

    }
}
