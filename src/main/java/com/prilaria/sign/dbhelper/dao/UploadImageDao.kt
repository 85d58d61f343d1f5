/*
 * Stores and queries the saved upload images. Reads are split by signatureType code into three
 * LiveData streams that Room refreshes whenever the table changes.
 */
package com.prilaria.sign.dbhelper.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.prilaria.sign.models.uploadImagesModel.UploadImageData

@Dao
interface UploadImageDao {

    /**
     * ABORT throws on a key clash, while insertReplace deletes the clashing row and inserts the
     * new one.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun insert(uploadImageData: UploadImageData?)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertReplace(uploadImageData: UploadImageData?)

    @Update(onConflict = OnConflictStrategy.IGNORE)
    fun updateImages(uploadImageData: UploadImageData?)

    /**
     * Room matches the rows to delete by primary key only.
     */
    @Delete
    fun deleteImages(uploadImageData: UploadImageData?)

    @Delete
    fun deleteImages(uploadImageDatas: List<UploadImageData?>?)

    @Query("select * from uploadImageData ORDER BY id ASC")
    fun getAllImages(): LiveData<List<UploadImageData>>

    /**
     * Called with no arguments, it returns the rows whose signatureType matches '1', lowest id
     * first. getAllInitials and getAllStamp default to '2' and '3' in the same way.
     */
    @Query("SELECT * FROM uploadImageData WHERE signatureType LIKE :signatureCode ORDER BY id ASC")
    fun getAllSign(
        signature: String? = "SIGNATURE", signatureCode: String? = "1"
    ): LiveData<List<UploadImageData>>

    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun insert(uploadImageDatas: List<UploadImageData?>?)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertReplace(uploadImageDatas: List<UploadImageData?>?)

    @Query("select * from uploadImageData Where signatureType LIKE :signatureCode ORDER BY id ASC")
    fun getAllInitials(
        signature: String? = "Initials", signatureCode: String? = "2"
    ): LiveData<List<UploadImageData>>

    @Query("select * from uploadImageData Where signatureType LIKE :signatureCode ORDER BY id ASC")
    fun getAllStamp(
        signature: String? = "Stamp", signatureCode: String? = "3"
    ): LiveData<List<UploadImageData>>

    /**
     * Returns the number of rows removed, for example 2 for ids [1, 2, 9] when only 1 and 2 are
     * stored.
     */
    @Query("DELETE FROM uploadImageData WHERE id IN(:idList)")
    fun deleteData(idList: List<Int>): Int
}
