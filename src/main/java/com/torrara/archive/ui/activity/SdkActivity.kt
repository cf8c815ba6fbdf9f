/*
 * Hosts a web page inside an SDK fragment and answers the calls that page makes through IJSBridge:
 * rewarded ads, image dialogs, toasts, the loading dialog, behavior reports, opening or
 * downloading apps, and user and device data for the page. Each bridge method parses its payload
 * with JSONObject (a null payload becomes an empty object) and reads fields with optString, so a
 * missing field becomes an empty string. Results go back to the page through sdkFragment.emitToH5,
 * so events are only delivered after initData has set the fragment. The reward and dialog
 * callbacks run later and use the payload object and fragment they captured when they were
 * created.
 */
package com.torrara.archive.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.ViewGroup
import com.cssky.adadapter.model.AdEcpmInfo
import com.cssy.h5sdk.IJSBridge
import com.cssy.h5sdk.SdkFragment
import com.torrara.archive.App
import com.torrara.archive.R
import com.torrara.archive.ad.AdIdGenerator
import com.torrara.archive.ad.AdShowManager
import com.torrara.archive.ad.AdTrigger
import com.torrara.archive.ad.adaction.NativeAdStateDelegate
import com.torrara.archive.ad.adaction.RewardAdStateDelegate
import com.torrara.archive.common.base.BaseActivity
import com.torrara.archive.common.extensions.getStatusBarHeight
import com.torrara.archive.common.utils.CustomerUtils
import com.torrara.archive.common.utils.DeviceUtil
import com.torrara.archive.common.utils.LogUtil
import com.torrara.archive.common.utils.NetworkUtil
import com.torrara.archive.common.utils.SpUtil
import com.torrara.archive.common.utils.ToastUtil
import com.torrara.archive.common.utils.VersionUtil
import com.torrara.archive.config.AppDataManager
import com.torrara.archive.databinding.ActivitySdkBinding
import com.torrara.archive.ui.dialog.h5.SimpleImageDialog
import com.torrara.archive.viewmodel.MainViewModel
import com.torrara.archive.viewmodel.ads.AdsViewModel
import java.net.URLEncoder
import org.json.JSONObject

class SdkActivity : BaseActivity<ActivitySdkBinding, MainViewModel>(), IJSBridge {
    /**
     * Lazy, so App.adsViewModel is first read when an ad delegate is built, not when the activity
     * is constructed.
     */
    val adsViewModel: AdsViewModel by lazy {
        App.adsViewModel
    }
    private val TAG = "SdkActivity"
    /**
     * Null until changeFragment runs, and every emitToH5 goes through ?., so events raised before
     * that are dropped without error.
     */
    var sdkFragment: SdkFragment? = null
    override fun getViewBinding(): ActivitySdkBinding {
        return ActivitySdkBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<MainViewModel> {
        return MainViewModel::class.java
    }

    /**
     * Loads the SDK page once the base class has run its own initData.
     */
    override fun initData() {
        super.initData()
        changeFragment(SdkFragment.newInstance("https://sdk-h5.example/#/"))
    }

    private fun changeFragment(fragment: SdkFragment) {
        // Set before commit(), which only schedules the transaction, so this field can point at a
        // fragment that is not attached yet.
        sdkFragment = fragment
        val transaction = supportFragmentManager.beginTransaction()
        // This uses add, not replace. A second call would stack another fragment in R.id.frame,
        // while sdkFragment would point only at the newest one.
        transaction.add(R.id.frame, fragment)
        transaction.commit()
    }

    /**
     * Shows a rewarded ad for the page and reports the result. For activityType "normal.sign" the
     * type is "normal", no show event is sent, and on close the event "normal.sign" is emitted
     * only if the reward arrived. For "task.x" or an empty activityType the type is "task",
     * "home.reward.show" is emitted on show, and "home.reward.close" is emitted on close.
     */
    override fun showReward2H5(payloadJson: String?) {
        LogUtil.d(TAG, "showReward2H5: $payloadJson")
        if (!NetworkUtil.isNetworkAvailable(this)) {
            // Offline requests end here with a toast, so no ad is loaded and the page gets no
            // event.
            ToastUtil.showMessage("网络异常，请检查网络后重试")
            return
        }
        // A payload that is not valid JSON makes the constructor throw JSONException, and nothing
        // in this method catches it.
        val obj = JSONObject(payloadJson ?: "{}")
        val activityType = obj.optString("activityType")
        val triggerPoint = obj.optString("triggerPoint")
        val groupId = obj.optString("groupId")
        val taskId = obj.optString("tskId")
        // "untask" and "normal" activities are plain rewards, everything else is a task
        val type = if (activityType.startsWith("untask") || activityType.startsWith("normal")) {
            "normal"
        } else {
            "task"
        }

        val extra = """{"type":"$type","groupId":"$groupId"}"""


        // The delegate receives the page's triggerPoint and the shared loadingDialog; the other
        // constructor arguments are fixed values.
        AdShowManager.showRewardAd(
            this,
            object : RewardAdStateDelegate(
                adsViewModel,
                triggerPoint,
                "0",
                false,
                -1,
                loadingDialog
            ) {
                override fun onAdShow(
                    adEcpmInfo: AdEcpmInfo?,
                    transId: String?
                ) {
                    // super runs first, so the delegate's own show handling finishes before the
                    // page is told.
                    super.onAdShow(adEcpmInfo, transId)
                    // This tests activityType, not type. An "untask" activity is classed as
                    // "normal" above but still reaches this emit and the transId branch on close.
                    // For example, "untask.todayTaskComplete" produces both home.reward.show and
                    // home.reward.close.
                    if (activityType.startsWith("normal").not()) {
                        sdkFragment?.emitToH5("home.reward.show", obj)
                    }
                }

                override fun onAdClose(
                    adEcpmInfo: AdEcpmInfo?,
                    transId: String?
                ) {
                    super.onAdClose(adEcpmInfo, transId)
                    if (activityType.startsWith("normal")) {
                        // isRewardArrived is inherited from the delegate, so a normal ad closed
                        // before its reward is granted sends nothing to the page.
                        if (isRewardArrived()) {
                            sdkFragment?.emitToH5(activityType, obj)
                        }
                    } else {
                        // obj is the same object the show callback saw, and transId is added to it
                        // in place. With org.json, putting a null value removes the key, so a null
                        // transId leaves the field absent.
                        obj.put("transId", transId)
                        sdkFragment?.emitToH5("home.reward.close", obj)
                    }

                }
            },
            false
        )

    }

    /**
     * Maps the page's type string to a dialog type, and an unknown or missing type falls back to
     * Error. Only one dialog is kept at a time, in h5Dialog.
     */
    override fun showSimpleDialog(payloadJson: String?) {
        LogUtil.d(TAG, "showSimpleDialog: $payloadJson")
        val obj = JSONObject(payloadJson ?: "{}")
        val typeStr = obj.optString("type")
        val type = when (typeStr) {
            "error" -> SimpleImageDialog.Type.Error
            "has_miss_sign" -> SimpleImageDialog.Type.HasMissSign
            "sign_miss_sign" -> SimpleImageDialog.Type.SignMissSign
            "sign_miss_sign_complete" -> SimpleImageDialog.Type.SignMissSignComplete
            "task_guide" -> SimpleImageDialog.Type.TaskGuide
            "today_task_complete" -> SimpleImageDialog.Type.TodayTaskComplete
            "task_wan_liu" -> SimpleImageDialog.Type.TaskWanLiu
            else -> SimpleImageDialog.Type.Error
        }
        // Captured before the dialog is built, so the callbacks use this fragment even if
        // sdkFragment changes later.
        val fragment = sdkFragment
        // the task guide is shown only once
        if (type == SimpleImageDialog.Type.TaskGuide) {
            // The flag is saved as true before the dialog is built, so a later TaskGuide request
            // returns here even if the first one was dismissed at once.
            if (SpUtil.getBoolean(this, "KEY_TASK_GUIDE", false)) {
                return
            } else {
                SpUtil.putBoolean(this, "KEY_TASK_GUIDE", true)
            }
        }


        // A dialog that is still on screen is dismissed, so the new request replaces it instead of
        // stacking a second one.
        h5Dialog?.apply {
            if (this.isShowing) {
                dismiss()
            }
        }
        h5Dialog = null
        // type and fragment are captured in the listener, so each callback acts on the dialog it
        // belongs to.
        h5Dialog = SimpleImageDialog(type, this).apply {
            setListener(object : SimpleImageDialog.IClickListener {
                override fun onClick() {
                    // The three sign-in dialog types ask the page to start "daka.task.start".
                    // TodayTaskComplete starts a reward ad, TaskWanLiu emits "task_wan_liu", and
                    // TaskGuide and Error take no action here.
                    if (type == SimpleImageDialog.Type.HasMissSign || type == SimpleImageDialog.Type.SignMissSign || type == SimpleImageDialog.Type.SignMissSignComplete) {
                        fragment?.emitToH5("daka.task.start")
                    } else if (type == SimpleImageDialog.Type.TodayTaskComplete) {
                        val todayTaskCompleteData = JSONObject()
                        todayTaskCompleteData.put("taskId", "")
                        todayTaskCompleteData.put("groupId", AdIdGenerator.generateIdForAdGroupId())
                        todayTaskCompleteData.put("activityType", "untask.todayTaskComplete")
                        // This goes through the same network check and ad flow as a page request.
                        // The payload has no triggerPoint, so the delegate gets an empty string.
                        // Because activityType starts with "untask", the page receives
                        // home.reward.show and home.reward.close.
                        showReward2H5(todayTaskCompleteData.toString())
                    } else if (type == SimpleImageDialog.Type.TaskWanLiu) {
                        fragment?.emitToH5("task_wan_liu")
                    } else if (type == SimpleImageDialog.Type.TaskGuide || type == SimpleImageDialog.Type.Error) {
                    }
                    // After the click action, each of the five active types records a click
                    // behavior with behavior type "userClick"; TaskGuide and Error record nothing.
                    when (type) {
                        SimpleImageDialog.Type.HasMissSign -> {
                            // Arguments follow the order used in reportBehavior: triggerPoint,
                            // module, type, target, target type, content name, content detail,
                            // referer and behavior detail.
                            viewModel.behaviorAdd(
                                "dialogHasMissClick",
                                "other",
                                "userClick",
                                "home",
                                "存在漏卡弹窗（点击）",
                                "",
                                "",
                                "",
                                ""
                            )
                        }

                        SimpleImageDialog.Type.SignMissSign -> {
                            viewModel.behaviorAdd(
                                "dialogSignMissClick",
                                "other",
                                "userClick",
                                "home",
                                "补卡完成弹窗（点击）",
                                "",
                                "",
                                "",
                                ""
                            )
                        }

                        SimpleImageDialog.Type.SignMissSignComplete -> {
                            viewModel.behaviorAdd(
                                "dialogSignMissCompleteClick",
                                "other",
                                "userClick",
                                "home",
                                "所有漏卡完成弹窗（点击）",
                                "",
                                "",
                                "",
                                ""
                            )
                        }

                        SimpleImageDialog.Type.TodayTaskComplete -> {
                            viewModel.behaviorAdd(
                                "dialogTodayTaskCompleteClick",
                                "other",
                                "userClick",
                                "home",
                                "今日任务完成连续弹窗（点击）",
                                "",
                                "",
                                "",
                                ""
                            )
                        }

                        SimpleImageDialog.Type.TaskWanLiu -> {
                            viewModel.behaviorAdd(
                                "dialogWanLiuClick",
                                "other",
                                "userClick",
                                "home",
                                "挽留弹窗（点击）",
                                "",
                                "",
                                "",
                                ""
                            )
                        }

                        else -> {}
                    }
                }

                // Close only records a behavior, with event names ending in "Close". Nothing is
                // emitted to the page, so it cannot tell a closed dialog from one that is still
                // open.
                override fun onClose() {
                    when (type) {
                        SimpleImageDialog.Type.HasMissSign -> {
                            viewModel.behaviorAdd(
                                "dialogHasMissClose",
                                "other",
                                "userClick",
                                "home",
                                "存在漏卡弹窗（关闭）",
                                "",
                                "",
                                "",
                                ""
                            )
                        }

                        SimpleImageDialog.Type.SignMissSign -> {
                            viewModel.behaviorAdd(
                                "dialogSignMissClose",
                                "other",
                                "userClick",
                                "home",
                                "补卡完成弹窗（关闭）",
                                "",
                                "",
                                "",
                                ""
                            )
                        }

                        SimpleImageDialog.Type.SignMissSignComplete -> {
                            viewModel.behaviorAdd(
                                "dialogSignMissCompleteClose",
                                "other",
                                "userClick",
                                "home",
                                "所有漏卡完成弹窗（关闭）",
                                "",
                                "",
                                "",
                                ""
                            )
                        }

                        SimpleImageDialog.Type.TodayTaskComplete -> {
                            viewModel.behaviorAdd(
                                "dialogTodayTaskCompleteClose",
                                "other",
                                "userClick",
                                "home",
                                "今日任务完成连续弹窗（关闭）",
                                "",
                                "",
                                "",
                                ""
                            )
                        }

                        SimpleImageDialog.Type.TaskWanLiu -> {
                            viewModel.behaviorAdd(
                                "dialogWanLiuClose",
                                "other",
                                "userClick",
                                "home",
                                "挽留弹窗（关闭）",
                                "",
                                "",
                                "",
                                ""
                            )
                        }

                        else -> {}
                    }
                }

                // Show events use "other" as the behavior type where clicks use "userClick". The
                // same callback also loads a native ad into the dialog.
                override fun onShow(container: ViewGroup?) {
                    when (type) {
                        SimpleImageDialog.Type.HasMissSign -> {
                            viewModel.behaviorAdd(
                                "dialogHasMissShow",
                                "other",
                                "other",
                                "home",
                                "存在漏卡弹窗（曝光）",
                                "",
                                "",
                                "",
                                ""
                            )
                        }

                        SimpleImageDialog.Type.SignMissSign -> {
                            viewModel.behaviorAdd(
                                "dialogSignMissShow",
                                "other",
                                "other",
                                "home",
                                "补卡完成弹窗（曝光）",
                                "",
                                "",
                                "",
                                ""
                            )
                        }

                        SimpleImageDialog.Type.SignMissSignComplete -> {
                            viewModel.behaviorAdd(
                                "dialogSignMissCompleteShow",
                                "other",
                                "other",
                                "home",
                                "所有漏卡完成弹窗（曝光）",
                                "",
                                "",
                                "",
                                ""
                            )
                        }

                        SimpleImageDialog.Type.TodayTaskComplete -> {
                            viewModel.behaviorAdd(
                                "dialogTodayTaskCompleteShow",
                                "other",
                                "other",
                                "home",
                                "今日任务完成连续弹窗（曝光）",
                                "",
                                "",
                                "",
                                ""
                            )
                        }

                        SimpleImageDialog.Type.TaskWanLiu -> {
                            viewModel.behaviorAdd(
                                "dialogWanLiuShow",
                                "other",
                                "other",
                                "home",
                                "挽留弹窗（曝光）",
                                "",
                                "",
                                "",
                                ""
                            )
                        }

                        else -> {}
                    }
                    // With no container from the dialog, no native ad is requested; the show
                    // behavior above is still recorded.
                    if (container != null) {
                        // this@SdkActivity is needed because plain this here is the anonymous
                        // listener, and inside apply it would be the dialog.
                        AdShowManager.showNativeAd(
                            this@SdkActivity,
                            container,
                            object : NativeAdStateDelegate(
                                adsViewModel,
                                AdTrigger.DIALOG_H5_NATIVE.value
                            ) {},
                            false
                        )
                    }
                }
            })
            // The listener is set before show(), so the dialog already has it when it appears.
            show()
        }
    }

    /**
     * A missing or blank message shows nothing, so the page can call this with an empty payload
     * without showing an empty toast.
     */
    override fun showToast(payloadJson: String?) {
        LogUtil.d(TAG, "showToast: $payloadJson")
        val obj = JSONObject(payloadJson ?: "{}")
        val message = obj.optString("message")
        if (message.isNotBlank()) {
            ToastUtil.showMessage(message)
        }
    }

    /**
     * This is the same loadingDialog the reward delegate receives, so the page and the ad flow can
     * both show or hide it.
     */
    override fun showLoading() {
        loadingDialog.show()
    }

    override fun hideLoading() {
        loadingDialog.dismiss()
    }

    /**
     * downloadApp, browseCount and browseDuration all take the same path. handleTask's result
     * depends only on the payload's packageName, url and from fields.
     */
    override fun downloadApp(payloadJson: String?) {
        handleTask(payloadJson, "browseDuration")
    }

    override fun browseCount(payloadJson: String?) {
        handleTask(payloadJson, "browseDuration")
    }

    override fun browseDuration(payloadJson: String?) {
        handleTask(payloadJson, "browseDuration")
    }

    override fun contactService() {
        CustomerUtils.onLineCustomer(this)
    }

    /**
     * Passes the page's nine fields straight through in order, and missing fields are sent as
     * empty strings.
     */
    override fun reportBehavior(payloadJson: String?) {
        LogUtil.d("reportBehavior payloadJson: $payloadJson")
        val obj = JSONObject(payloadJson ?: "{}")
        val triggerPoint = obj.optString("triggerPoint")
        val behaviorModule = obj.optString("behaviorModule")
        val behaviorType = obj.optString("behaviorType")
        val behaviorTarget = obj.optString("behaviorTarget")
        val behaviorTargetType = obj.optString("behaviorTargetType")
        val contentName = obj.optString("contentName")
        val contentDetail = obj.optString("contentDetail")
        val referer = obj.optString("referer")
        val behaviorDetail = obj.optString("behaviorDetail")
        viewModel.behaviorAdd(
            triggerPoint,
            behaviorModule,
            behaviorType,
            behaviorTarget,
            behaviorTargetType,
            contentName,
            contentDetail,
            referer,
            behaviorDetail
        )
    }

    /**
     * Builds a new object on each call from the current App.userInfo, so the page sees the latest
     * id, nickname and avatar.
     */
    override fun getUserInfo(): JSONObject {
        val obj = JSONObject()
        obj.put("userId", App.userInfo.showUserId)
        obj.put("nickname", App.userInfo.nickname)
        obj.put("avatar", App.userInfo.avatarUrl)
        LogUtil.d(TAG, "getUserInfo: ${App.userInfo}")
        LogUtil.d(TAG, "getUserInfo: $obj")
        return obj
    }

    /**
     * Builds the page's shared request data: session token, channel ids, app and device
     * identifiers, version, ad id and status bar height. imei and oaid are always empty strings,
     * and the version code and status bar height are sent as strings.
     */
    override fun getCommonData(): JSONObject {
        val token = SpUtil.getString(App.instance, "TOKEN")
        val channel = App.channel
        val subChannelId = App.subChannelId
        // URLEncoder uses form encoding, so a space in the app name becomes "+" and non-ASCII
        // characters become UTF-8 percent escapes.
        val appName =
            URLEncoder.encode(App.instance.resources.getString(R.string.app_name), "UTF-8")
        val productId: String = App.instance.resources.getString(R.string.product_id)
        val appPackageName: String = App.instance.packageName
        val deviceId = DeviceUtil.getDeviceId(App.instance.applicationContext)
        val obj = JSONObject()
        obj.put("satoken", token)
        obj.put("channel", channel)
        obj.put("subChannelId", subChannelId)
        obj.put("appName", appName)
        obj.put("imei", "")
        obj.put("oaid", "")
        obj.put("appPackageName", appPackageName)
        obj.put("productId", productId)
        obj.put("deviceId", deviceId)
        obj.put("deviceBrand", Build.MANUFACTURER)
        obj.put("deviceModel", Build.MODEL)
        obj.put("versionCode", VersionUtil.getVersionCode().toString())
        obj.put("versionName", VersionUtil.getVersionName().toString())
        // If the system info or its ad is null, put receives null and the adId key is left out
        // instead of holding a null.
        obj.put("adId", AppDataManager.getSystemInfoData()?.ad?.id)
        obj.put("appType", "aichat")
        obj.put("statusBarHeight", getStatusBarHeight().toString())
        // the session token is kept out of the log
        val logged = JSONObject(obj.toString())
        logged.remove("satoken")
        LogUtil.d(TAG, "getCommonData: $logged")
        return obj
    }

    /**
     * Opens groupUrl in whatever app handles ACTION_VIEW. If no app can take it, the exception is
     * caught and logged, and the page gets no event.
     */
    override fun joinGroup(payloadJson: String?) {
        LogUtil.d(TAG, "joinGroup: $payloadJson")
        val obj = JSONObject(payloadJson ?: "{}")
        val groupUrl = obj.optString("groupUrl")
        if (groupUrl.length > 0) {
            try {
                val intent: Intent = Intent(Intent.ACTION_VIEW)
                intent.setData(Uri.parse(groupUrl))
                startActivity(intent)
            } catch (e: java.lang.Exception) {
                LogUtil.e(TAG, "打开浏览器失败: " + e.message)
            }
        } else {
            LogUtil.e( "groupUrl is empty...")
        }

    }

    // launches an installed app whose package starts with "packageName", otherwise opens "url"
    private fun handleTask(payloadJson: String?, type: String) {
        // Each time a target app or url is opened successfully, the event named by the payload's
        // "from" field is emitted with the original payload.
        val obj = JSONObject(payloadJson ?: "{}")
        val targetPkg = obj.optString("packageName")
        val downloadUrl = obj.optString("url")
        val from = obj.optString("from")
        // With no packageName, only the url is tried. The returns in every branch keep the
        // installed-package search below from running.
        if (targetPkg.length == 0) {
            if (downloadUrl.length > 0) {
                try {
                    val intent: Intent = Intent(Intent.ACTION_VIEW)
                    intent.setData(Uri.parse(downloadUrl))
                    startActivity(intent)
                    // Emitted only if startActivity returns without throwing, so the page hears
                    // about an open only after it has started.
                    sdkFragment?.emitToH5(from, obj)
                    return
                } catch (e: java.lang.Exception) {
                    LogUtil.e(TAG, "打开下载链接失败: " + e.message)
                    return
                }
            } else {
                LogUtil.e(TAG, "downloadUrl is empty...")
                return
            }
        }
        try {
            val pm = packageManager
            // On Android 11 and later this list is limited to packages visible to this app, so an
            // installed target may not appear in it.
            val packages = pm.getInstalledPackages(0)

            // Prefix match on the first listed package. For example, a targetPkg of "com.foo" also
            // matches "com.foobar". targetPkg cannot be empty here, because that case returned
            // above.
            val target = packages.firstOrNull { pkg ->
                pkg.packageName.startsWith(targetPkg)
            }

            if (target != null) {
                LogUtil.d(TAG, "找到目标App: ${target.packageName}")
                // Apps with no launcher activity give a null intent. In that case nothing is
                // opened, the url is not tried, and the page gets no event.
                val launchIntent = pm.getLaunchIntentForPackage(target.packageName)
                if (launchIntent != null) {
                    startActivity(launchIntent)
                    sdkFragment?.emitToH5(from, obj)
                } else {
                    LogUtil.e(TAG, "无法启动: ${target.packageName}")
                }
            } else {
                // The target is not installed, so the url is opened instead, as in the
                // no-packageName branch.
                LogUtil.d(TAG, "未找到包名以 $targetPkg 开头的App，跳转下载: $downloadUrl")
                if (downloadUrl.length > 0) {
                    try {
                        val intent: Intent = Intent(Intent.ACTION_VIEW)
                        intent.setData(Uri.parse(downloadUrl))
                        startActivity(intent)
                        sdkFragment?.emitToH5(from, obj)
                    } catch (e: java.lang.Exception) {
                        LogUtil.e(TAG, "打开下载链接失败: " + e.message)
                    }
                } else {
                    LogUtil.e(TAG, "downloadUrl is empty...")
                }

            }

        } catch (e: Exception) {
            // Catches failures from the package query or from starting the launch intent; these
            // are only logged and no event is emitted.
            LogUtil.e(TAG, "downloadApp 失败: ${e.message}")
        }
    }

    /**
     * Holds the single dialog managed by showSimpleDialog. It is dismissed and replaced on each
     * new request.
     */
    protected var h5Dialog: SimpleImageDialog? = null
}
