/*
 * Pairs a file's name and id; both default to empty strings, not null.
 */
package com.prilaria.sign.models

class DriveFileModel(var driveFileName: String? = "", var driveFileId: String? = "")
