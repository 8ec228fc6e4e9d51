/*
 * Static toast shortcuts that pass a string resource or plain text to ToastHelper.
 */
package com.dorlarix.BeaconConf.tools

import androidx.annotation.StringRes
import app.toast.ToastHelper

object ToastUtil {

    @JvmStatic
    fun showToast(@StringRes resId: Int) {
        ToastHelper.showResText(resId)
    }

    @JvmStatic
    fun showToast(msg: String) {
        ToastHelper.showText(msg)
    }
}
