/*
 * Provides one process-wide Room database holding the upload-image and document tables, and hands
 * out the DAOs that read, write and clear them. Callers reach it through getInstance, which builds
 * it on first use from the application context rather than an Activity.
 */
package com.prilaria.sign.dbhelper

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.prilaria.sign.dbhelper.dao.CommoneDao
import com.prilaria.sign.dbhelper.dao.GetDocumentDao
import com.prilaria.sign.dbhelper.dao.UploadImageDao
import com.prilaria.sign.models.getDocumentModel.GetDocumentData
import com.prilaria.sign.models.uploadImagesModel.UploadImageData

@Database(
    entities = [
        UploadImageData::class,
        GetDocumentData::class
    ], version = 1,
    exportSchema = false
)
abstract class MyDataBase : RoomDatabase() {


    abstract fun uploadImages(): UploadImageDao

    abstract fun getDocumentDao(): GetDocumentDao

    abstract fun commoneDao(): CommoneDao


    companion object {


        @Volatile
        private var instance: MyDataBase? = null

        /**
         * Double-checked locking: the unlocked null test skips the lock once the database is
         * built. The ?: inside the lock stops a thread that waited on the lock from building a
         * second copy.
         */
        fun getInstance(context: Context): MyDataBase {
            if (instance == null) {
                synchronized(MyDataBase::class) {
                    // If the schema version changes and no migration is given, Room drops and
                    // recreates the tables, so stored rows are lost.
                    instance = instance ?: Room.databaseBuilder(
                        context.applicationContext,
                        MyDataBase::class.java, "app_database"
                    )
                        .fallbackToDestructiveMigration()
                        .addCallback(roomCallback)
                        .build()
                }
            }
            return instance!!
        }

        fun destroyInstance() {
            instance = null
        }

        private val roomCallback = object : Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
            }

        }
    }
}
