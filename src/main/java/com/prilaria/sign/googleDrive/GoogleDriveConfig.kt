/*
 * Options for the Drive file picker: its screen title, and MIME types that replace the default
 * list.
 */
package com.prilaria.sign.googleDrive

data class GoogleDriveConfig(val activityTitle: String? = null, val mimeTypes: List<String>? = null)
