/*
 * Caches the views of the challenge row that AdapterLevel animates and makes clickable.
 */
package com.dravezo.rasul_allah.Adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dravezo.rasul_allah.MyClasses.MyTextView
import com.dravezo.rasul_allah.R

class MyViewHolderChallengeWorld(view: View) : RecyclerView.ViewHolder(view) {
    lateinit var view: View
    lateinit var textShow: TextView
    lateinit var imageAd: ImageView
    var imageParent: View

    init {
        this.view = view
        textShow = view.findViewById<MyTextView>(R.id.text_description_ad)!!
        imageAd = view.findViewById<ImageView>(R.id.image_ad)!!
        // AdapterLevel casts this view's background to AnimationDrawable, so the layout must give
        // it an animation-list background.
        imageParent = view.findViewById(R.id.image_challenge_world)

    }


}
