package com.dravezo.rasul_allah.Activity

/**
 * Implemented inline in ShowAboutMohamed, where it acts only when listing all items.
 */
interface OnLongClickView {

    /**
     * Called when an item in the recycler view is long clicked, to mark it as unread
     * @param id the id of the article whose row was long clicked
     * */
    fun onClick(id:Int)
}
