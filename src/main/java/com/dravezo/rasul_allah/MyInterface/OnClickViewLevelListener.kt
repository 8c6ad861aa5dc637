/*
 * Single-method callback that reports a click as an Int position.
 */
package com.dravezo.rasul_allah.MyInterface

interface OnClickViewLevelListener
{
    fun onClick(position: Int)
}
