/*
 * Checks how RunTimePermission reports to its listener under Robolectric. A permission that is
 * already granted answers "granted" without asking the activity. A permission that is not granted
 * is requested from the activity, and a denied result reaches the listener once even when it is
 * delivered twice. JUnit builds a new instance per test, so the activity, the permission helper
 * and the answers list are never shared between tests.
 */
package com.prilaria.sign.utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RunTimePermissionTest {
    /**
     * setup() takes the activity through create, start and resume, so RunTimePermission gets a
     * live activity to check and ask.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val permission = RunTimePermission(activity)
    /**
     * Records each listener call in order, so comparing the whole list catches a missing call as
     * well as a repeated one.
     */
    private val answers = ArrayList<String>()
    private val listener = object : RunTimePermission.RunTimePermissionListener {
        override fun permissionGranted() { answers.add("granted") }
        override fun permissionDenied() { answers.add("denied") }
    }

    @Test
    fun grantedPermissionsAnswerAtOnce() {
        // Granting through the shadow application makes the permission check see
        // PERMISSION_GRANTED.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        permission.requestPermission(arrayOf(Manifest.permission.CAMERA), listener)
        assertEquals(listOf("granted"), answers)
        // Null means no permission request reached the activity.
        assertEquals(null, shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun deniedResultIsReportedOnce() {
        permission.requestPermission(arrayOf(Manifest.permission.CAMERA), listener)
        // The shadow keeps the request the code made; its request code and permissions are fed
        // back so the result matches what RunTimePermission asked.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        val denied = intArrayOf(PackageManager.PERMISSION_DENIED)
        permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied)
        // MainActivity forwards the same result twice (its own override and BaseActivity's).
        permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied)
        // One "denied" means the second delivery of the same result made no further call.
        assertEquals(listOf("denied"), answers)
    }
}
