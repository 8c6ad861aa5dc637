package com.dravezo.rasul_allah.MyClasses

import android.content.Context
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore

/**
 * Holds the database and Firestore instances used for the ads, so callers reach both through one
 * object.
 */
class FirebaseConfig private constructor() {

    val firebaseDatabase: FirebaseDatabase = FirebaseDatabase.getInstance()
    val firebaseFirestore: FirebaseFirestore = FirebaseFirestore.getInstance()

    companion object {
        private var instance: FirebaseConfig? = null

        /**
         * The context is part of the callers' signature; the instances need nothing from it.
         */
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        @Synchronized
        fun getInstance(context: Context): FirebaseConfig {
            if (instance == null) {
                instance = FirebaseConfig()
            }
            return instance!!
        }
    }
}
