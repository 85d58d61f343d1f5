/*
 * Asks Drive for files whose MIME type is PDF and returns one page of results.
 */
package com.prilaria.sign.fragments.mainPages

import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.FileList

suspend fun listPdfFiles(service: Drive): FileList {
    return service.files().list().setQ("mimeType='application/pdf'")
        .execute()
}
