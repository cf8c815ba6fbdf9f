/*
 * Shows one banner image for a RecordsData item and reports taps on it. The caller passes the item
 * through setData and the tap handler through onBannerClickListener.
 */
package com.torrara.archive.ui.fragment

import android.view.LayoutInflater
import android.view.ViewGroup
import com.torrara.archive.common.base.BaseFragment
import com.torrara.archive.common.base.BaseViewModel
import com.torrara.archive.common.utils.GlideUtil
import com.torrara.archive.data.model.remote.user.RecordsData
import com.torrara.archive.databinding.ViewBannerBinding

class BannerFragment : BaseFragment<ViewBannerBinding, BaseViewModel>() {
    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): ViewBannerBinding {
        return ViewBannerBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
    }

    override fun initData() {
        super.initData()
        // The image is loaded only here, from bigImage. setData has to run before initData for
        // anything to show, because setData does not reload the image.
        recordsData?.let {
            GlideUtil.loadImage(mContext, it.bigImage, binding.img)
        }
    }

    override fun initClick() {
        super.initClick()
        // The tap passes the current recordsData, null included, to the listener. If no listener
        // is set, nothing happens.
        binding.root.setOnClickListener {
            // 图片点击事件
            onBannerClickListener?.onBannerClick(recordsData)
        }
    }

    var recordsData: RecordsData? = null

    fun setData(recordsData: RecordsData?) {
        this.recordsData = recordsData
    }

    // 定义接口
    interface OnBannerClickListener {
        fun onBannerClick(recordsData: RecordsData?)
    }

    // 监听器
    var onBannerClickListener: OnBannerClickListener? = null
}
