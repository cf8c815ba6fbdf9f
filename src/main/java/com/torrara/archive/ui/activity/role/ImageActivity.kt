/*
 * Shows the image at the "url" extra full screen through GlideUtil. Tapping the image closes the
 * screen.
 */
package com.torrara.archive.ui.activity.role

import com.torrara.archive.common.base.BaseActivity
import com.torrara.archive.common.base.BaseViewModel
import com.torrara.archive.common.utils.GlideUtil
import com.torrara.archive.databinding.ActivityImageBinding

/**
 * Shows the image at the "url" extra full screen; a tap closes it.
 */
class ImageActivity : BaseActivity<ActivityImageBinding, BaseViewModel>() {

    override fun getViewBinding(): ActivityImageBinding {
        return ActivityImageBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun initData() {
        super.initData()
        // Loaded once when the screen opens.
        GlideUtil.loadImage(this, intent.getStringExtra("url"), binding.img)
    }

    override fun initClick() {
        super.initClick()
        binding.img.setOnClickListener { finish() }
    }
}
