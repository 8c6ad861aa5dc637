package com.dravezo.rasul_allah.Encapsolation

import java.io.Serializable

/**
 * One title/content entry of the about_mohamed array. id is the entry's index, used in the
 * favorite key; isFavorite is changed by ReadAboutMohamed and AdaptarRecyclerview.update.
 * Serializable so it can travel in an Intent extra.
 */
class DataAboutMohamed(
    val id: Int,
    val titel: String,
    val content: String,
    var isFavorite: Boolean
) : Serializable
