/*
 * Plain value holder for one advertised app, with empty defaults for every field.
 */
package com.dravezo.rasul_allah.MyClasses

data class MyAppAd(
        val timestamp: Long=0,
        val nameApp: String = "",
        val decApp: String = "",
        val urlApp: String = "",
        var urlImageApp: String = ""
)
