package com.prilaria.sign.fragments.mainPages

import android.net.Uri

object PickedImageUriText : (Uri) -> CharSequence {

    override fun invoke(uri: Uri): CharSequence {
        return uri.toString()
    }
}
