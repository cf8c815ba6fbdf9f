/*
 * Reads the role id from its arguments and asks RoleCenterViewModel for that role's config. It
 * shows the returned introduction. The ranking button forwards the same id to RankingActivity, so
 * both the request and the ranking screen use the one id.
 */
package com.torrara.archive.ui.fragment.role

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import com.torrara.archive.common.base.BaseFragment
import com.torrara.archive.databinding.FragmentInfoBinding
import com.torrara.archive.ui.activity.RankingActivity
import com.torrara.archive.viewmodel.role.RoleCenterViewModel

/**
 * The role centre's info tab: the role's introduction and an entry to its intimacy ranking.
 */
class InfoFragment : BaseFragment<FragmentInfoBinding, RoleCenterViewModel>() {

    /**
     * Stays empty until initData reads the argument; a missing argument leaves it empty, and that
     * empty id is still sent to the request and the ranking screen.
     */
    private var aiId: String = ""

    companion object {
        private const val ARG_AI_ID = "aiId"

        fun newInstance(aiId: String): InfoFragment {
            val fragment = InfoFragment()
            fragment.arguments = Bundle().apply { putString(ARG_AI_ID, aiId) }
            return fragment
        }
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentInfoBinding =
        FragmentInfoBinding.inflate(inflater, container, false)

    override fun getViewModelClass(): Class<RoleCenterViewModel> {
        return RoleCenterViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
        // Bound to viewLifecycleOwner, so the observer goes away with the view; a null result
        // clears the text.
        viewModel.getAiAdConfigResult.observe(viewLifecycleOwner) {
            binding.introduction.text = it?.introduction
        }
    }

    override fun initData() {
        super.initData()
        aiId = arguments?.getString(ARG_AI_ID).orEmpty()
        viewModel.getAiAdConfig(aiId)
    }

    override fun initClick() {
        super.initClick()
        binding.ranking.setOnClickListener {
            // Sent under the extra key aiAdConfigId, the same key SquareFragment uses when it
            // opens RoleCenterActivity.
            startActivity(Intent(mContext, RankingActivity::class.java).putExtra("aiAdConfigId", aiId))
        }
    }
}
