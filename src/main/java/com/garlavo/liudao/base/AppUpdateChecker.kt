/*
 * Checks for a newer app version and drives the upgrade flow. The distribution channel is mapped
 * to a type number and sent with the update request. A negative compare opens an UpdateDialog. Its
 * upgrade button first asks for storage permission. With permission, it installs an
 * already-downloaded APK if that file is valid, or else starts AppUpdateService to download it.
 * Without permission, it offers a shortcut to the permission settings. Any other result goes
 * through onFailure, which logs and can optionally show a toast.
 */
package com.garlavo.liudao.base

import android.app.Activity
import android.content.Intent
import android.view.View
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.R
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.model.AppUpdateModel
import com.garlavo.liudao.model.entity.AppUpdateEntity
import com.garlavo.liudao.service.AppUpdateService
import com.garlavo.liudao.widget.UpdateDialog
import com.renvafen.utils.AppUtil
import com.renvafen.utils.LogHelper
import com.renvafen.utils.UiUtils
import com.renvafen.widget.AlertDialog
import java.io.File

class AppUpdateChecker(val activity: Activity?) {

    fun checkUpdate(showToastOnError: Boolean = false) {
        val app = LiuDaoApplication.instance
        // 渠道名对应的类型编号
        val type: Int? = when (app.channel) {
            "huawei" -> 2
            "xiaomi" -> 1
            "oppo" -> 3
            "vivo" -> 4
            "360cn" -> 7
            "baidu" -> 8
            "meizu" -> 5
            "myapp" -> 6
            else -> null
        }

        // Any channel outside the mapping reaches the request as a null type.
        requestUpdateInfo(type, showToastOnError)
    }

    private fun requestUpdateInfo(type: Int?, showToastOnError: Boolean) {
        // If checkAppUpdate returns null, nothing is subscribed, so no log or toast appears even
        // when showToastOnError is true.
        AppUpdateModel().checkAppUpdate(type)?.ioToMainThread()?.subscribeWith(object : ResultObserver<AppUpdateEntity>() {
            override fun onSuccess(data: AppUpdateEntity?) {
                // Only a negative compare counts as an update. For example, compare -1 opens the
                // dialog, while 0 or 1 is sent to onFailure with the "already latest" message, so
                // it shares the logging and toast path.
                when {
                    data == null -> onFailure("暂无更新")
                    data.compare < 0 -> showUpdateDialog(data)
                    else -> onFailure("已经是最新版本")
                }
            }

            override fun onFailure(msg: String?) {
                LogHelper.error("获取app更新信息失败>>>$msg")
                // The toast text stays the same whatever msg holds.
                if (showToastOnError) UiUtils.showToast(activity, "已经是最新版本")
            }

        })

    }

    private fun showUpdateDialog(update: AppUpdateEntity) {
        // The dialog is shown only while the activity is alive, so it is not attached to a
        // finishing window.
        if (activity != null && !activity.isFinishing) {
            // update_type 1 marks a forced update. That sets setForceUpdate and also makes the
            // dialog non-cancellable through setCancelable(!forceUpdate).
            val forceUpdate = update.update_type == 1
            UpdateDialog(activity)
                    .create()
                    .setVersion("v" + update.version)
                    .setUpdateContent(update.change_log)
                    .setNegativeButton("下次再说")
                    .setPositiveButton("立即升级", View.OnClickListener {
                        XXPermissions.with(activity)
                                .permission(Permission.Group.STORAGE)
                                .request(object : OnPermission {
                                    override fun hasPermission(granted: MutableList<String>, isAll: Boolean) {
                                        // The cache path is tied to the version, so version
                                        // "2.1.0" gives <externalCacheDir>/apk/liudao_v2.1.0.apk,
                                        // and each version has its own file.
                                        val apkPath = "${activity.externalCacheDir}/apk/liudao_v${update.version}.apk"
                                        val apkFile = File(apkPath)
                                        // The cached file is reused only if it exists and
                                        // AppUtil.isApkValid accepts it. Otherwise, a fresh
                                        // download starts.
                                        if (apkFile.exists() && AppUtil.isApkValid(activity, apkPath)) {
                                            AppUtil.installApk(activity, apkPath)
                                        } else {
                                            // The service gets the download URL and the version
                                            // under the extra keys "download_url" and
                                            // "app_version", so those keys must match what it
                                            // reads.
                                            activity.startService(
                                                    Intent(activity, AppUpdateService::class.java)
                                                            .putExtra("download_url", update.update_url)
                                                            .putExtra("app_version", update.version)
                                            )
                                        }
                                    }

                                    // On denial, an alert explains the storage need, and its
                                    // positive button opens the app's permission settings.
                                    override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                                        AlertDialog(activity)
                                                .create()
                                                .setTitle("温馨提示")
                                                .setMessage(activity.getString(R.string.apply_permission_storage_hint))
                                                .setNegativeButton(activity.getString(R.string.cancel), null)
                                                .setPositiveButton("带我去设置", View.OnClickListener {
                                                    XXPermissions.gotoPermissionSettings(activity)
                                                })
                                                .show()
                                    }
                                })
                    })
                    .setForceUpdate(forceUpdate)
                    .setCanceledOnTouchOutside(false)
                    .setCancelable(!forceUpdate)
                    .show()
        }
    }
}
