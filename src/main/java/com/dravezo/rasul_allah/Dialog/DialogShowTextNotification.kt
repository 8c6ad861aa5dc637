/*
 * Shows a piece of notification text in a dialog and lets the user share it through a plain-text
 * send intent, together with a promotion line and the app link. The text comes in through the
 * constructor. It survives a restore because it is written to the saved state and read back in
 * onCreate, and onViewCreated binds it to the view. All four share buttons route to onClick, which
 * either pins the intent to one app package or leaves it open. When the pinned app cannot be
 * started, onClick falls back to the system chooser.
 */
package com.dravezo.rasul_allah.Dialog

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.dravezo.rasul_allah.Activity.MainActivity
import com.dravezo.rasul_allah.MyClasses.MyTextView
import com.dravezo.rasul_allah.R

/**
 * The default text gives the no-argument constructor that the fragment manager uses to rebuild the
 * dialog after a restore; the text comes back from the saved state.
 */
class DialogShowTextNotification(private var textNotification: String = "") : DialogFragment(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Overwrites only when the bundle holds the key, so a freshly created dialog keeps the
        // text from its constructor.
        savedInstanceState?.getString(KEY_TEXT)?.let { textNotification = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_TEXT, textNotification)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_show_text_notification, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Clearing the window background lets the layout's own shape show around the content; both
        // calls assume the dialog already has a window at this point.
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog!!.window!!.setWindowAnimations(R.style.dialogAnimation)

        requireView().findViewById<MyTextView>(R.id.show_text_notification).text = textNotification

        requireView().findViewById<ImageView>(R.id.btn_share_with_facebook).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.btn_share_with_twitter).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.btn_share_with_other).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.btn_share_with_whatsapp).setOnClickListener(this)


    }

    companion object{
        private const val KEY_TEXT = "text_notification"
        fun getDialog(text:String) = DialogShowTextNotification(text)
    }
    override fun onClick(v: View?) {
        // The shared message joins three parts with a colon and a blank line: the notification
        // text, the share string resource and the app link.
        val text=textNotification + " :\n \n" +
                getString(R.string.shar_app) + " :\n \n" + MainActivity.URI_THIS_APPLICATION
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT,text)
        // The other-share button matches no branch, so the intent stays unpinned and any installed
        // text handler may take it.
        when (v!!.id) {
            R.id.btn_share_with_facebook -> intent.setPackage("com.facebook.katana")
            R.id.btn_share_with_twitter -> intent.setPackage("com.twitter.android")
            R.id.btn_share_with_whatsapp -> intent.setPackage("com.whatsapp")
        }
        try {
            requireActivity().startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Clearing the package turns the failed pinned send into an open one, so the chooser
            // can list every handler; the long toast then asks the user to make sure a fitting app
            // is installed.
            intent.setPackage(null)
            startActivity(Intent.createChooser(intent, "المشاركة معا -> "))
            Toast.makeText(
                    context,
                    "الرجاء التاكد من وجود تطبيق مناسب لاجراء العملية",

                    Toast.LENGTH_LONG
            ).show()
        }

    }

}
