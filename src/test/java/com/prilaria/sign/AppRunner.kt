package com.prilaria.sign

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.database.MatrixCursor
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.view.View
import com.prilaria.sign.activity.MainActivity
import org.robolectric.RuntimeEnvironment
import com.prilaria.sign.dbhelper.MyDataBase
import com.prilaria.sign.stubserver.StubServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The phone's media store (Robolectric has none): gallery photos to pick, and the pictures the app saves. */
class PhoneMediaStore : ContentProvider() {
    private val files = mutableMapOf<String, File>()
    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri =
        ContentUris.withAppendedId(uri, files.size + 1L).also {
            files["$it"] = File(context!!.filesDir, "media/${files.size + 1}.png").apply { parentFile!!.mkdirs() }
        }
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME))
            .apply { addRow(arrayOf(files["$uri"]!!.path, files["$uri"]!!.name)) }
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(files["$uri"]!!, ParcelFileDescriptor.parseMode(mode))
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 1
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun getType(uri: Uri) = "image/png"
}

/** A phone decodes the picture; Robolectric's MediaStore gives a blank 100 x 100 one. */
@Implements(MediaStore.Images.Media::class)
class RealMediaBitmap {
    companion object {
        @JvmStatic @Implementation
        fun getBitmap(cr: ContentResolver, uri: Uri): Bitmap = cr.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
    }
}

/**
 * Runs the app under Robolectric as a user on a phone would: against the stand-in server on this
 * machine, from the launcher activity, following each screen the app starts.
 */
object AppRunner {
    val port: Int by lazy {
        StubServer.start(0).also {
            System.setProperty("sign.api.url", "http://127.0.0.1:$it/")
            // As on a phone, Retrofit answers on the main thread: it does so on a VM named Dalvik
            // (OkHttp, which asks the same, keeps its plain-JVM setup)
            okhttp3.internal.platform.Platform.get()
            val vm = System.getProperty("java.vm.name")
            System.setProperty("java.vm.name", "Dalvik")
            com.prilaria.sign.apiHelper.APIManager.getAPIService()
            System.setProperty("java.vm.name", vm)
        }
    }

    val app: App get() = RuntimeEnvironment.getApplication() as App

    /** Starts the launcher activity with the permissions granted and waits out the splash. */
    fun launch(): Activity {
        port
        MyDataBase.destroyInstance()
        // a phone has a device id; Robolectric's starts empty
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "phone-${System.nanoTime()}")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = start(intent)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        return next(splash)!!
    }

    /** A first start: Next on each onboarding page, the last one making the guest account. */
    fun guestStart(): MainActivity {
        val onBoard = launch()
        repeat(3) { onBoard.findViewById<View>(R.id.buttonNext).performClick() }
        waitFor { onBoard.isFinishing }
        return next(onBoard) as MainActivity
    }

    /** Gives the phone its media store. */
    fun mediaStore() {
        Robolectric.setupContentProvider(PhoneMediaStore::class.java, MediaStore.AUTHORITY)
    }

    fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /** Opens the screen [from] started last, as the system would; null if it started none. */
    fun next(from: Activity): Activity? = shadowOf(from).nextStartedActivity?.let { start(it) }

    /** Lets the main looper and the server calls run until [done] holds (10 s at most). */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        check(done()) { "timed out" }
    }

    /** Saves a PNG of [activity]'s screen under target/screenshots and returns the file. */
    fun screenshot(activity: Activity, name: String = activity.javaClass.simpleName): File {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/screenshots/$name.png")
        out.parentFile.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return out
    }
}
