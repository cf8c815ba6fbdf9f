/*
 * Shows the settings screen with its version line and buttons. Two buttons open AppJumpActivity
 * with different "code" extras. Another opens the shared feedback dialog, and another closes the
 * screen. No view model work is done; the base view model is only there to satisfy BaseActivity.
 */
package com.torrara.archive.ui.activity

import android.content.Intent
import com.torrara.archive.common.base.BaseActivity
import com.torrara.archive.common.base.BaseViewModel
import com.torrara.archive.common.utils.VersionUtil
import com.torrara.archive.databinding.ActivitySettingBinding
import com.torrara.archive.manage.FeedbackManage

/**
 * Settings: the privacy and ad pages (AppJumpActivity code 0 and 1), feedback and the version.
 */
class SettingActivity : BaseActivity<ActivitySettingBinding, BaseViewModel>() {

    override fun getViewBinding(): ActivitySettingBinding {
        return ActivitySettingBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun initData() {
        super.initData()
        // Filled once in initData from VersionUtil.getVersionName().
        binding.version.text = "当前版本 v${VersionUtil.getVersionName()}"
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener { finish() }
        binding.privacy.setOnClickListener {
            // AppJumpActivity picks its page from the "code" extra: 0 here and 1 for the ad
            // setting.
            startActivity(Intent(this, AppJumpActivity::class.java).putExtra("code", 0))
        }
        binding.adSetting.setOnClickListener {
            startActivity(Intent(this, AppJumpActivity::class.java).putExtra("code", 1))
        }
        // MainActivity, below this screen, listens to FeedbackManage and submits the feedback.
        binding.feedback.setOnClickListener { FeedbackManage.showFeedbackDialog(this) }
    }
}
