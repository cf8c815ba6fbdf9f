/*
 * Each fragment gets its binding in onCreateView and its view model in onViewCreated. Then
 * initObserver, initData and initClick run in that order, so subclasses can use binding, viewModel
 * and mContext from these hooks on. The host must be a BaseActivity, because the view model's API
 * errors are observed through it for the view's lifetime.
 */
package com.torrara.archive.common.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding

/**
 * 所有Fragment的基类
 * 提供ViewBinding和ViewModel管理
 */
abstract class BaseFragment<VB : ViewBinding, VM : BaseViewModel> : Fragment() {

    lateinit var binding: VB
    lateinit var viewModel: VM
    lateinit var mContext: Context

    protected abstract fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): VB

    protected abstract fun getViewModelClass(): Class<VM>

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = getViewBinding(inflater, container)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ViewModelProvider(this) scopes the model to this fragment, so it is kept across
        // configuration changes but is not shared with the activity or other fragments.
        viewModel = ViewModelProvider(this).get(getViewModelClass())
        (activity as BaseActivity<*, *>).observeApiException(viewModel, viewLifecycleOwner)
        initObserver()
        initData()
        initClick()
    }

    protected open fun initObserver() {
    }

    protected open fun initData() {
    }

    protected open fun initClick() {
    }
}
