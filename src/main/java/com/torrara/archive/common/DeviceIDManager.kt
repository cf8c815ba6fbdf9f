/*
 * Collects three device identifiers and hands each to a waiting listener: an OAID from DeviceID, a
 * UMID from UMConfigure, and a boxId from SmAntiFraud. startCollectDeviceId starts OAID and boxId
 * collection, and UMID collection starts only through initUMConfigure. OAID and UMID are read from
 * SpUtil first and fetched only when the cached value fails DeviceUtil.isValidIdentity, while
 * boxId is never read from the cache here. Each get...Async call stores its listener and answers
 * at once when a valid id is already held; otherwise the fetch callback notifies it later, and
 * cleanListener empties all three slots.
 */
package com.torrara.archive.common

import com.github.gzuliyujiang.oaid.DeviceID
import com.github.gzuliyujiang.oaid.IGetter
import com.torrara.archive.App
import com.torrara.archive.R
import com.torrara.archive.common.utils.DeviceUtil
import com.torrara.archive.common.utils.LogUtil
import com.torrara.archive.common.utils.SpUtil
import com.ishumei.smantifraud.SmAntiFraud
import com.umeng.commonsdk.UMConfigure
import java.util.Timer
import java.util.TimerTask

object DeviceIDManager {
    @Volatile private var smRiskListener: SmRiskListener? = null
    /**
     * Set only when SmAntiFraud returns a valid id, so a caller arriving after the callback still
     * receives it.
     */
    @Volatile var boxId:String? = null
    var oaid: String? = null
    private var umidListener: UmidListener? = null
    @JvmField var umid: String? = null
    private var oaidListener: OaidListener? = null

    /*获取设备标识*/
    fun startCollectDeviceId() {
        fetchOaid()
        fetchBoxId()
    }

    //获取boxId
    fun getBoxIdAsync(boxIdListener: SmRiskListener?) {
        // The listener stays registered even after an immediate answer, so a later boxId callback
        // notifies it again.
        this.smRiskListener = boxIdListener
        if (DeviceUtil.isValidIdentity(boxId)) {
            smRiskListener?.getBoxId(boxId ?: "")
        } else {
            LogUtil.d("awaiting boxId get>>>")
        }
    }
    //获取oaid
    fun getOaidAsync(oaidListener: OaidListener?) {
        this.oaidListener = oaidListener
        if (DeviceUtil.isValidIdentity(oaid)) {
            oaidListener?.onSuccess(oaid ?: "")
        } else {
            LogUtil.d("awaiting oaid get>>>")
        }
    }

    fun getCacheOaid(): String? {
        // Overwrites the in-memory oaid with whatever is stored, even when a valid value was
        // already held.
        oaid = SpUtil.getStringOrEmpty(App.instance, "KEY_CACHED_OAID")
        return oaid
    }

    fun getCacheUmid(): String? {
        umid = SpUtil.getStringOrEmpty(App.instance, "KEY_CACHED_UMID")
        return umid
    }

    private fun fetchOaid() {
        LogUtil.e("fetchOaid>>>>>>>")
        oaid = getCacheOaid()
        // A valid cached OAID ends collection here, so DeviceID is not queried and no listener is
        // called from this path; callers get the value through getOaidAsync's immediate branch.
        if (DeviceUtil.isValidIdentity(oaid)) {
            return
        }

        DeviceID.getOAID(App.instance, object : IGetter {
            override fun onOAIDGetComplete(id: String?) {
                LogUtil.e("getOaid: $id")
                this@DeviceIDManager.oaid = id
                // Any returned id replaces the field, but only a valid one is persisted for the
                // next launch. A listener waiting in getOaidAsync gets the id, or an error for an
                // invalid one.
                if (DeviceUtil.isValidIdentity(oaid)) {
                    SpUtil.putString(App.instance, "KEY_CACHED_OAID", oaid)
                    oaidListener?.onSuccess(oaid ?: "")
                } else {
                    oaidListener?.onError("invalid oaid")
                }
            }

            // The error reaches only the listener, and oaid keeps the value read from the cache.
            override fun onOAIDGetError(error: Exception?) {
                LogUtil.e("getOaid error: ${error?.message}")
                oaidListener?.onError(error?.message ?: "getOaid error")
            }
        })
    }

    fun initUMConfigure() {
        LogUtil.e("initUMConfigure>>>>>>>")
        // Consent is submitted before init, and fetchUmid runs last, so polling starts only after
        // UMConfigure.init.
        UMConfigure.submitPolicyGrantResult(App.instance, true)
        UMConfigure.init(
            App.instance,
            App.instance.resources.getString(R.string.um_appkey),
            App.channel,
            UMConfigure.DEVICE_TYPE_PHONE,
            null
        )
        fetchUmid()
    }

    fun getUmidAsync(umidListener: UmidListener?) {
        this.umidListener = umidListener
        if (DeviceUtil.isValidIdentity(umid)) {
            umidListener?.onSuccess(umid ?: "")
        } else {
            LogUtil.d("awaiting umid get>>>")
        }
    }

    private fun fetchUmid() {
        umid = getCacheUmid()
        if (DeviceUtil.isValidIdentity(umid)) {
            LogUtil.d("cache umid: $umid >>>")
            return
        }

        // Polls getUmid every 200 ms, starting immediately. The second timer cancels polling after
        // 5000 ms, which allows about 25 attempts; a success cancels it.
        val timer = Timer()
        val timeout = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                // getUmid returns true for any non-null value, so an invalid UMID still stops
                // polling and goes to onSuccess, though it is not cached.
                if (getUmid()) {
                    timeout.cancel()
                    umidListener?.onSuccess(umid ?: "")
                    LogUtil.e("Timer cancel; getUmid success: $umid")
                    this.cancel()
                    timer.cancel()
                }
            }
        }, 0, 200)
        timeout.schedule(object : TimerTask() {
            override fun run() {
                // Runs only when no poll succeeded within 5000 ms; the listener then gets an
                // error, while umid keeps whatever the last poll read.
                timer.cancel()
                LogUtil.e("Timer cancel; getUmid timeout")
                umidListener?.onError("getUmid timeout")
            }
        }, 5000)
    }

    private fun getUmid(): Boolean {
        umid = UMConfigure.getUMIDString(App.instance)
        LogUtil.e("getUmid: $umid")
        if (umid != null) {
            if (DeviceUtil.isValidIdentity(umid)) {
                SpUtil.putString(App.instance, "KEY_CACHED_UMID", umid)
            }
            return true
        }
        return false
    }

    /**
     * The result callback is registered before the SDK is created; the let block ignores the
     * registration's return value.
     */
    private fun fetchBoxId() = SmAntiFraud.registerServerIdCallback(object : SmAntiFraud.IServerSmidCallback {
        override fun onSuccess(returnedBoxId: String) {
            LogUtil.e("onSuccess boxId:", returnedBoxId)
            // Read only for the log line on an invalid id; it does not change what is stored.
            val cacheBoxId = SpUtil.getString(App.instance, "BOX_ID", "")
            // The id is kept even when it equals the stored BOX_ID (the one the last login used),
            // so a later login still gets it.
            if (DeviceUtil.isValidIdentity(returnedBoxId)) {
                LogUtil.e("回调回启动页:", returnedBoxId)
                boxId = returnedBoxId
                smRiskListener?.getBoxId(returnedBoxId)
                if (smRiskListener == null) {
                    LogUtil.e("smRiskListener 为空，boxId 已赋值，等待 getBoxIdAsync 补发:", returnedBoxId)
                }
            }else{
                LogUtil.d("boxId is invalid, cached: $cacheBoxId")
            }
        }

        // Errors are only logged; boxId and the listener are left as they were.
        override fun onError(errCode: Int) = LogUtil.e("设备信息获取失败，onError: $errCode")
    }).let {

        val smOption = SmAntiFraud.SmOption()
        smOption.organization = App.instance.resources.getString(R.string.sm_appid)
        smOption.appId = "default"
        smOption.publicKey = App.instance.resources.getString(R.string.sm_key)
        smOption.notCollect = HashSet()

        // SmAntiFraud.create runs on a new thread, so fetchBoxId returns without waiting, and a
        // false result is only logged.
        val thread = Thread {
            if (!SmAntiFraud.create(App.instance, smOption)) {
                LogUtil.e("数美设备信息:初始化失败")
            }
        }
        thread.start()
    }
    //释放监听
    fun cleanListener(){
        // Drops only the listeners; collected ids and any running timers are kept.
        smRiskListener = null
        oaidListener = null
        umidListener = null
    }

    interface UmidListener {
        fun onSuccess(umid: String)
        fun onError(errorMsg: String)
    }

    interface OaidListener {
        fun onSuccess(oaid: String)
        fun onError(errorMsg: String)
    }
    interface  SmRiskListener{
        fun getBoxId(boxId: String)
    }
}
