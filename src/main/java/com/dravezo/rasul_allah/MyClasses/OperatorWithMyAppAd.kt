/*
 * Rotates through the loaded app ads and binds one to an ad view, hiding the view when none is
 * ready. One shared instance, made by getInstance, owns a loader for the ad list and starts its
 * first fetch. getAd reads that loader's list and asks again only when the list is missing and the
 * loader's tryGetAdsFromServer flag is false, which only a failed fetch resets. setAdToViewGroup
 * fills the image, title and description and wires a close button. A click on the view opens the
 * ad URL and then raises that app's download counter in the realtime database.
 */
package com.dravezo.rasul_allah.MyClasses

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dravezo.rasul_allah.R
import com.bumptech.glide.Glide

class OperatorWithMyAppAd private constructor(private val context: Context) {

    /**
     * Starts at -1 so the first ad served is at position 0.
     */
    private var index = -1

    // Returns the next ad in rotation, or null while the ads are not loaded yet
    private fun getAd(): MyAppAd? {
        if (operatorWithMyAppsAds!!.myAdsArray == null) {
            if (!operatorWithMyAppsAds!!.tryGetAdsFromServer) operatorWithMyAppsAds!!.requestAd(context)
            return null
        }

        // Wraps around at the end. With 3 ads and index 2, the next index is 0.
        index = if (index < operatorWithMyAppsAds!!.myAdsArray!!.size - 1) index + 1 else 0
        return operatorWithMyAppsAds!!.myAdsArray!![index]
    }

    fun setAdToViewGroup(viewAd: View?){
        viewAd!!
        val ad = getAd()

        if (ad == null){
            viewAd.visibility = View.GONE
            viewAd.findViewById<View>(R.id.ad_parent)?.visibility = View.GONE
            viewAd.findViewById<ImageView>(R.id.image_ad).visibility = View.GONE
        }else{
            viewAd.visibility = View.VISIBLE
            viewAd.findViewById<View>(R.id.ad_parent)?.visibility = View.VISIBLE
            viewAd.findViewById<ImageView>(R.id.image_ad).visibility = View.VISIBLE

            Glide.with(viewAd.context)
                    .load(ad.urlImageApp)
                    .into(viewAd.findViewById(R.id.image_ad))

            viewAd.findViewById<TextView>(R.id.text_title_ad).text = ad.nameApp
            viewAd.findViewById<TextView>(R.id.text_description_ad).text = ad.decApp

            // Close only hides the outer view. The next setAdToViewGroup call shows it again.
            viewAd.findViewById<View>(R.id.close_ad).setOnClickListener { viewAd.visibility = View.GONE }

            viewAd.setOnClickListener {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(ad.urlApp))
                    viewAd.context.startActivity(intent)
                    // The counter is raised only after startActivity returns. When no activity can
                    // open the URL, the exception is swallowed and nothing is counted.
                    plusCountDownloadApp(ad.nameApp)
                }catch (ex:Exception){}
            }
        }
    }

    // Increments the download counter of the given app under this app's node in the database
    internal fun plusCountDownloadApp(nameApp: String) {

        try {
            val packageName = context.packageName
            val packageNameArray = packageName.split(".")
            // Uses the last package segment as the database node. For example,
            // "com.dravezo.rasul_allah" gives "rasul_allah".
            val path = packageNameArray[packageNameArray.size - 1]
            val ref = FirebaseConfig.getInstance(context).firebaseDatabase.getReference("$path/$nameApp")

            ref.get().addOnSuccessListener { snapshot ->
                try {
                    // The stored count plus one. A node with no children starts at 1.
                    var count = 1L
                    if (snapshot.hasChildren()) {
                        count += snapshot.child("count").value.toString().toLong()
                    }

                    val map = mapOf(Pair("count", count))
                    ref.setValue(map)

                } catch (ex: Exception) {
                }
            }

        } catch (ex: Exception) {

        }
    }

    companion object {
        private var instance : OperatorWithMyAppAd? = null
        private var operatorWithMyAppsAds: OperatorWithMyAppsAdsFromServer?= null

        @JvmStatic
        fun getInstance(context: Context): OperatorWithMyAppAd {

            // Only the first caller's context is kept. Contexts passed later are ignored.
            if (instance == null) {
                instance = OperatorWithMyAppAd(context)
                operatorWithMyAppsAds = OperatorWithMyAppsAdsFromServer()
                operatorWithMyAppsAds!!.requestAd(context)
            }
            return instance!!
        }
    }
}
