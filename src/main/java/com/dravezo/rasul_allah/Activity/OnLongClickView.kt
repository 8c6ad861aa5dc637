package com.dravezo.rasul_allah.Activity

/**
 * Implemented inline in ShowAboutMohamed, where it acts only when listing all items.
 */
interface OnLongClickView {

    /**
     * Called when an item in the recycler view is long clicked, to mark it as unread
     * @param position the index of clicked item
     * */
    fun onClick(position:Int)
}
