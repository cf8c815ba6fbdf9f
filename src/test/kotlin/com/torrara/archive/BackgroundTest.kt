/*
 * Covers work done outside a visible screen. KeepAliveService is started when AppJumpActivity
 * stops, stopped when the screen starts again, and posts a foreground notification. The device
 * identifiers collected by DeviceIDManager are cached through SpUtil, and repeated sign-ins with
 * them reach the same server user.
 */
package com.torrara.archive

import com.torrara.archive.common.DeviceIDManager
import com.torrara.archive.common.utils.DeviceUtil
import com.torrara.archive.common.utils.SpUtil
import com.torrara.archive.service.KeepAliveService
import com.torrara.archive.ui.activity.AppJumpActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class BackgroundTest : AppTest() {

    @Test
    fun keepAliveRunsWhileNoScreenIsStarted() {
        val screen = Robolectric.buildActivity(AppJumpActivity::class.java).setup()
        // Setup leaves a stop request for the service and no start, because the screen is in the
        // started state.
        assertNotNull(shadowOf(app).nextStoppedService)
        assertNull(shadowOf(app).peekNextStartedService())
        screen.pause().stop()
        assertEquals(KeepAliveService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        screen.start()
        assertEquals(KeepAliveService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        val service = Robolectric.buildService(KeepAliveService::class.java).create().startCommand(0, 1).get()
        assertNotNull(shadowOf(service).lastForegroundNotification)
    }

    @Test
    fun deviceIdsAreCollectedKeptAndLogTheSameUserIn() {
        // Device ids arrive asynchronously, so the test waits until boxId is a valid identity
        // before reading the cache.
        waitFor { DeviceUtil.isValidIdentity(DeviceIDManager.boxId) }
        assertEquals(DeviceIDManager.oaid, SpUtil.getString(app, "KEY_CACHED_OAID"))
        DeviceIDManager.initUMConfigure()
        waitFor { DeviceUtil.isValidIdentity(SpUtil.getString(app, "KEY_CACHED_UMID")) }
        // Two sign-ins from the same device must map to one user id on the server.
        val first = server.userOf(signIn())!!.id
        assertEquals(first, server.userOf(signIn())!!.id)
        assertEquals(DeviceIDManager.boxId, SpUtil.getString(app, "BOX_ID"))
    }
}
