/*
 * Exercises the Room database through its three DAOs on a fresh singleton per test. Writes run on
 * a worker thread, and reads come back as LiveData that await drains by idling the main looper.
 * The assertions pin down the conflict rule of each insert method, which rows each type query
 * returns, and what the delete methods report.
 */
package com.prilaria.sign.dbhelper

import android.database.sqlite.SQLiteConstraintException
import android.os.Looper
import androidx.lifecycle.LiveData
import com.prilaria.sign.models.getDocumentModel.GetDocumentData
import com.prilaria.sign.models.uploadImagesModel.UploadImageData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class MyDataBaseTest {
    private lateinit var db: MyDataBase

    @Before
    fun open() {
        // destroyInstance comes first so getInstance does not hand back an instance kept from an
        // earlier test.
        MyDataBase.destroyInstance()
        db = MyDataBase.getInstance(RuntimeEnvironment.getApplication())
    }

    /** Room refuses queries on the main thread, as the app's repositories do: run them on a worker. */
    private fun <T> worker(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    /**
     * Observes forever and polls up to 200 times, idling the main looper and sleeping 10 ms each
     * time, so it waits about two seconds at most. The seen flag, not the value, marks an
     * emission, because a LiveData for a deleted row emits null.
     */
    private fun <T> LiveData<T>.await(): T? {
        var value: T? = null
        var seen = false
        observeForever { value = it; seen = true }
        repeat(200) { if (!seen) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } }
        assertTrue("LiveData emitted", seen)
        return value
    }

    /**
     * The id becomes pkUploadId, and the type string is passed both as text and as a number. The
     * default path lets later asserts tell a first write from a replaced or ignored one.
     */
    private fun image(id: Int, type: String, path: String = "http://x/$id.png") =
        UploadImageData(path, 0, id, type, false, "/local/$id.png", type.toInt(), 0)

    private fun document(id: Int, name: String, date: String = "1700000000") =
        GetDocumentData("me", date, "http://x/$id.pdf", 1, "1", 0, 0, 0, 5L, name, 2, id, 7, "120", null, null)

    @Test
    fun imagesInsertReplaceUpdateDeleteAndListByType() {
        val dao = db.uploadImages()
        worker {
            dao.insert(listOf(image(1, "1"), image(2, "2"), image(3, "3")))
            // A second plain insert of id 1 is dropped rather than failing, since getAllSign still
            // reports the first path.
            dao.insert(image(1, "1", "ignored"))
            dao.insertReplace(image(2, "2", "replaced"))
            dao.updateImages(image(3, "3").apply { isSync = true })
        }
        assertEquals(listOf(1), dao.getAllSign().await()!!.map { it.pkUploadId })
        assertEquals("http://x/1.png", dao.getAllSign().await()!![0].imagePath)
        assertEquals("replaced", dao.getAllInitials().await()!![0].imagePath)
        assertTrue(dao.getAllStamp().await()!![0].isSync)
        worker { dao.deleteImages(image(1, "1")) }
        // Of the two ids only 3 exists, so deleteData reports 1 row removed.
        assertEquals(1, worker { dao.deleteData(listOf(3, 99)) })
        assertEquals(listOf(2), dao.getAllImages().await()!!.map { it.pkUploadId })
    }

    @Test
    fun documentsInsertAbortReplaceUpdateQueryAndDelete() {
        val dao = db.getDocumentDao()
        worker { dao.insert(listOf(document(1, "a", "1600000000"), document(2, "b"))) }
        val duplicate = runCatching { worker { dao.insert(document(1, "dup")) } }.exceptionOrNull()
        // Future.get wraps the failure in an ExecutionException, so the constraint error is its
        // cause. On this DAO a plain insert of a taken id aborts, unlike on the image DAO.
        assertTrue(duplicate?.cause is SQLiteConstraintException)
        worker {
            dao.insertOrReplace(document(2, "b2"))
            dao.update(dao.getDocumentFromId(1)!!.apply { isLocked = 1; path = "/files/a.pdf" })
        }
        val first = worker { dao.getDocumentFromId(1)!! }
        assertEquals(1, first.isLocked)
        assertEquals("/files/a.pdf", first.path)
        // The pattern "%%" lets both rows through.
        assertEquals(listOf("a", "b2"), dao.getAllDocument("%%").await()!!.map { it.name })
        assertEquals(listOf(2, 1), dao.allDocument!!.await()!!.map { it.pkDocumentId })
        assertEquals(listOf("a", "b2"), worker { dao.allDoumentNamesList })
        worker { dao.deleteDocument(1) }
        // After the delete the LiveData still emits, and what it emits is null.
        assertNull(dao.getDocument(1)!!.await())
        assertEquals(listOf("b2"), dao.allDoumentNames!!.await())
    }

    @Test
    fun commoneDaoWipesBothTables() {
        worker {
            db.uploadImages().insert(image(1, "1"))
            db.getDocumentDao().insert(document(1, "a"))
            db.commoneDao().deleteUploadImageDao()
            db.commoneDao().deleteGetDocument()
        }
        assertEquals(0, db.uploadImages().getAllImages().await()!!.size)
        assertEquals(emptyList<String>(), worker { db.getDocumentDao().allDoumentNamesList })
    }
}
