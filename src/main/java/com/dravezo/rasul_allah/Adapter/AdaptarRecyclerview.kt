package com.dravezo.rasul_allah.Adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.dravezo.rasul_allah.Activity.MainActivity
import com.dravezo.rasul_allah.Activity.OnLongClickView
import com.dravezo.rasul_allah.Encapsolation.DataAboutMohamed
import com.dravezo.rasul_allah.MyClasses.OperatorWithMyAppAd
import com.dravezo.rasul_allah.MyInterface.OnClickViewReadListener
import com.dravezo.rasul_allah.R

class AdaptarRecyclerview(
    private val context: Context,
    private val onLongClickView: OnLongClickView,
    private val arrayList: ArrayList<DataAboutMohamed>,
    private val onClickRead: OnClickViewReadListener,
    private var lastRead: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        val VIEW_RASUL_ALLAH = 0
        val VIEW_CHALLENGE_WORLD = 1

        /**
         * Rows for size entries. Rows that are multiples of C are challenge rows, so they come
         * before entries C, 2C - 1, 3C - 2 and so on, and the last entry has (size - 2) / (C - 1)
         * of them before it. With C = 5 and 14 entries there are 14 + 12/4 = 17 rows.
         */
        fun rowCount(size: Int) = size + (size - 2) / (MainActivity.COUNT_SHOW_CHALLENGE - 1)
    }

    /**
     * A full refresh is used because removing one entry shifts the mapped index of every row after
     * it.
     */
    fun delete(index: Int) {
        arrayList.removeAt(index)
        notifyDataSetChanged()
    }

    fun setLastRead(lastRead: Int) {
        this.lastRead = lastRead
    }

    /**
     * Only the model of the article with this id changes and no notify is sent, so the row shows
     * the new state on its next bind.
     */
    fun update(id: Int, isFavorite: Boolean) {
        arrayList.first { it.id == id }.isFavorite = isFavorite
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_RASUL_ALLAH) {
            MyViewHolder(
                LayoutInflater.from(context).inflate(R.layout.view_about_mohamed, null)
            )
        } else {
            MyViewHolderChallengeWorld(
                LayoutInflater.from(context).inflate(R.layout.view_challenge_world, null)
            )
        }
    }

    override fun getItemCount(): Int {
        return rowCount(arrayList.size)
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            VIEW_RASUL_ALLAH
        } else {
            // Row 0 is always an entry. Other rows that are multiples of C are challenge rows.
            if (position % MainActivity.COUNT_SHOW_CHALLENGE == 0)
                return VIEW_CHALLENGE_WORLD
            VIEW_RASUL_ALLAH
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val id = arrayList[getPosition(position)].id
        // Holders are recycled, so visibility, background and listeners are set on every bind.
        holder.itemView.visibility = View.VISIBLE
        if (holder is MyViewHolder) {
            // The last-read article gets a fixed highlight colour, and every other entry gets the
            // default background.
            if (lastRead != id)
                holder.view.findViewById<RelativeLayout>(R.id.my_view)
                    .setBackgroundResource(R.drawable.background_view)
            else
                holder.view.findViewById<RelativeLayout>(R.id.my_view).setBackgroundColor(
                    Color.parseColor("#017E91")
                )

            holder.apply {
                textShow.bringToFront()
                view.animation =
                    AnimationUtils.loadAnimation(context, R.anim.anim_for_view_card)
                textShow.text = arrayList[getPosition(position)].titel
                anim(holder, getPosition(position))
                view.setOnClickListener {
                    onClickRead.onClick(arrayList[getPosition(position)], getPosition(position))
                }
            }
            // The per-article flag is stored as a boolean keyed by the id string. When set, the
            // "new" badge is hidden and long-click is enabled. Otherwise the listener is cleared
            // so a recycled view keeps no stale handler.
            if (context.getSharedPreferences(
                    MainActivity.SHARED_PREFERENCES_NAME,
                    Context.MODE_PRIVATE
                ).getBoolean(id.toString(), false)
            ) {
                holder.view.findViewById<View>(R.id.show_new).visibility = View.GONE
                holder.view.setOnLongClickListener {
                    onLongClickView.onClick(id)
                    true
                }
            } else {
                holder.view.findViewById<View>(R.id.show_new).visibility = View.VISIBLE
                holder.view.setOnLongClickListener(null)
            }
        } else if (holder is MyViewHolderChallengeWorld) {
            OperatorWithMyAppAd.getInstance(context).setAdToViewGroup(holder.view)
        }
    }

    /**
     * Converts an adapter row into a list index by subtracting the challenge rows before it. With
     * C = 5, row 6 gives 6 - 1 = 5.
     */
    private fun getPosition(position: Int): Int {
        return if (position == 0)
            0
        else
            position - (position / MainActivity.COUNT_SHOW_CHALLENGE)
    }

    private fun anim(holder: MyViewHolder, position: Int) {
        // Even indices animate from one side and odd indices from the other.
        if (position % 2 == 0) {
            holder.imageAd.startAnimation(
                AnimationUtils.loadAnimation(
                    context,
                    R.anim.splash_screen_anim_image_reight
                )
            )

        } else {
            holder.imageAd.startAnimation(
                AnimationUtils.loadAnimation(
                    context,
                    R.anim.splash_screen_anim_image_left
                )
            )
        }

    }
}
