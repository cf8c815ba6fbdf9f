package com.torrara.archive.ui.activity.chat

import android.view.View
import android.widget.GridLayout
import android.widget.ImageView
import com.torrara.archive.common.base.BaseActivity
import com.torrara.archive.common.utils.GlideUtil
import com.torrara.archive.databinding.ActivityGroupPhotoBinding
import com.torrara.archive.viewmodel.harem.HaremViewModel

/**
 * The group photo: the avatars of the roles in the harem, three to a row.
 */
class GroupPhotoActivity : BaseActivity<ActivityGroupPhotoBinding, HaremViewModel>() {

    override fun getViewBinding(): ActivityGroupPhotoBinding {
        return ActivityGroupPhotoBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<HaremViewModel> {
        return HaremViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.haremOverviewResult.observe(this) { data ->
            // A slot without aiId is an empty palace place.
            val roles = data?.slots.orEmpty().filter { it.aiId != null }
            // Three to a row across the screen width, less the 8 px margins on each side.
            val size = resources.displayMetrics.widthPixels / 3 - 16
            binding.photo.removeAllViews()
            roles.forEach { slot ->
                val avatar = ImageView(this)
                binding.photo.addView(avatar, GridLayout.LayoutParams().apply {
                    width = size
                    height = size
                    setMargins(8, 8, 8, 8)
                })
                GlideUtil.loadCircleImage(this, slot.avatar, avatar)
            }
            binding.empty.visibility = if (roles.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    override fun initData() {
        super.initData()
        viewModel.haremOverview()
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener { finish() }
    }
}
