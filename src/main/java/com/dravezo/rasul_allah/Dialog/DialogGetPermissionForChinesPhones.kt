package com.dravezo.rasul_allah.Dialog

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import androidx.fragment.app.DialogFragment
import com.dravezo.rasul_allah.Activity.MainActivity
import com.dravezo.rasul_allah.MyClasses.MyTextView
import com.dravezo.rasul_allah.R

/**
 * Explains the auto-start restriction on this device's maker and leaves the grant action to the
 * caller. The fragment manager rebuilds it after a restore with the no-argument constructor; that
 * copy has no listener and closes at once, as the recreated host asks again.
 */
class DialogGetPermissionForChinesPhones(val onButtonDialogClick: OnButtonDialogClick? = null) :
    DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (onButtonDialogClick == null) dismiss()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.dialog_fragment_get_permission_for_chines_phones,
            container,
            false
        )
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog!!.window!!.setWindowAnimations(R.style.dialogAnimation)
        // Build.MANUFACTURER is inserted so the message names the maker of the running device.
        requireView().findViewById<MyTextView>(R.id.show_text_get_permission).text =
            "مرحبا\nفي هواتف ${Build.MANUFACTURER} تم تقيد التطبيقات من التشغيل التلقائي\n" +
                    getString(R.string.notifi_first_open)

        requireView().findViewById<Button>(R.id.btn_get_permission).setOnClickListener {
            // Passes null as the view, so the callback cannot use it to identify the source.
            onButtonDialogClick!!.onClick(null)
        }

        // Stores the inverse of the checkbox: checking it writes false. Every toggle rewrites the
        // key in the private SHARED_PREFERENCES_LIKE file, so the last state wins. apply()
        // saves asynchronously.
        requireView().findViewById<CheckBox>(R.id.checkbox_not_show).setOnCheckedChangeListener { _, isChecked ->
            requireContext().getSharedPreferences(MainActivity.SHARED_PREFERENCES_LIKE, Context.MODE_PRIVATE)
                .edit().putBoolean(MainActivity.KEY_IS_NOT_GET_PERMISSION_AUTO_START_OR_NOT_SHOW, !isChecked).apply()
        }

    }

    companion object {
        fun getDialog(onButtonDialogClick: OnButtonDialogClick) : DialogGetPermissionForChinesPhones {
            return DialogGetPermissionForChinesPhones(onButtonDialogClick)
        }

    }
}
