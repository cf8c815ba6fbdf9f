/*
 * Base for activities that inflate a ViewBinding, get a ViewModel of the subclass's class and
 * create a LoadingDialog before running the initObserver, initData and initClick hooks in that
 * order. It pins the font scale, pads the root view by system-bar insets, and turns a view model's
 * apiException codes into a toast or a fresh login. Helpers fetch a boxId through SmRiskUtils and
 * show a DrainageDialog whose links open in a browser only for http and https.
 */
package com.torrara.archive.common.base

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.torrara.archive.App
import com.torrara.archive.common.utils.FontManager
import com.torrara.archive.common.utils.LogUtil
import com.torrara.archive.common.utils.SmRiskUtils
import com.torrara.archive.common.utils.SpUtil
import com.torrara.archive.common.utils.StatusBarUtil
import com.torrara.archive.common.utils.ToastUtil
import com.torrara.archive.config.AppDataManager
import com.torrara.archive.ui.dialog.DrainageDialog
import com.torrara.archive.ui.dialog.LoadingDialog

/**
 * 所有Activity的基类
 * 提供ViewBinding和ViewModel管理
 */
abstract class BaseActivity<VB : ViewBinding, VM : BaseViewModel> : AppCompatActivity() {

    /**
     * These lateinit fields are assigned in onCreate; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var binding: VB
    lateinit var viewModel: VM
        protected set
    protected lateinit var rootView: View
    lateinit var loadingDialog: LoadingDialog

    /**
     * 子类需要实现的方法：返回ViewBinding实例
     */
    protected abstract fun getViewBinding(): VB

    /**
     * 子类需要实现的方法：返回ViewModel的Class
     */
    protected abstract fun getViewModelClass(): Class<VM>

    /**
     * 是否使用沉浸式状态栏，默认启用
     */
    protected open fun useImmersiveStatusBar(): Boolean = true
    
    /**
     * 状态栏图标是否为深色，默认为浅色主题
     */
    protected open fun isStatusBarLightMode(): Boolean = false

    /**
     * Copies the incoming configuration with fontScale forced to 1.0, so the system font-size
     * setting does not resize this activity's text.
     */
    override fun attachBaseContext(newBase: android.content.Context) {
        val config = android.content.res.Configuration(newBase.resources.configuration)
        config.fontScale = 1.0f
        super.attachBaseContext(newBase.createConfigurationContext(config))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // 根视图及其子视图不参与无障碍
        window.decorView.importantForAccessibility = android.view.View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS

        // 设置状态栏
        if (useImmersiveStatusBar()) {
            StatusBarUtil.setImmersiveStatusBar(this, isStatusBarLightMode())
        }

        // 初始化 ViewBinding
        binding = getViewBinding()
        // The binding must exist before setContentView and before the hooks, which may read
        // binding and rootView.
        rootView = binding.root
        setContentView(rootView)
        
        // 设置系统窗口边距适配
        androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(rootView) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Apply default padding to all sides for the root view so content doesn't hit edges
            v.updatePadding(left = systemBars.left, top = systemBars.top, right = systemBars.right, bottom = systemBars.bottom)
            insets
        }

        // 初始化 ViewModel
        viewModel = ViewModelProvider(this).get(getViewModelClass())

        // 初始化加载框
        loadingDialog = LoadingDialog(this)

        // 初始化观察者
        initObserver()

        // 初始化UI
        initData()

        // 初始化点击事件
        initClick()

        // 应用全局字体
        FontManager.applyFont(rootView, 1)

        // 监听错误状态
        viewModel.errorState.observe(this) {
            LogUtil.d("BaseActivity", "errorState: " + it)
        }
        // The activity observes its own view model here; fragments call observeApiException with
        // their own model and owner.
        observeApiException(viewModel, this)
    }

    /**
     * Handles [model]'s refusals while [owner] lives; fragments hand theirs here too.
     */
    fun observeApiException(model: BaseViewModel, owner: LifecycleOwner) {
        model.apiException.observe(owner){
            LogUtil.d("BaseActivity", "apiException: " + it.code)
            // Other codes are ignored. For 5003 or 5004 the ad id falls back to "0" when system
            // info or its ad is absent, and login runs whenever getString returns a non-null
            // boxId, which is not itself passed to login.
            when(it.code){
                511->{
                    LogUtil.d("BaseActivity", "apiException2: " + it.code)
                    ToastUtil.showMessage(it.message)
                }
                5003,5004->{
                    val boxId = SpUtil.getString(this@BaseActivity, "BOX_ID", "")
                    val systemInfo = AppDataManager.getSystemInfoData()
                    val adId = systemInfo?.ad?.id ?: "0"
                    LogUtil.d("BaseActivity", "apiException: " + it.code+", adId: "+adId+", boxId: "+boxId)
                    if (boxId != null) {
                        App.loginViewModel.login(adId)
                    }
                }
            }
        }
    }

    /**
     * 初始化观察者
     */
    protected open fun initObserver() {

    }

    /**
     * 初始化数据
     */
    protected open fun initData() {

    }

    /**
     * 初始化点击事件
     */
    protected open fun initClick() {

    }

    /**
     * 为顶部固定View设置窗口边距适配：只保留左右边距，顶部和底部边距为0
     */
    protected fun setupWindowInsetsForTopBar() {
        // Replaces the listener set in onCreate, because a view keeps one insets listener; call it
        // from a hook or later, since rootView is unset before onCreate.
        androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(rootView) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // 顶部完全沉浸，上下边距设为 0
            v.updatePadding(left = systemBars.left, top = 0, right = systemBars.right, bottom = 0)
            insets
        }
    }

    /**
     * 显示加载框
     */
    protected open fun showLoadingDialog() {
        LogUtil.d("BaseActivity", "showLoadingDialog")
        loadingDialog.show()
    }

    /**
     * 隐藏加载框
     */
    protected open fun dismissLoadingDialog() {
        LogUtil.d("BaseActivity", "dismissLoadingDialog")
        loadingDialog.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    fun loadBoxId(callback: (String) -> Unit) {
        // A new SmRiskUtils is built on each call, and callback runs whenever its listener reports
        // a boxId.
        val smRiskUtils = SmRiskUtils().apply { 
            setSmRiskListener(object : SmRiskUtils.SmRiskListener {
                override fun getBoxId(boxId: String) {
                    LogUtil.d("BaseActivity", "boxId: $boxId")
                    callback(boxId)
                }
            })
        }
        smRiskUtils.getBoxId()
    }
    fun showDrainageDialog() {
        // The second argument is true only when ad data exists and showPreJumpDialog is 1.
        val drainageDialog = DrainageDialog(this,AppDataManager.getAdData()?.showPreJumpDialog==1).apply {
            setTipListener(object : DrainageDialog.TipListener {
                override fun goUrl(url: String, key: String,index: Int) {
                    // The channel context is cached before the scheme check, so this happens even
                    // for links that are not opened.
                    App.mainViewModel.cacheUserChannelContext()
                    val uri = Uri.parse(url)
                    // The scheme comparison ignores case; a null scheme or any other scheme leaves
                    // the tap with no effect.
                    if (uri.scheme.equals("http", ignoreCase = true) || uri.scheme.equals("https", ignoreCase = true)) {
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    }
                }
            })
        }
        drainageDialog.show()
    }
}
