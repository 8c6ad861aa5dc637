package com.dravezo.rasul_allah.Dialog

interface OnButtonDialogClick {
    /**
     * FragmentPlusDegree passes the updated total after each press; DialogStartPlay and
     * DialogGetPermissionForChinesPhones pass null.
     */
    fun onClick(degree: Float?)
}
