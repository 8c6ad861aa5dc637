package com.dravezo.rasul_allah.Dialog

interface OnButtonDialogClick {
    /**
     * Called after each press with the updated total. The only shown caller never passes null.
     */
    fun onClick(degree: Float?)
}
