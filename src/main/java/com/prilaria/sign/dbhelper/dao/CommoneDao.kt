/*
 * Empties either the whole document table or the whole upload-image table, one table per call.
 */
package com.prilaria.sign.dbhelper.dao

import androidx.room.Dao
import androidx.room.Query

@Dao
interface CommoneDao {

    @Query("DELETE FROM getDocumentData")
    fun deleteGetDocument()

    @Query("DELETE FROM uploadImageData")
    fun deleteUploadImageDao()

}
