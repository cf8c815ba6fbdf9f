/*
 * Shows the user's nickname and member state. It draws first from App.userInfo as already cached,
 * then redraws when HomeViewModel's findUserInfo answers. showState is the only drawing path, used
 * by both steps.
 */
package com.torrara.archive.ui.activity

import androidx.core.content.ContextCompat
import com.torrara.archive.App
import com.torrara.archive.R
import com.torrara.archive.common.base.BaseActivity
import com.torrara.archive.databinding.ActivityVipBinding
import com.torrara.archive.viewmodel.home.HomeViewModel

/**
 * Shows the member state from the user info; there is no purchase flow.
 */
class VipActivity : BaseActivity<ActivityVipBinding, HomeViewModel>() {

    override fun getViewBinding(): ActivityVipBinding {
        return ActivityVipBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<HomeViewModel> {
        return HomeViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
        // findUserInfo also stores the result into App.userInfo, which showState reads.
        viewModel.userInfoResult.observe(this) { showState() }
    }

    override fun initData() {
        super.initData()
        // Drawn at once from the cached App.userInfo, so the screen is filled before the request
        // returns.
        showState()
        // The answer triggers the observer above, which redraws with fresh data.
        viewModel.findUserInfo()
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener { finish() }
    }

    private fun showState() {
        binding.name.text = App.userInfo.nickname
        // App.isVIP() picks both the text and the colour, so the two always agree.
        if (App.isVIP()) {
            binding.state.text = "会员状态：已开通"
            binding.state.setTextColor(ContextCompat.getColor(this, R.color.screens_a_vip_true))
        } else {
            binding.state.text = "会员状态：未开通"
            binding.state.setTextColor(ContextCompat.getColor(this, R.color.screens_a_vip_false))
        }
    }
}
