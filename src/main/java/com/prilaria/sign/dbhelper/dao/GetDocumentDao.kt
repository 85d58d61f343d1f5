/*
 * Reads and writes the document table with inserts that fail on key clashes, inserts that
 * overwrite, updates, Id lookups and deletes. LiveData queries rerun and emit again whenever Room
 * sees the table change. The plain-returning queries block, and Room refuses them on the main
 * thread by default.
 */
package com.prilaria.sign.dbhelper.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.prilaria.sign.models.getDocumentModel.GetDocumentData

@Dao
interface GetDocumentDao {

    /**
     * ABORT: inserting a row whose key already exists throws and rolls back the whole call, so the
     * list form keeps none of its rows.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun insert(mGetDocumentData: GetDocumentData)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun insert(mGetDocumentDatas: List<GetDocumentData?>)

    @Update(onConflict = OnConflictStrategy.IGNORE)
    fun update(mGetDocumentData: GetDocumentData?)

    @Update
    fun update(mGetDocumentDatas: List<GetDocumentData?>?)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrReplace(mGetDocumentData: GetDocumentData?)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrReplace(mGetDocumentDatas: List<GetDocumentData?>?)

    /**
     * Without % or _ in search, LIKE works as a case-insensitive equality test on Id.
     */
    @Query("select * from getDocumentData where Id LIKE :search")
    fun getAllDocument(search: String?): LiveData<List<GetDocumentData>>

    @get:Query("select * from getDocumentData where MediaSerialNo='0' ORDER BY createdDate DESC")
    val allDocument: LiveData<List<GetDocumentData>?>?

    @get:Query("select name from getDocumentData where MediaSerialNo='0'")
    val allDoumentNames: LiveData<List<String?>?>?

    @get:Query("select name from getDocumentData")
    val allDoumentNamesList: List<String?>?

    @Query("select * from getDocumentData where Id LIKE :id")
    fun getDocument(id: Int): LiveData<GetDocumentData?>?

    @Query("select * from getDocumentData where Id LIKE :id")
    fun getDocumentFromId(id: Int): GetDocumentData?

    @Query("delete from getDocumentData where Id LIKE :id")
    fun deleteDocument(id: Int)
}
