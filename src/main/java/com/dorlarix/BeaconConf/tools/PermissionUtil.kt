/*
 * Gates Bluetooth and camera features behind runtime permissions. startBle and startScan check
 * with ContextCompat first and call the listener at once when everything is held; otherwise they
 * show an explanation dialog whose confirm button starts the real request. Bluetooth requests go
 * through PermissionHelper with reason and settings dialogs, and camera requests go through
 * XXPermissions; in both cases the listener runs only after a full grant and always receives a
 * null View.
 */
package com.dorlarix.BeaconConf.tools

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.view.View
import android.view.View.OnClickListener
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.hjq.permissions.XXPermissions
import com.veldelio.beaconset.R
import app.permission.DeniedPermissionHandler
import app.permission.PermissionMessages
import app.permission.PermissionRationaleDisplay
import app.permission.support.PermissionHelper
import callback.PermissionCallback

object PermissionUtil {

    /**
     * Asks for BLUETOOTH_SCAN and BLUETOOTH_CONNECT on Android 12 (S) and later, and for both
     * location permissions on every level, which is the same set hasBlePermissions checks.
     */
    private fun requestBtPermissions(activity: AppCompatActivity, listener: OnClickListener){
        val permissions = ArrayList<String>().apply {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S){
                //允许程序扫描到蓝牙设备，想实现蓝牙搜索功能就要声明此权限,扫描蓝牙外围设备。
                add(Manifest.permission.BLUETOOTH_SCAN)
                //该应用可以请求当前配对过的蓝牙设备信息。
                add(Manifest.permission.BLUETOOTH_CONNECT)
            }
            //允许程序通过WiFi或移动基站的方式获取用户错略的经纬度信息
            add(Manifest.permission.ACCESS_COARSE_LOCATION)
            //用得GPS定位
            add(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        // For denied permissions, onExplainRequestReason shows a reason dialog with the denied
        // list and onForwardToSettings shows one pointing to system settings, both built from
        // string resources.
        PermissionHelper.newRequester(activity).permissions(permissions).onExplainRequestReason { scope, deniedList, _ ->
            val titleText = activity.resources.getString(R.string.applied_permission)
            val btnConfirmText = activity.resources.getString(R.string.open_p)
            val btnDismissText = activity.resources.getString(R.string.cancel)
            scope.showRequestReasonDialog(deniedList, titleText, btnConfirmText, btnDismissText)
        }.onForwardToSettings { scope, deniedList ->
            // 参数为应用权限申请界面
            val titleText = activity.resources.getString(R.string.application_settings)
            val btnConfirmText = activity.resources.getString(R.string.system_settings)
            val btnDismissText = activity.resources.getString(R.string.cancel)
            scope.showForwardToSettingsDialog(deniedList, titleText, btnConfirmText, btnDismissText)

        }.request { allGranted, _, _ ->
            if (allGranted) {
                // A partial grant ends silently, so the feature starts only when every permission
                // in the list is granted.
                listener.onClick(null)
            }
        }
    }

    /**
     * Registers a description mapping for the camera permission, then requests CAMERA through
     * XXPermissions unless it is already granted.
     */
    private fun getScanPermission(activity: AppCompatActivity, listener: OnClickListener) {
        val permissions = ArrayList<String>().apply {
            add(Manifest.permission.CAMERA)
        }
        //添加权限描述
        PermissionMessages.addDescriptionMapping(
            R.string.common_permission_camera,
            R.string.request_camera_message_permission
        )
        //检查权限
        if (XXPermissions.isGranted(activity, permissions)) {
            listener.onClick(null)
        } else {
            // Denials go to DeniedPermissionHandler and the rationale goes to
            // PermissionRationaleDisplay; only onGranted is overridden below, so nothing here
            // reacts to a denial.
            XXPermissions.with(activity)
                .permission(permissions)
                .interceptor(DeniedPermissionHandler())
                //permission description display
                .description(PermissionRationaleDisplay())
                //callback permission request results
                .request(object : PermissionCallback {
                    override fun onGranted(permissions: List<String?>, allGranted: Boolean) {
                        // A partial grant returns without calling the listener.
                        if (!allGranted) {
                            return
                        }
                        listener.onClick(null)
                    }
                })
        }
    }

    /**
     * Must stay in step with requestBtPermissions: a permission checked here but never requested
     * would make startBle show its dialog on every call.
     */
    private fun hasBlePermissions(context: Context): Boolean {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S){
            return !lacksPermissions(
                context,
                Manifest.permission.BLUETOOTH_SCAN,Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION
            )
        }
        return !lacksPermissions(
            context,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION
        )
    }

    private fun hasCameraPermission(context: Context): Boolean {
        return !lacksPermissions(
            context,
            Manifest.permission.CAMERA
        )
    }

    /**
     * Only an explicit PERMISSION_DENIED result counts as lacking.
     */
    private fun lacksPermission(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED
    }

    // true if at least one of the permissions is denied
    private fun lacksPermissions(context: Context, vararg permissions: String?): Boolean {
        // Stops at the first denied permission. For example, with coarse location granted and fine
        // location denied, the second check returns true, so hasBlePermissions returns false.
        for (permission in permissions) {
            // A null entry throws here because of the non-null assertion.
            if (lacksPermission(context, permission!!)) {
                return true
            }
        }
        return false
    }

    /**
     * Only the positive button runs the listener, with a null View; the negative button has no
     * handler and just closes the dialog.
     */
    @JvmStatic
    fun showMessageDialog(
        context: Context, title: String,
        content: String,
        okText: String,
        cancelText: String = "",
        listener: OnClickListener? = null
    ) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(content)
            .setPositiveButton(okText) { dialog: DialogInterface?, which: Int ->
                listener?.onClick(null)
            }
            .setNegativeButton(cancelText, null)
            .show()
    }

    /**
     * Calls the listener at once when BLE permissions are held; otherwise the system request
     * starts only after the user confirms the explanation dialog.
     */
    @JvmStatic
    fun startBle(context: AppCompatActivity, listener: OnClickListener) {
        if (hasBlePermissions(context)) {
            listener.onClick(null)
        } else {
            // Cancelling this dialog ends the flow with no request and no callback.
            showMessageDialog(
                context,
                context.resources.getString(R.string.tips),
                context.resources.getString(R.string.permission_ble),
                context.resources.getString(R.string.ok),
                context.resources.getString(R.string.cancel),
                object : OnClickListener {
                    override fun onClick(v: View?) {
                        requestBtPermissions(context, listener)
                    }
                }
            )
        }
    }

    /**
     * Follows the same order as startBle (check, explain, then request) for the camera permission.
     */
    @JvmStatic
    fun startScan(context: AppCompatActivity, listener: OnClickListener) {
        if (hasCameraPermission(context)) {
            listener.onClick(null)
        } else {
            showMessageDialog(
                context,
                context.resources.getString(R.string.tips),
                context.resources.getString(R.string.scan_tips),
                context.resources.getString(R.string.confirm),
                context.resources.getString(R.string.cancel),
                object : OnClickListener {
                    override fun onClick(v: View?) {
                        getScanPermission(context, listener)
                    }
                }
            )
        }
    }
}
