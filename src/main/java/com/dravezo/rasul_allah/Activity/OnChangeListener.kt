/*
 * Declares a single no-argument callback, onChange, for implementers to run.
 */
package com.dravezo.rasul_allah.Activity

interface OnChangeListener {
    fun onChange()
}
