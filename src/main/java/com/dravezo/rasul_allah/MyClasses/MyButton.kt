/*
 * Button that draws its text with the Arabic font bundled in the app's assets, set once at
 * construction.
 */
package com.dravezo.rasul_allah.MyClasses

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.Button

class MyButton(context: Context?,attributeSet: AttributeSet?):Button(context,attributeSet) {
    init {
        typeface = Typeface.createFromAsset(context!!.assets, "font/font_ar.ttf")
    }
}
