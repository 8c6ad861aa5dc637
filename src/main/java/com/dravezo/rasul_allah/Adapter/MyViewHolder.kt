/*
 * Caches the text and image views of a row layout, resolving them once at construction.
 */
package com.dravezo.rasul_allah.Adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dravezo.rasul_allah.Activity.MainActivity
import com.dravezo.rasul_allah.MyClasses.MyTextView
import com.dravezo.rasul_allah.R

class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    lateinit var view: View
    lateinit var textShow: TextView
    lateinit var imageAd: ImageView

    init {
        this.view = view
        // The !! makes construction fail at once with a NullPointerException if the layout lacks
        // either id.
        textShow = view.findViewById<MyTextView>(R.id.text_show_about_mouhamed)!!
        imageAd = view.findViewById<ImageView>(R.id.image_ad)!!
        MainActivity.removeRadios(view as ViewGroup)

    }
}
