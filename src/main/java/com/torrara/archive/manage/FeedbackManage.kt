/*
 * Keeps one process-wide list of listeners in a companion object and forwards a FeedbackDialog's
 * events to them. Showing the dialog notifies every listener through show, and the dialog's
 * confirm and close callbacks are passed on as sure and close with the three text values. A
 * listener must be added before showFeedbackDialog to hear that dialog's show event, and it stays
 * registered until removed.
 */
package com.torrara.archive.manage

import android.content.Context

import com.torrara.archive.ui.dialog.FeedbackDialog

/**
 * 弹窗管理
 */
class FeedbackManage {

    companion object {

        /**
         * Shared by every dialog shown, so a listener left registered also gets events from all
         * later dialogs.
         */
        private val feedbackListeners: MutableList<FeedbackListener> = mutableListOf()

        //添加监听
        fun addFeedbackListener(listener: FeedbackListener) {
            feedbackListeners.add(listener)
        }

        //移除
        fun removeFeedbackListener(listener: FeedbackListener) {
            feedbackListeners.remove(listener)
        }

        // 显示意见反馈弹窗
        fun showFeedbackDialog(context: Context) {
            val dialog = FeedbackDialog(context)
            dialog.setTipListener(object : FeedbackDialog.TipListener {
                override fun sure(peopleStr: String?, sceneStr: String?, halloffameStr: String?) {
                    feedbackListeners.forEach { listener ->
                        listener.sure(peopleStr, sceneStr, halloffameStr)
                    }
                }

                override fun close() {
                    feedbackListeners.forEach { listener ->
                        listener.close()
                    }
                }
            })
            dialog.show()
            // Listeners are notified only after dialog.show() has been called.
            feedbackListeners.forEach { listener ->
                listener.show()
            }
        }
    }

    interface FeedbackListener {

        fun sure(peopleStr: String?, sceneStr: String?, halloffameStr: String?)

        fun close()

        fun show()
    }

}
