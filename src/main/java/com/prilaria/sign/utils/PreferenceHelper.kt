package com.prilaria.sign.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The app's preferences file. Each value is stored and read with the type of the value given
 * (String, Int, Boolean, Float or Long), so raw getInt/getString/getBoolean reads agree with it.
 */
object PreferenceHelper {

    fun customPrefs(context: Context): SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    @JvmName("contextCustomPrefs")
    fun Context.customPrefs(): SharedPreferences = customPrefs(this)

    operator fun set(prefs: SharedPreferences, key: String, value: Any?) = prefs.set(key, value)

    /**
     * A null value removes the key.
     */
    @JvmName("prefsSet")
    operator fun SharedPreferences.set(key: String, value: Any?) {
        val editor = edit()
        when (value) {
            is String? -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is Long -> editor.putLong(key, value)
            else -> throw IllegalArgumentException("Unsupported preference type for $key")
        }
        editor.apply()
    }

    operator fun <T : Any> get(prefs: SharedPreferences, key: String, defaultValue: T): T? = prefs.get(key, defaultValue)

    /**
     * The default's type picks the getter; a key stored with another type throws ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    @JvmName("prefsGet")
    operator fun <T : Any> SharedPreferences.get(key: String, defaultValue: T): T? = when (defaultValue) {
        is String -> getString(key, defaultValue)
        is Int -> getInt(key, defaultValue)
        is Boolean -> getBoolean(key, defaultValue)
        is Float -> getFloat(key, defaultValue)
        is Long -> getLong(key, defaultValue)
        else -> throw IllegalArgumentException("Unsupported preference type for $key")
    } as T?

    /**
     * A missing key gives an empty list.
     */
    fun getArrayList(prefs: SharedPreferences, key: String): ArrayList<String> =
        prefs.getString(key, null)?.let { Gson().fromJson<ArrayList<String>>(it, object : TypeToken<ArrayList<String>>() {}.type) }
            ?: ArrayList()

    fun saveArrayList(prefs: SharedPreferences, list: ArrayList<String>, key: String) = prefs.set(key, Gson().toJson(list))
}
