/*
 * Hosts two tab child fragments, SelectFragment and AllFragment, in a shared frame, plus a gender
 * toggle. initData puts the stored "GENDER" preference into the label and adds the select tab
 * once. Tab clicks swap the icons and route through showFragment, which reuses a tagged child when
 * one exists and hides the other added children. A gender click records the requested API value in
 * pendingGenderApi, calls the view model and shows the host activity's loading dialog. The
 * updateGenderResult observer dismisses that dialog and, on success, persists the mapped value,
 * updates the label and asks MainActivity to refresh gender-dependent requests.
 */
package com.torrara.archive.ui.fragment.home

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.torrara.archive.R
import com.torrara.archive.common.base.BaseActivity
import com.torrara.archive.common.base.BaseFragment
import com.torrara.archive.common.utils.SpUtil
import com.torrara.archive.common.utils.ToastUtil
import com.torrara.archive.databinding.FragmentHomeBinding
import com.torrara.archive.ui.activity.MainActivity
import com.torrara.archive.viewmodel.home.HomeViewModel

class HomeFragment : BaseFragment<FragmentHomeBinding, HomeViewModel>() {

    private val TAG = "HomeFragment"
    /**
     * Value sent with the latest update request; the result observer reads it back to decide what
     * to store, so it must be set before updateGender is called.
     */
    private var pendingGenderApi = 1
    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentHomeBinding =
        FragmentHomeBinding.inflate(inflater, container, false)

    override fun getViewModelClass(): Class<HomeViewModel> {
        return HomeViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
        // Observing with viewLifecycleOwner stops callbacks once the view is destroyed; the dialog
        // is dismissed on both success and failure.
        viewModel.updateGenderResult.observe(viewLifecycleOwner) {
            (activity as BaseActivity<*, *>).loadingDialog.dismiss()
            if (it) {
                // API value 1 is stored as 1, any other value as 0
                val gender = if (pendingGenderApi == 1) 1 else 0
                SpUtil.putInt(mContext, "GENDER", gender)
                updateGenderText(gender)
                (activity as? MainActivity)?.refreshGenderRequests()
                ToastUtil.showMessage("性别修改成功")
            } else {
                ToastUtil.showMessage("性别修改失败")
            }
        }
        // Dismisses the dialog when the request errors, since updateGenderResult may not fire in
        // that case.
        viewModel.errorState.observe(viewLifecycleOwner) {
            (activity as BaseActivity<*, *>).loadingDialog.dismiss()
        }
    }

    override fun initData() {
        super.initData()
        updateGenderText(SpUtil.getInt(mContext, "GENDER", 0))
        // The tag check keeps a second SelectFragment from being added when the child manager
        // already holds one, for example after recreation.
        if (childFragmentManager.findFragmentByTag(FRAGMENT_SELECT) == null) {
            showFragment(SelectFragment(), FRAGMENT_SELECT)
        }
    }

    override fun initClick() {
        super.initClick()
        binding.selectBtn.setOnClickListener {
            binding.selectBtn.setImageResource(R.drawable.ic_home_select_true)
            binding.allBtn.setImageResource(R.drawable.ic_home_all_false)
            showFragment(SelectFragment(), FRAGMENT_SELECT)
        }
        binding.allBtn.setOnClickListener {
            binding.selectBtn.setImageResource(R.drawable.ic_home_select_false)
            binding.allBtn.setImageResource(R.drawable.ic_home_all_true)
            showFragment(AllFragment(), FRAGMENT_ALL)
        }
        binding.genderLayout.setOnClickListener {
            // Toggles the stored value: a stored 1 sends 2, and any other stored value, including
            // the default 0, sends 1. Example: stored 0 sends 1, success stores 1, and the label
            // shows "男生".
            pendingGenderApi = if (SpUtil.getInt(mContext, "GENDER", 0) == 1) {
                2
            } else {
                1
            }
            viewModel.updateGender(pendingGenderApi)
            (activity as BaseActivity<*, *>).loadingDialog.show()
        }
    }

    /**
     * Refreshes each added child that is a SelectFragment or AllFragment; return@forEach only
     * moves on to the next fragment and does not leave the method.
     */
    fun refreshGenderRequests() {
        childFragmentManager.fragments.forEach { fragment ->
            if (!fragment.isAdded) {
                return@forEach
            }
            if (fragment is SelectFragment) {
                fragment.refresh()
                return@forEach
            }
            if (fragment is AllFragment) {
                fragment.refresh()
            }
        }
    }

    /**
     * Only 1 maps to "男生"; every other value, including the default 0, shows "女生".
     */
    private fun updateGenderText(gender: Int) {
        // 根据 gender 设置文本
        val genderText = if (gender == 1) {
            "男生"
        } else {
            "女生"
        }
        binding.genderText.text = genderText
    }

    /**
     * When a fragment with the tag already exists, the passed instance is discarded and the
     * existing one is shown, so the tab keeps its state.
     */
    private fun showFragment(fragment: Fragment, fragmentTag: String) {
        val existingFragment = childFragmentManager.findFragmentByTag(fragmentTag)
        val targetFragment = existingFragment ?: fragment
        val transaction = childFragmentManager.beginTransaction()

        if (existingFragment == null) {
            transaction.add(R.id.frame, targetFragment, fragmentTag)
        } else {
            transaction.show(targetFragment)
        }

        // Hides every other added child so the frame shows the target rather than stacked tabs.
        childFragmentManager.fragments
            .filter { it != targetFragment && it.isAdded }
            .forEach { transaction.hide(it) }

        // commit is asynchronous, so the fragments list read above reflects the state before this
        // transaction.
        transaction.commit()
    }

    companion object {
        private const val FRAGMENT_SELECT = "SelectFragment"
        private const val FRAGMENT_ALL = "AllFragment"
    }

}
