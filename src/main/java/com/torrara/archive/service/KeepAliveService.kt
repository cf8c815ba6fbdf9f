/*
 * Runs a foreground service with a minimal-importance ongoing notification so the app keeps a
 * foreground service while in the background. Callers use the companion start and stop. On Android
 * 12+, start first checks that the app is in the foreground, then calls startForegroundService.
 * onStartCommand then promotes the service with startForeground, creating the channel first, and
 * failures on either side are logged, not thrown.
 */
package com.torrara.archive.service

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.torrara.archive.R
import com.torrara.archive.common.utils.LogUtil

/**
 * 保活服务
 * 用于在应用进入后台时保持应用活跃
 */
class KeepAliveService : Service() {

    /**
     * CHANNEL_ID is used both by the channel and by the builder, so changing it in only one place
     * would post to a channel that does not exist.
     */
    companion object {
        private const val CHANNEL_ID = "keep_alive_channel"
        private const val CHANNEL_NAME = "后台服务"
        /**
         * Every startForeground call uses this id, so repeated starts replace a single
         * notification.
         */
        private const val NOTIFICATION_ID = 1001

        fun start(context: Context) {
            // API 31+：仅在应用处于前台时启动前台服务
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                // The app counts as foreground if it has any task or a process with this package
                // name at IMPORTANCE_FOREGROUND; a null manager or null lists give false, so the
                // start is skipped.
                val inForeground = am?.appTasks?.isNotEmpty() == true ||
                        am?.runningAppProcesses?.any {
                            it.processName == context.packageName &&
                                    it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        } == true
                // Android 12+ throws when a foreground service is started from the background,
                // which this check avoids.
                if (!inForeground) {
                    LogUtil.d("KeepAliveService", "应用不在前台，跳过启动前台服务")
                    return
                }
            }
            // The started service must call startForeground soon afterwards, which onStartCommand
            // does; any exception here is logged and swallowed.
            try {
                context.startForegroundService(Intent(context, KeepAliveService::class.java))
            } catch (e: Exception) {
                LogUtil.e("KeepAliveService", "启动前台服务失败: ${e.message}")
            }
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, KeepAliveService::class.java))
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
    }

    /**
     * An exception from startForeground is logged and the service stops itself, not sticky, so it
     * is not left waiting without foreground status.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // 捕获 startForeground 异常，避免崩溃
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Android 14+ needs the foreground service type passed explicitly.
            try {
                startForeground(
                    NOTIFICATION_ID,
                    createNotification(),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE
                )
            } catch (e: Exception) {
                LogUtil.e("KeepAliveService", "启动前台服务失败: ${e.message}")
                stopSelf()
                return START_NOT_STICKY
            }
        } else {
            try {
                startForeground(NOTIFICATION_ID, createNotification())
            } catch (e: Exception) {
                LogUtil.e("KeepAliveService", "启动前台服务失败: ${e.message}")
                stopSelf()
                return START_NOT_STICKY
            }
        }
        // START_STICKY lets the system recreate the service after killing it, passing a null
        // intent, which this method never reads.
        return START_STICKY
    }

    private fun createNotification(): Notification {
        // Creating a channel that already exists is a no-op, so rebuilding it on each start has no
        // further effect.
        createNotificationChannel()

        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("应用运行中")
            .setContentText("点击返回应用")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setOngoing(true)
            .build()
    }

    private fun createNotificationChannel() {
        val channel = NotificationChannel(
            CHANNEL_ID,
            CHANNEL_NAME,
            NotificationManager.IMPORTANCE_MIN
        ).apply {
            description = "保持应用后台运行"
            setShowBadge(false)
        }

        val notificationManager = getSystemService(NotificationManager::class.java)
        notificationManager?.createNotificationChannel(channel)
    }
}
