/*
 * Shows an about dialog whose three contact buttons each play a click sound and then start an
 * outside activity: an email chooser or a web link. onViewCreated makes the window transparent,
 * sets the dialog animation, passes the root to MainActivity.removeRadios and wires the buttons to
 * onClick. onClick picks the action by view id. A failed launch becomes a toast instead of a
 * crash, and every destroy of the fragment shows a closing toast.
 */
package com.dravezo.rasul_allah.Dialog

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.dravezo.rasul_allah.Activity.MainActivity
import com.dravezo.rasul_allah.R

class DialogAbout: DialogFragment(), View.OnClickListener
{

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With a null root, the parent does not apply the layout_ attributes of the layout's root
        // element, so the dialog window decides the view's size.
        return inflater.inflate(R.layout.dialog_fragment_about, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if the layout's root element is not a ViewGroup.
        MainActivity.removeRadios(view as ViewGroup)
        // dialog is set only when the fragment is shown as a dialog; if it is embedded in a
        // layout, it is null and these calls throw.
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog!!.window!!.setWindowAnimations(R.style.dialogAnimation)
        view.setBackgroundResource(android.R.color.transparent)

       requireView().findViewById<ImageButton>(R.id.email).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.facebook).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.telegram).setOnClickListener(this)
    }

    override fun onDestroy() {
        // requireContext still works here because onDetach runs after onDestroy. The toast also
        // appears when the host is recreated, since the fragment is destroyed then too.
        MainActivity.showToast(
            requireContext(), "لا تنسوني ووالدي من صالح دعائكم \n " +
                    "اللهم صل وسلم على سيدنا محمد وآله وصحبه وسلم", Toast.LENGTH_SHORT)
        super.onDestroy()
    }


    override fun onClick(v: View?) {

        // The sound plays before the id switch, so it is heard even when the launch that follows
        // fails.
        MainActivity.soundWhenClickButton(
            requireContext(),
            R.raw.sound_button_click
        )

        // Only the three buttons register this listener, so v always carries one of their ids.
        when(v!!.id) {
            R.id.email -> {

                try {
                    val intent = Intent(Intent.ACTION_SEND).apply {
                        // This MIME type limits the chooser to apps that handle email messages;
                        // only the recipient extra is filled in.
                        type = "message/rfc822"
                        putExtra(Intent.EXTRA_EMAIL, arrayOf("developer@mail.example"))

                    }
                    startActivity(Intent.createChooser(intent, "email to"))
                }catch (e: Exception) {
                    // The catch turns any failure of the launch, such as a missing handler, into a
                    // toast.
                    MainActivity.showToast(
                        requireContext(),
                        "الرجاء التأكد من وجود تطبيق لاجراء العملية",
                        Toast.LENGTH_SHORT
                    )
                }

            }
            R.id.facebook -> {
                try {
                    // ACTION_VIEW on an https link goes to any app registered for it, either a
                    // matching app or a browser.
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://www.facebook.com/example.developer")
                    )
                    startActivity(intent)
                }catch (e: Exception) {
                    MainActivity.showToast(
                        requireContext(),
                        "الرجاء التأكد من تثبيت facebook على جهازك",
                        Toast.LENGTH_SHORT
                    )
                }
            }
            R.id.telegram -> {
                try {
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://t.me/ExampleDeveloper")
                    )
                    startActivity(intent)
                }catch (e: Exception) {
                    MainActivity.showToast(
                        requireContext(),
                        "الرجاء التأكد من تثبيت telegram على جهازك",
                        Toast.LENGTH_SHORT
                    )
                }
            }
        }

    }
}
