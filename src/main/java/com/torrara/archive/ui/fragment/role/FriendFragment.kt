/*
 * Shows the role centre's moments tab, a single entry that starts FriendActivity. The fragment
 * loads no data of its own, so it uses the plain BaseViewModel.
 */
package com.torrara.archive.ui.fragment.role

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import com.torrara.archive.common.base.BaseFragment
import com.torrara.archive.common.base.BaseViewModel
import com.torrara.archive.databinding.FragmentFriendBinding
import com.torrara.archive.ui.activity.role.FriendActivity

/**
 * The role centre's moments tab: one entry that opens FriendActivity.
 */
class FriendFragment : BaseFragment<FragmentFriendBinding, BaseViewModel>() {

    companion object {
        private const val ARG_AI_ID = "aiId"

        /**
         * Builds the fragment with the role id in its arguments, the same way InfoFragment is
         * built for the role centre.
         */
        fun newInstance(aiId: String): FriendFragment {
            val fragment = FriendFragment()
            fragment.arguments = Bundle().apply { putString(ARG_AI_ID, aiId) }
            return fragment
        }
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentFriendBinding =
        FragmentFriendBinding.inflate(inflater, container, false)

    /**
     * The base view model is enough because this tab issues no requests.
     */
    override fun getViewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun initClick() {
        super.initClick()
        binding.moments.setOnClickListener {
            // mContext comes from BaseFragment.
            startActivity(Intent(mContext, FriendActivity::class.java))
        }
    }
}
