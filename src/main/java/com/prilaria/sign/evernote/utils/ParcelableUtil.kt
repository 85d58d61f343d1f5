package com.prilaria.sign.evernote.utils

import android.os.Bundle
import android.os.Parcelable

object ParcelableUtil {

    /**
     * Stores list under key so that getParcelableArrayList(key) reads it back; a null list stores null.
     */
    fun putParcelableList(bundle: Bundle, list: List<Parcelable>?, key: String) {
        bundle.putParcelableArrayList(key, list?.let { ArrayList(it) })
    }
}
