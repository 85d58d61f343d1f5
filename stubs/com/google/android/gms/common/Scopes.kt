// Stand-in for play-services-basement's Scopes: the OAuth scope names the code asks for.
package com.google.android.gms.common

object Scopes {
    const val DRIVE_FULL = "https://www.googleapis.com/auth/drive"
    const val DRIVE_FILE = "https://www.googleapis.com/auth/drive.file"
}
