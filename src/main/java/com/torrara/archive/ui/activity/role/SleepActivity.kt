/*
 * Lists sleep companions, lets the user unlock one through a tip dialog, then shows the unlocked
 * text and can read it aloud. Control runs in a chain of requests and LiveData observers. initData
 * requests the list, which the list observer puts into the adapter. An item click opens the tip
 * dialog, whose unlock request lands in the unlock observer, which opens the text dialog. Its
 * playVoice requests TTS, and the TTS observer builds a MediaPlayer. The field aiId carries the
 * clicked item into the unlock observer, while mediaPlayer and currentPlayingMsgId are shared by
 * playVoice, the TTS observer, releaseMediaPlayer and onDestroy.
 */
package com.torrara.archive.ui.activity.role

import android.media.MediaPlayer
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.cssky.adadapter.model.AdEcpmInfo
import com.torrara.archive.App
import com.torrara.archive.ad.AdShowManager
import com.torrara.archive.ad.AdTrigger
import com.torrara.archive.ad.adaction.NativeAdStateDelegate
import com.torrara.archive.ad.adaction.RewardAdStateDelegate
import com.torrara.archive.common.base.BaseActivity
import com.torrara.archive.common.utils.FontManager
import com.torrara.archive.common.utils.LogUtil
import com.torrara.archive.config.AppDataManager
import com.torrara.archive.data.model.BehaviorTrigger
import com.torrara.archive.data.model.remote.harem.HaremSleepListData
import com.torrara.archive.data.model.remote.harem.HaremSleepUnlockData
import com.torrara.archive.databinding.ActivitySleepBinding
import com.torrara.archive.ui.adapter.role.SleepAdapter
import com.torrara.archive.ui.dialog.TipDialog2
import com.torrara.archive.ui.dialog.harem.SleepDialog
import com.torrara.archive.viewmodel.ads.AdsViewModel
import com.torrara.archive.viewmodel.harem.HaremViewModel

class SleepActivity : BaseActivity<ActivitySleepBinding, HaremViewModel>() {
    private val TAG = "SleepActivity"
    private var sleepAdapter: SleepAdapter? = null
    /**
     * Written on each item click before the unlock is requested; the unlock observer reads it
     * later, so it always reflects the most recently clicked item.
     */
    private var aiId = ""
    private val adsViewModel: AdsViewModel by lazy { App.adsViewModel }

    // 音频播放
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Id of the message whose audio was last requested; playVoice compares against it to toggle
     * playback off, and completion, error and stop clear it.
     */
    private var currentPlayingMsgId: String? = null

    /**
     * 释放 MediaPlayer
     */
    private fun releaseMediaPlayer() {
        // Stops only when playing, then resets and releases; nulling the field afterwards makes a
        // second call do nothing and lets playVoice treat the player as absent.
        mediaPlayer?.apply {
            if (isPlaying) {
                stop()
            }
            reset()
            release()
        }
        mediaPlayer = null
    }

    override fun initObserver() {
        super.initObserver()
        // Hands the whole list to the adapter and redraws every row rather than diffing.
        viewModel.haremSleepListResult.observe(this) { data ->
            if (sleepAdapter != null) {
                sleepAdapter?.setData(data!!)
            }
            sleepAdapter?.notifyDataSetChanged()
        }
        // Uses the aiId field rather than anything in the result, pairing the unlock data with the
        // last clicked item.
        viewModel.haremSleepUnlockResult.observe(this) { data ->
            showSleepDialog(data!!, aiId)
        }
        // Dismisses the loading dialog that playVoice showed, and releases any earlier player so
        // at most one player exists at a time.
        viewModel.chatTtsResult.observe(this) { data ->
            loadingDialog.dismiss()
            // TTS 合成成功，播放音频
            releaseMediaPlayer()
            // With an empty file URL no player is created and nothing plays.
            if (!TextUtils.isEmpty(data.fileUrl)) {
                val tempMediaPlayer = MediaPlayer()
                // prepareAsync below returns at once and playback begins only in this callback,
                // once the stream is ready.
                tempMediaPlayer.setOnPreparedListener {
                    tempMediaPlayer.start()
                }

                tempMediaPlayer.setOnCompletionListener {
                    currentPlayingMsgId = null
                }

                // Returning false makes MediaPlayer also call the completion listener after an
                // error.
                tempMediaPlayer.setOnErrorListener { _, _, _ ->
                    currentPlayingMsgId = null
                    false
                }

                tempMediaPlayer.setDataSource(data.fileUrl)
                tempMediaPlayer.prepareAsync()
                // Stored before preparation finishes, so a stop tap or onDestroy can release a
                // player that is still preparing.
                mediaPlayer = tempMediaPlayer
            }
        }
    }

    /**
     * initClick registers the item listener on sleepAdapter; that only takes effect if the adapter
     * was already created here, otherwise the safe call skips it.
     */
    override fun initData() {
        super.initData()
        setupWindowInsetsForTopBar()
        sleepAdapter = SleepAdapter(this)
        binding.recyclerView.adapter = sleepAdapter
        binding.recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The answer arrives through haremSleepListResult, not as a return value.
        viewModel.haremSleepList()
        viewModel.behaviorAdd(BehaviorTrigger.AI_SLEEP_EVENT.value, "other", "userInto", "哄睡页", BehaviorTrigger.AI_SLEEP_EVENT.desc, BehaviorTrigger.AI_SLEEP_EVENT.desc, "哄睡页展示", "启动页", "")
        FontManager.applyFont(binding.title, 2)
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener { finish() }
        sleepAdapter?.setOnItemClickListener(object : SleepAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, data: HaremSleepListData) {
                aiId = data.aiId.toString()
                viewModel.behaviorAdd(BehaviorTrigger.AI_SLEEP_EVENT.value, "other", "userClick", "哄睡页", BehaviorTrigger.AI_SLEEP_EVENT.desc, BehaviorTrigger.AI_SLEEP_EVENT.desc, "点击哄睡图标-" + data.aiId + "-" + data.aiName, "启动页", "")
                showSleepTipDialog(data.aiId.toString(), data.aiName.toString())
            }
        })
    }

    private fun showSleepTipDialog(aiId: String?, aiName: String?) {
        // Falls back to 1 when there is no HAREM_SLEEP config or its adCount is null.
        val adCount = AppDataManager.getUnlockConfigByCode("HAREM_SLEEP")?.adCount ?: 1
        val tipDialog = TipDialog2(this, "是否让她哄睡", "完成观看任务，即可开始哄睡", adCount)
        tipDialog.setTipListener(object : TipDialog2.TipListener {
            override fun lookAds(groupId: String) {
                // VIP users skip the reward ad: the unlock is requested at once and the dialog
                // closed.
                if (App.isVIP()) {
                    viewModel.haremSleepUnlock(aiId, groupId)
                    tipDialog.dismiss()
                    return
                }
                // On reward, a success event is logged and tipDialog.lookAdsAdd is called; the
                // unlock itself is requested from completeLookAds.
                AdShowManager.showRewardAd(this@SleepActivity,
                    object : RewardAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_SLEEP_UNLOCK.value,
                        groupId,
                        false,
                        0,
                        loadingDialog,
                        { rewarded ->
                            viewModel.behaviorAdd(BehaviorTrigger.AI_SLEEP_EVENT.value, "other", "other", "哄睡页", BehaviorTrigger.AI_SLEEP_EVENT.desc, BehaviorTrigger.AI_SLEEP_EVENT.desc, "哄睡解锁成功" + "-" + aiId + "-" + aiName, "启动页", "")
                            tipDialog.lookAdsAdd()
                        }) {
                        // Closing the ad without a reward logs a failure event; super runs first
                        // so the reward state it keeps is current when checked.
                        override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                            super.onAdClose(adEcpmInfo, transId)
                            if (!isRewardArrived()) {
                                viewModel.behaviorAdd(BehaviorTrigger.AI_SLEEP_EVENT.value, "other", "other", "哄睡页", BehaviorTrigger.AI_SLEEP_EVENT.desc, BehaviorTrigger.AI_SLEEP_EVENT.desc, "哄睡解锁失败" + "-" + aiId + "-" + aiName, "启动页", "")
                            }
                        }
                    }, false)
            }

            // Result arrives in haremSleepUnlockResult, which opens the text dialog.
            override fun completeLookAds(groupId: String) {
                viewModel.haremSleepUnlock(aiId, groupId)
            }

            override fun close() {

            }

            // Fills the dialog's container with a native ad under its own trigger.
            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                AdShowManager.showNativeAd(
                    this@SleepActivity,
                    nativeAdView!!,
                    object : NativeAdStateDelegate(
                        adsViewModel = adsViewModel,
                        adTrigger = AdTrigger.AI_TIP_DIALOG_BOTTOM.value,
                    ) {

                    },
                    false
                )
            }
        })
        tipDialog.show()
        viewModel.behaviorAdd(BehaviorTrigger.AI_SLEEP_EVENT.value, "other", "userInto", "哄睡页", BehaviorTrigger.AI_SLEEP_EVENT.desc, BehaviorTrigger.AI_SLEEP_EVENT.desc, "哄睡解锁弹窗展示-" + aiId + "-" + aiName, "启动页", "")
    }

    private fun showSleepDialog(data: HaremSleepUnlockData, aiId: String?) {
        val sleepDialog = SleepDialog(this, data)
        sleepDialog.setTipListener(object : SleepDialog.TipListener {
            override fun playVoice(content: String?) {
                LogUtil.d(TAG, "playVoice: $content")
                // The unlock record's id serves as the message id for TTS and for the playback
                // toggle.
                val msgId = data.id.toString()
                // A second tap on the same message while it plays stops it and sends no request.
                // For example, tapping id 7 starts it, and tapping again during playback releases
                // the player. If playback has ended, the id differs or no player exists, the id is
                // recorded and new speech is requested.
                if (mediaPlayer != null && mediaPlayer?.isPlaying() == true && currentPlayingMsgId == msgId) {
                    releaseMediaPlayer()
                    currentPlayingMsgId = null
                    return
                } else {
                    currentPlayingMsgId = msgId
                }
                viewModel.behaviorAdd(BehaviorTrigger.AI_SLEEP_EVENT.value, "other", "userClick", "哄睡页", BehaviorTrigger.AI_SLEEP_EVENT.desc, BehaviorTrigger.AI_SLEEP_EVENT.desc, "哄睡点击朗读-" + aiId + "-" + data.aiName, "启动页", "")
                loadingDialog.show()
                // Synthesis result comes back through chatTtsResult, which builds and starts the
                // player.
                viewModel.chatTts(aiId, content.toString(), msgId,"2")
            }

            // Closing the text dialog stops any audio still playing or preparing.
            override fun close() {
                viewModel.behaviorAdd(BehaviorTrigger.AI_SLEEP_EVENT.value, "other", "userClose", "哄睡页", BehaviorTrigger.AI_SLEEP_EVENT.desc, BehaviorTrigger.AI_SLEEP_EVENT.desc, "哄睡文本关闭" + "-" + aiId + "-" + data.aiName, "启动页", "")
                releaseMediaPlayer()
            }
        })
        sleepDialog.show()
        viewModel.behaviorAdd(BehaviorTrigger.AI_SLEEP_EVENT.value, "other", "userInto", "哄睡页", BehaviorTrigger.AI_SLEEP_EVENT.desc, BehaviorTrigger.AI_SLEEP_EVENT.desc, "哄睡文本弹窗展示-" + aiId + "-" + data.aiName, "启动页", "")
    }

    /**
     * Releases the player so audio and its resources do not outlive the screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        releaseMediaPlayer()
    }


    override fun getViewBinding(): ActivitySleepBinding {
        return ActivitySleepBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<HaremViewModel> {
        return HaremViewModel::class.java
    }
}
