/*
 * Click callback that passes the DataAboutMohamed item together with its position.
 */
package com.dravezo.rasul_allah.MyInterface

import com.dravezo.rasul_allah.Encapsolation.DataAboutMohamed

interface OnClickViewReadListener
{
    fun onClick(aboutMohamed: DataAboutMohamed, position: Int)
}
