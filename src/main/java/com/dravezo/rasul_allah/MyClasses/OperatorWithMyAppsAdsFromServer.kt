/*
 * Fetches the ad list from a Firestore document and holds it for OperatorWithMyAppAd. requestAd
 * raises tryGetAdsFromServer before fetching, and a failure clears both the list and the flag so
 * getAd can ask again. On success, each document field maps a timestamp key to the fields of one
 * app. Apps already installed on the device are dropped and the rest are sorted newest first.
 * myAdsArray is replaced only when at least one ad remains, so an empty result leaves the previous
 * value in place.
 */
package com.dravezo.rasul_allah.MyClasses

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import java.util.ArrayList
import java.util.Locale

internal class OperatorWithMyAppsAdsFromServer {

    private val KEY_AD = "ads"
    var tryGetAdsFromServer = false
    var myAdsArray: ArrayList<MyAppAd>? = null


    fun requestAd(context: Context){
        tryGetAdsFromServer = true
        val currentLocale = Locale.getDefault()
        val currentLanguage = currentLocale.language
        val ref = FirebaseConfig.getInstance(context).firebaseFirestore.collection(KEY_AD)
        // The document name comes from the device language, and every branch yields "ar".
        val typeApp = when{
            currentLanguage == "ar"-> "ar"
            currentLanguage == "sk"-> "ar"
            else-> "ar"
        }
        ref.document(typeApp).get()
            .addOnCompleteListener {
                if (it.exception != null) {
                    myAdsArray = null
                    tryGetAdsFromServer = false
                    return@addOnCompleteListener
                }


                val list = ArrayList<MyAppAd>()
                val map = it.result?.data
                map?.also { data ->
                    data.forEach { keyMap ->
                        val valueMap = keyMap.value as Map<String, *>
                        try {
                            // A non-numeric key or a missing field throws, and the catch below
                            // skips just that entry.
                            val timestamp = keyMap.key.toLong()
                            val nameApp = valueMap.getValue("nameApp").toString()
                            val decApp = valueMap.getValue("decApp").toString()
                            val urlApp = valueMap.getValue("urlApp").toString()
                            val urlImageApp = valueMap.getValue("urlImageApp").toString()

                            // Only advertise apps that are not installed on this device
                            if (thisAppNotInstall(context,urlApp))
                                list.add(MyAppAd(timestamp,nameApp,decApp,urlApp,urlImageApp))
                        }catch (ex:Exception){

                        }

                    }

                }


                if (list.size != 0) {
                    // Sort by timestamp, newest first
                    for (i in 0 until list.size) {
                        for (ii in (i + 1) until list.size) {
                            if (list[i].timestamp < list[ii].timestamp) {
                                val ad = list[i]
                                list[i] = list[ii]
                                list[ii] = ad
                            }
                        }
                    }

                    myAdsArray = list
                }
            }
    }


    /**
     * Returns true when no installed package matches. A URL without an id parameter gives null,
     * which matches no package, so it counts as not installed.
     */
    private fun thisAppNotInstall(context: Context, urlApp: String): Boolean {
        val packageManager = context.packageManager
        var thisAppNotInstall = true
        packageManager.getInstalledApplications(PackageManager.GET_META_DATA).forEach {
            // The app counts as installed if an installed package name equals the URL's id
            // parameter.
            if (Uri.parse(urlApp).getQueryParameter("id") == it.packageName) thisAppNotInstall = false
        }
        return thisAppNotInstall
    }
}
