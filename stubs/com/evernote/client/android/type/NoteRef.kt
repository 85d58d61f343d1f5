// Stand-in for the Evernote SDK's note reference: a note of this machine's Evernote folder.
package com.evernote.client.android.type

import android.os.Parcel
import android.os.Parcelable

class NoteRef(private val guid: String, val title: String) : Parcelable {
    fun getGuid() = guid

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(guid)
        dest.writeString(title)
    }

    companion object CREATOR : Parcelable.Creator<NoteRef> {
        override fun createFromParcel(source: Parcel) = NoteRef(source.readString()!!, source.readString()!!)
        override fun newArray(size: Int) = arrayOfNulls<NoteRef>(size)
    }
}
