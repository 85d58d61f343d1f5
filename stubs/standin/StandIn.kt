// Shared parts of the SDK stand-ins (not an SDK): the folder on this machine that backs each cloud
// service, the sign-in screen that the sign-in stand-ins open, and a folder browser for the pickers.
// UI is built in code.
package standin

import android.app.Activity
import android.app.ActivityThread
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.AttributeSet
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.net.URLConnection
import java.util.UUID

object Cloud {
    val app: Context get() = ActivityThread.currentApplication()

    /** The account folder of [service]: <stubs.cloud.dir>/<service>, by default under java.io.tmpdir. */
    fun dir(service: String) = File(System.getProperty("stubs.cloud.dir")
        ?: File(System.getProperty("java.io.tmpdir"), "stubs-cloud").path, service).apply { mkdirs() }

    /** Copies [from] (closed afterwards) to [to], telling [progress] the bytes copied so far after each block. */
    fun copy(from: InputStream, to: OutputStream, progress: (Long) -> Unit = {}) = from.use {
        val buffer = ByteArray(8192)
        var total = 0L
        while (true) {
            val n = from.read(buffer)
            if (n < 0) break
            to.write(buffer, 0, n)
            total += n
            progress(total)
        }
    }

    fun mimeType(file: File): String? = URLConnection.guessContentTypeFromName(file.name)
}

/**
 * Sign-in to the service named by extra [SERVICE]: the user types an account and taps Allow, which
 * keeps that account with a new random token and answers RESULT_OK (the request's extras plus
 * [ACCOUNT] and [TOKEN]), or taps Cancel (or Back), which answers RESULT_CANCELED.
 */
open class SignInActivity : Activity() {
    protected open val service: String get() = intent.getStringExtra(SERVICE)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val account = EditText(this).apply { hint = "account (e-mail)" }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = "Sign in to $service" })
            addView(account)
            addView(Button(context).apply { text = "Allow"; setOnClickListener { allow(account.text.toString()) } })
            addView(Button(context).apply { text = "Cancel"; setOnClickListener { finish() } })
        })
    }

    private fun allow(account: String) {
        val token = UUID.randomUUID().toString()
        prefs().edit().putString(service, account).putString("$service.token", token).apply()
        setResult(RESULT_OK, Intent().putExtras(intent).putExtra(ACCOUNT, account).putExtra(TOKEN, token))
        finish()
    }

    companion object {
        const val SERVICE = "service"
        const val ACCOUNT = "account"
        const val TOKEN = "token"
        fun prefs() = Cloud.app.getSharedPreferences("standin_signin", Context.MODE_PRIVATE)!!
        fun intent(context: Context, service: String) = Intent(context, SignInActivity::class.java).putExtra(SERVICE, service)
        fun account(service: String) = prefs().getString(service, null)
        fun token(service: String) = prefs().getString("$service.token", null)
        fun signOut(service: String) = prefs().edit().remove(service).remove("$service.token").apply()
    }
}

/** Lists a folder (".." first, below [root]); tapping a folder opens it, tapping a file calls [onFile]. */
open class FolderListView(context: Context, attrs: AttributeSet? = null) : ListView(context, attrs) {
    lateinit var root: File
    lateinit var folder: File
    /** MIME types of the files shown; null shows all. */
    var types: List<String>? = null

    fun open(dir: File) {
        folder = dir
        val up = if (dir == root) emptyList() else listOf(dir.parentFile!!)
        val files = up + dir.listFiles()!!.filter { it.isDirectory || types?.contains(Cloud.mimeType(it)) ?: true }.sortedBy { it.name }
        adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1,
            files.mapIndexed { i, f -> if (i < up.size) ".." else if (f.isDirectory) f.name + "/" else f.name })
        setOnItemClickListener { _, _, i, _ -> if (files[i].isDirectory) open(files[i]) else onFile(files[i]) }
    }

    open fun onFile(file: File) {}
}

/** Picks a file under the folder in extra [DIR] (of the MIME types in extra [TYPES], if given); answers [result]. */
open class PickFileActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra(Intent.EXTRA_TITLE) ?: title
        val list = object : FolderListView(this) {
            override fun onFile(file: File) {
                setResult(RESULT_OK, result(file))
                finish()
            }
        }
        list.root = File(intent.getStringExtra(DIR)!!)
        list.types = intent.getStringArrayListExtra(TYPES)
        list.open(list.root)
        setContentView(list)
    }

    /** The answer for the picked [file]: its path in extra [PATH]. */
    protected open fun result(file: File) = Intent().putExtra(PATH, file.path)

    companion object {
        const val DIR = "dir"
        const val PATH = "path"
        const val TYPES = "types"
    }
}
