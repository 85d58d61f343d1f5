/*
 * Checks PreferenceHelper's get and set on one SharedPreferences instance. A value of each type
 * must read back with that type, through the helper and through the plain SharedPreferences
 * getters alike. Writing null removes a key so that its default returns. A string list comes back
 * unchanged, and an empty list is returned for a key that was never saved.
 */
package com.prilaria.sign.utils

import android.app.Application
import com.prilaria.sign.utils.PreferenceHelper.get
import com.prilaria.sign.utils.PreferenceHelper.set
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PreferenceHelperTest {
    private val prefs = PreferenceHelper.customPrefs(RuntimeEnvironment.getApplication() as Application)

    @Test
    fun valuesRoundTripWithTheirOwnType() {
        // The same set is reached four ways: index operator on prefs, index on the object, a call
        // by name, and an extension call.
        prefs["name"] = "Ann"
        PreferenceHelper[prefs, "pk_user_id"] = 42
        PreferenceHelper.set(prefs, "is_guest", true)
        prefs.set("character_spacing", 1.5f)
        prefs["last_sync"] = 7L

        assertEquals("Ann", prefs["name", ""])
        assertEquals(42, PreferenceHelper[prefs, "pk_user_id", 0])
        assertEquals(true, PreferenceHelper.get(prefs, "is_guest", false))
        assertEquals(1.5f, prefs.get("character_spacing", 0f))
        assertEquals(7L, prefs.get<Long>("last_sync", 0L))
        // Raw reads elsewhere in the app must see the same types.
        assertEquals(42, prefs.getInt("pk_user_id", 0))
        assertEquals(true, prefs.getBoolean("is_guest", false))
        // A key that was never written gives back the default.
        assertEquals("x", prefs["missing", "x"])

        // Writing null removes name, so the next read falls back to the default.
        prefs["name"] = null
        assertEquals("gone", prefs["name", "gone"])
    }

    @Test
    fun listIsSavedAsJsonAndMissingListIsEmpty() {
        // Before any save the key is absent, and the result is an empty list rather than null.
        assertEquals(arrayListOf<String>(), PreferenceHelper.getArrayList(prefs, "stamp_list"))
        // The second entry contains a comma, so a plain comma-joined format would split it; it
        // must come back as one string.
        PreferenceHelper.saveArrayList(prefs, arrayListOf("/a.png", "/b, c.png"), "stamp_list")
        assertEquals(arrayListOf("/a.png", "/b, c.png"), PreferenceHelper.getArrayList(prefs, "stamp_list"))
    }
}
