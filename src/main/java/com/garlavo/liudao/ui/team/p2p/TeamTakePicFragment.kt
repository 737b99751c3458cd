/*
 * Takes a photo and sends it to a team member, on a page the router reaches by a path it
 * registers. Router.inject in onViewReady fills enterType, userId and teamId from the arguments.
 * The right button asks for camera and storage permission, then opens GLCaptureActivity for a
 * result. onActivityResult shows a loading dialog and asks the view model to send the photo, and
 * the observers set up in initView close that dialog. On success they show a toast and move on
 * through navigateAfterCapture, which the left button also calls directly to skip the photo.
 */
package com.garlavo.liudao.ui.team.p2p

import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.garlavo.liudao.R
import com.garlavo.liudao.analytics.page.PageName
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.ui.GLCaptureActivity
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.router.ParamBinder
import com.renvafen.router.Router
import com.renvafen.router.RouteRegistry
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.LogHelper
import com.renvafen.utils.UiUtils
import com.renvafen.widget.AlertDialog
import kotlinx.android.synthetic.main.fragment_team_take_pic.*

/**
 * Describe : 1v1拍摄
 */
@PageName(value = "1V1组队拍照页")
class TeamTakePicFragment : LifecycleFragment<TeamP2PViewModel>(), View.OnClickListener {

  companion object {
    /**
     * Only results with this request code are handled in onActivityResult.
     */
    const val REQUEST_CAPTURE_CODE = 22
  }

  // 1 means the next step is the chat session with userId; any other value, including the default
  // 0, returns to the previous page.
  var enterType: Int = 0
  var userId: String? = null
  var teamId: String? = null

  override fun isSwipeBackEnabled(): Boolean {
    return true
  }

  // Looked up by the router at runtime to fill in the arguments.
  class Param : ParamBinder {
    override fun bindParam(`object`: Any?) {
      val fragment = `object` as TeamTakePicFragment
      val arguments = fragment.arguments
      // The !! throws if the fragment was built without arguments, while the two getString calls
      // may leave the ids null.
      fragment.enterType = arguments!!.getInt("enter_type")
      fragment.userId = arguments.getString("user_id")
      fragment.teamId = arguments.getString("team_id")
    }
  }

  // Looked up by the router at runtime to register this page's path.
  class Route : RouteRegistry {
    override fun registerRoute(map: MutableMap<String, RouteMeta>) {
      var routeMeta = RouteMeta.of(RouteType.FRAGMENT, TeamTakePicFragment::class.java, "liudao://team/p2p/take")
      map[routeMeta.path] = routeMeta
    }
  }

  // With enterType 1 the chat page for userId is opened through a FragmentRouter set to replace
  // this fragment; otherwise the fragment pops itself off the stack.
  private fun navigateAfterCapture() {
    if (enterType == 1) {
      Router.getInstance().buildBundleRequest("liudao://chat")
          .withString("session_id", userId)
          .withCallback(FragmentRouter(this as BaseFragment).setReplace(true))
          .navigate()
    } else {
      popBack()
    }
  }

  override fun onClick(v: View) {
    when (v.id) {
      R.id.btn_menu_left -> {
        navigateAfterCapture()
      }
      R.id.btn_menu_right -> {
        XXPermissions.with(hostActivity)
            .permission(Permission.CAMERA)
            .permission(Permission.Group.STORAGE)
            .request(object : OnPermission {
              override fun hasPermission(granted: MutableList<String>, all: Boolean) {
                val captureIntent = Intent(context, GLCaptureActivity::class.java)
                    .putExtra("capture_type", 1)
                    .putExtra("video_cut", false)
                // The fragment's own startActivityForResult is used, so the result comes back to
                // this fragment's onActivityResult.
                startActivityForResult(captureIntent, REQUEST_CAPTURE_CODE)
              }

              // The dialog's cancel button has no listener, so it only closes the dialog; the
              // positive button opens the app's permission settings.
              override fun noPermission(denied: MutableList<String>, never: Boolean) {
                AlertDialog(context)
                    .create()
                    .setTitle("温馨提示")
                    .setMessage(getString(R.string.apply_permission_camera_hint))
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton("带我去设置", object : View.OnClickListener {
                      override fun onClick(v: View?) {
                        XXPermissions.gotoPermissionSettings(context)
                      }

                    })
                    .show()
              }
            })

      }
    }
  }

  override fun onViewReady(savedInstanceState: Bundle?) {
    setStatusBarColor(R.color.title_bar_color)
    // Must run before the ids are read, since Param.bindParam sets them from the arguments.
    Router.getInstance().inject(this)
    btn_menu_left.setOnClickListener(this)
    btn_menu_right.setOnClickListener(this)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    when (requestCode) {
      REQUEST_CAPTURE_CODE -> {
        // The result code is not checked; only a null data intent skips the send, and then no
        // loading dialog is shown.
        if (null != data) {
          val outputPath = data.getStringExtra("output_path")
          LogHelper.info("相机拍摄图片路径>>>$outputPath")
          // This loading dialog stays up until one of the two observers in initView dismisses it.
          hostActivity.showLoading()
          viewModel.sendPhotoMessage(teamId, userId, outputPath)
        }
      }
    }
  }

  override fun initView() {
    // An emission on eventLiveData is treated as a successful send: the dialog closes, a success
    // toast shows, and the page moves on as set by enterType.
    viewModel.eventLiveData.observe(this, Observer {
      hostActivity.dismissLoading()
      UiUtils.showToast(context, "发送成功")
      navigateAfterCapture()
    })
    // Failure text closes the dialog too, but the user stays on the page and can try again.
    viewModel.messageLiveData.observe(this, Observer {
      hostActivity.dismissLoading()
      UiUtils.showToast(context, it as String?)
    })
  }

  override fun getLayoutId(): Int = R.layout.fragment_team_take_pic
  override fun onDestroyView() {
    super.onDestroyView()
  }
}
