/*
 * Feeds a RecyclerView a list of numbered level rows, with a challenge item inserted at every
 * position that is a nonzero multiple of MainActivity.COUNT_SHOW_CHALLENGE. getItemViewType picks
 * the row kind, and onCreateViewHolder inflates the matching holder and stores the parent's
 * context. onBindViewHolder converts the position to a level index with getPosition and compares
 * it with openLevel to show the row as locked, finished or current. Clicks on unlocked rows pass
 * the level index to the listener, and setOpenLevel changes the threshold for later binds.
 */
package com.dravezo.rasul_allah.Adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.dravezo.rasul_allah.Activity.MainActivity
import com.dravezo.rasul_allah.MyInterface.OnClickViewLevelListener
import com.dravezo.rasul_allah.R

class AdapterLevel(
    private var itemCount: Int,
    private var openLevel: Int,
    private var onClickViewLevelListener: OnClickViewLevelListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Set from the parent in onCreateViewHolder and used by every bind and click handler, so
     * binding must follow creation; it stays null until the first holder is created.
     */
    private var context: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        this.context = parent.context
        val holder: RecyclerView.ViewHolder
        // Any type other than the level type gets a challenge holder, and onBindViewHolder relies
        // on this pairing through its is-checks.
        if (viewType == AdaptarRecyclerview.VIEW_RASUL_ALLAH) {
            val view: View = LayoutInflater.from(context).inflate(R.layout.view_show_level, null)
            holder = LevelViewHolder(view)
        } else {
            val view: View = LayoutInflater.from(context)
                .inflate(R.layout.view_show_challenge_world, null)
            holder = MyViewHolderChallengeWorld(view)
        }


        return holder
    }

    // Challenge items sit at the positions that are multiples of COUNT_SHOW_CHALLENGE, as in the
    // reading list
    override fun getItemCount(): Int {
        return AdaptarRecyclerview.rowCount(itemCount)
    }

    override fun getItemViewType(position: Int): Int {
        // Position 0 is excluded because 0 is a multiple of every count, so the first row is
        // always a level.
        return if (position != 0 && position % MainActivity.COUNT_SHOW_CHALLENGE == 0) {
            AdaptarRecyclerview.VIEW_CHALLENGE_WORLD
        } else {
            AdaptarRecyclerview.VIEW_RASUL_ALLAH
        }
    }

    // Maps an adapter position to a level index, skipping the challenge items
    private fun getPosition(position: Int): Int {
        return if (position == 0) {
            0
        } else {
            // Subtracts the challenge items that come before the position. With a
            // COUNT_SHOW_CHALLENGE of 5, positions 1 to 4 map to levels 1 to 4, position 5 is a
            // challenge item, and position 6 maps to 6 - 1 = 5.
            position - position / MainActivity.COUNT_SHOW_CHALLENGE
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {


        if (holder is LevelViewHolder) {
            // The label shows the 1-based level number.
            holder.textShowLevel!!.text = "المرحـلــ${getPosition(position) + 1} ــة"

            anim(holder, getPosition(position))


            // Reset here because a recycled holder may still have the icon GONE from a finished
            // level.
            holder.imageButton!!.visibility = View.VISIBLE

            // Levels above openLevel are locked: red label, lock icon, and a click that only plays
            // the error sound and shows a toast, never reaching the listener.
            if (getPosition(position) > openLevel) {
                holder.imageButton!!.setImageResource(R.drawable.ic_lock)

                // Each branch installs its own listener, replacing whatever a recycled view still
                // had.
                holder.view!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        MainActivity.soundWhenClickButton(context!!, R.raw.sound_error_input)
                        MainActivity.showToast(
                            context!!,
                            "المرحلة مغلقة !\n" + " الرجاء حل المراحل السابقة", Toast.LENGTH_LONG
                        )
                    }
                })
                holder.textShowLevel!!.setTextColor(Color.RED)
            } else if (getPosition(position) < openLevel) {
                holder.textShowLevel!!.setTextColor(Color.parseColor("#00a2bd"))
                holder.imageButton!!.visibility = View.GONE
                holder.view!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        MainActivity.soundWhenClickButton(context!!, R.raw.sound_button_click)

                        // Uses the position captured at bind time, so the row must be bound again
                        // if items shift.
                        onClickViewLevelListener.onClick(getPosition(position))
                    }
                })
            } else {
                // Only the level equal to openLevel reaches here: it shows the open icon, and the
                // listener is called without a click sound.
                holder.textShowLevel!!.setTextColor(Color.parseColor("#00a2bd"))
                holder.imageButton!!.setImageResource(R.drawable.ic_open)

                holder.view!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        onClickViewLevelListener.onClick(getPosition(position))


                    }
                })
            }

        } else if (holder is MyViewHolderChallengeWorld) {
            holder.imageAd.startAnimation(
                AnimationUtils.loadAnimation(
                    context,
                    R.anim.anim_scala_dialog
                )
            )

            // The cast requires image_challenge_world to have an animation-list background; any
            // other drawable throws ClassCastException.
            val animationDrawable: AnimationDrawable =
                holder.imageParent.background as AnimationDrawable
            // Frames fade in over 100 ms and fade out over 1000 ms.
            animationDrawable.setEnterFadeDuration(100)
            animationDrawable.setExitFadeDuration(1000)
            animationDrawable.start()


            holder.itemView.setOnClickListener {
                // startActivity throws ActivityNotFoundException when no app can handle the store
                // link, and the catch turns that into a toast.
                try {
                    context!!.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.example.tahadiy")
                        )
                    )
                } catch (e: Exception) {
                    Toast.makeText(
                        context,
                        "عذا ليس لديك البرنامج المناسب للفتح",
                        Toast.LENGTH_LONG
                    ).show();
                }

            }
        }
    }

    /**
     * Only stores the value; rows already on screen show the new lock state after they are bound
     * again.
     */
    fun setOpenLevel(openLevel: Int) {
        this.openLevel = openLevel
    }



    /**
     * Even level indices slide in with the left animation and odd ones with the right, so
     * consecutive rows alternate direction.
     */
    private fun anim(holder: LevelViewHolder, position: Int) {
        if (position % 2 == 0) {
            holder.imageParent!!.startAnimation(
                AnimationUtils.loadAnimation(
                    context,
                    R.anim.splash_screen_anim_image_left
                )
            )
        } else {
            holder.imageParent!!.setAnimation(
                AnimationUtils.loadAnimation(
                    context,
                    R.anim.splash_screen_anim_image_reight
                )
            )
        }

    }


}
