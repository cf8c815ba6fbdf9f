/*
 * One dialog layout reused for seven cases of the H5 task page. The Type passed in picks title,
 * content and button text in initData. The dialog then hands its native ad slot to onShow. Button
 * and close both dismiss before calling the listener.
 */
package com.torrara.archive.ui.dialog.h5

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.torrara.archive.common.base.BaseDialog
import com.torrara.archive.databinding.DialogSimpleImageBinding

/**
 * The H5 task page's dialogs, one text and button per Type. onShow gets the native-ad slot.
 */
class SimpleImageDialog(private val type: Type, context: Context) :
    BaseDialog<DialogSimpleImageBinding>(context) {

    /**
     * Each value needs a branch in the when below, which is exhaustive.
     */
    enum class Type { Error, HasMissSign, SignMissSign, SignMissSignComplete, TaskGuide, TodayTaskComplete, TaskWanLiu }

    private var listener: IClickListener? = null

    override fun getViewBinding(layoutInflater: LayoutInflater) = DialogSimpleImageBinding.inflate(layoutInflater)

    fun setListener(listener: IClickListener) {
        this.listener = listener
    }

    override fun initData() {
        // The when yields a Triple of title, content and button, so adding a Type without a branch
        // will not compile.
        val (title, content, button) = when (type) {
            Type.Error -> Triple("出错了", "请稍后再试", "知道了")
            Type.HasMissSign -> Triple("有漏打卡", "你有漏打卡的日子，去补卡吧", "去补卡")
            Type.SignMissSign -> Triple("补卡成功", "继续补上其余漏卡吧", "继续补卡")
            Type.SignMissSignComplete -> Triple("补卡完成", "所有漏卡都已补上", "继续打卡")
            Type.TaskGuide -> Triple("任务说明", "完成每日任务即可领取奖励", "知道了")
            Type.TodayTaskComplete -> Triple("今日任务完成", "再看一个视频，领取额外奖励", "看视频")
            Type.TaskWanLiu -> Triple("确定离开吗", "再坚持一下，奖励马上到手", "继续任务")
        }
        binding.title.text = title
        binding.content.text = content
        binding.button.text = button
        // Runs after the texts are set; setListener has to come before initData runs, or onShow is
        // never called.
        listener?.onShow(binding.nativeAdView)
    }

    override fun initClick() {
        binding.button.setOnClickListener {
            // The dialog closes before onClick, so onClick may open the next dialog.
            dismiss()
            listener?.onClick()
        }
        binding.close.setOnClickListener {
            dismiss()
            listener?.onClose()
        }
        // Cancelling reports onClose just like the close button.
        setOnCancelListener { listener?.onClose() }
    }

    interface IClickListener {
        fun onClick()
        fun onClose()
        fun onShow(container: ViewGroup?)
    }
}
