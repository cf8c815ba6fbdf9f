/*
 * Shows an image chosen by the launching intent. Tapping it opens the configured download link
 * outside the app, but only for http or https links. The view model caches the channel context
 * before the link is read from AppDataManager.
 */
package com.torrara.archive.ui.activity

import android.content.Intent
import android.net.Uri
import com.torrara.archive.App
import com.torrara.archive.R
import com.torrara.archive.common.base.BaseActivity
import com.torrara.archive.config.AppDataManager
import com.torrara.archive.databinding.ActivityAppJumpBinding
import com.torrara.archive.viewmodel.MainViewModel
import com.torrara.archive.viewmodel.ads.AdsViewModel

class AppJumpActivity: BaseActivity<ActivityAppJumpBinding, MainViewModel>() {
    private val TAG = "AppJumpActivity"
    private val adsViewModel: AdsViewModel by lazy { App.adsViewModel }
    override fun getViewBinding(): ActivityAppJumpBinding {
        return ActivityAppJumpBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<MainViewModel> {
        return  MainViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
    }

    override fun initData() {
        super.initData()
        setupWindowInsetsForTopBar()
        // A missing extra defaults to 0; values other than 0 or 1 leave the layout's own image.
        val code = intent.getIntExtra("code",0)
        when(code){
            0->{
                binding.img.setImageResource(R.drawable.simi_bg)
            }
            1->{
                binding.img.setImageResource(R.drawable.guanggao_bg)
            }
        }
    }

    override fun initClick() {
        super.initClick()
        binding.apply {
            back.setOnClickListener {
                finish()
            }
            img.setOnClickListener {
                // This runs on every tap, even when no link is configured or the link is rejected.
                viewModel.cacheUserChannelContext()
                // If the system info or the URL is null, the block is skipped and the tap does
                // nothing more.
                AppDataManager.getSystemInfoData()?.threeElementsDownloadUrl?.apply {
                    val uri = Uri.parse(this)
                    // The scheme match ignores case, so HTTPS passes, while other schemes or
                    // strings without a scheme are silently dropped.
                    val scheme: String? = uri.scheme
                    // 仅允许 http/https 链接
                    if (scheme != null && (scheme.equals("http", ignoreCase = true) || scheme.equals("https", ignoreCase = true))) {
                        // 设置Intent.FLAG_ACTIVITY_NEW_TASK标志，确保从非Activity上下文也能启动
                        val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        startActivity(intent)
                    }
                }
            }
        }
    }
}
