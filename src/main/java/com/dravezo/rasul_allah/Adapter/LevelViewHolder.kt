/*
 * Holds the views of one level row, looked up once by id so that AdapterLevel can bind text, icon,
 * animation and clicks without repeated lookups; the fields are nullable, and the adapter
 * dereferences them with !!.
 */
package com.dravezo.rasul_allah.Adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dravezo.rasul_allah.Activity.MainActivity
import com.dravezo.rasul_allah.MyClasses.MyTextView
import com.dravezo.rasul_allah.R

class LevelViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    var imageParent: ImageView?
    var imageChild: ImageView?
    var textShowLevel: TextView?
    var imageButton: ImageButton?
    var view: View?

    init {
        imageParent = view.findViewById(R.id.image_parent_view)
        imageChild = view.findViewById(R.id.image_child_view)
        textShowLevel = view.findViewById<MyTextView>(R.id.text_show_level)
        imageButton = view.findViewById(R.id.image_btn_show_lock_or_open)

        this.view = view
        // The cast requires the inflated layout's root to be a ViewGroup.
        MainActivity.removeRadios(view as ViewGroup)
    }
}
