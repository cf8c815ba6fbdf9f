/*
 * Base for dialogs that inflate a ViewBinding in onCreate, set it as the content view, then call
 * initData, initObserver and initClick in that order, unlike BaseActivity's observer-first order.
 */
package com.torrara.archive.common.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding

/**
 * 所有Dialog的基类
 * 提供ViewBinding管理
 */
abstract class BaseDialog<VB : ViewBinding>(
    context: Context,
    themeResId: Int = 0
) : Dialog(context, themeResId) {

    /**
     * Assigned in onCreate, which Dialog runs on first show or create; the hooks may read it, but
     * earlier access throws.
     */
    protected lateinit var binding: VB

    /**
     * 子类需要实现的方法：返回ViewBinding实例
     */
    protected abstract fun getViewBinding(layoutInflater: LayoutInflater): VB

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 初始化ViewBinding
        binding = getViewBinding(LayoutInflater.from(context))
        setContentView(binding.root)

        // 初始化数据
        initData()

        // 初始化观察者
        initObserver()

        // 初始化点击事件
        initClick()
    }

    /**
     * 初始化数据
     */
    protected open fun initData() {

    }

    /**
     * 初始化观察者
     */
    protected open fun initObserver() {

    }

    /**
     * 初始化点击事件
     */
    protected open fun initClick() {

    }
}
