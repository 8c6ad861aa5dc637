/*
 * Shows a random line of text and starts two image animations, then after 2200 ms opens
 * MainActivity and finishes itself. On Lollipop and later the centre child image is shared with
 * MainActivity through a scene transition named "imageChild". On older versions, or if building
 * that transition throws, MainActivity opens plainly. Back presses are ignored, so the splash
 * always runs its full delay.
 */
package com.dravezo.rasul_allah.Activity

import android.app.ActivityOptions
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Pair
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.dravezo.rasul_allah.MyClasses.MyTextView
import com.dravezo.rasul_allah.R
import kotlin.random.Random

class SplashScreen : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        setTextSplashScreen()
        //  set full screen
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        startAnimation()

        // Handler() with no looper binds to the calling thread's looper, here the main thread, so
        // the delayed block runs on the UI thread.
        Handler().postDelayed({
            val intent = Intent(this, MainActivity::class.java)
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    // Throwing here jumps to the catch below, which opens MainActivity without the
                    // shared-element transition.
                    throw IllegalArgumentException()
                val pair = Pair.create<View, String>(
                    findViewById<View>(R.id.first_screen_image_center_child),
                    "imageChild"
                )
                startActivity(
                    intent,
                    ActivityOptions.makeSceneTransitionAnimation(this, pair).toBundle()
                )
            } catch (e: Exception) {
                startActivity(intent)
            }
            // Finishing after either start removes the splash from the back stack, so Back in
            // MainActivity does not return here.
            finish()
        }, 2200)

    }

    private fun setTextSplashScreen() {
        val arr = resources.getStringArray(R.array.rasul_allah_splash_screen)
        val tv: MyTextView = findViewById(R.id.text_splash_screen)
        // nextInt(size) picks an index from 0 to size - 1, and an empty array would make it throw.
        tv.setText(arr[Random.nextInt(arr.size)])
        tv.setVisibility(View.VISIBLE)
        tv.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_translate_splash_secreen))
    }

    private fun startAnimation() {
        findViewById<ImageView>(R.id.first_screen_image_center_parent).apply {
            startAnimation(
                AnimationUtils.loadAnimation(
                    this@SplashScreen,
                    R.anim.splash_screen_anim_image_center_parent_rotate_reight
                )
            )
        }
        findViewById<ImageView>(R.id.first_screen_image_center_child).apply {
            startAnimation(
                AnimationUtils.loadAnimation(
                    this@SplashScreen,
                    R.anim.splash_screen_anim_image_center_child
                )
            )
        }
    }

    /**
     * The empty body swallows Back, so the user cannot leave before the delayed start fires.
     */
    override fun onBackPressed() {

    }

}
