// Stand-in for the app's server, the backend behind com.prilaria.sign.apiHelper.APIServices
// (APIManager reaches it through the "sign.api.url" setting, by default http://127.0.0.1:8080/).
// It keeps real state: accounts (guests by device id, email and Facebook accounts, auth tokens),
// app settings, profile, footer, documents with their share recipients, and signature/initials/stamp
// images. State is in memory; uploaded files go to a folder (property "sign.stub.dir", else a new
// temp folder) and are served back at GET /files/<name>, the URLs given as document_path/image_path.
// Replies follow the app's models: 200 with JSON, 203 for an auth token that is not accepted, and
// other errors as a non-2xx status with a {code, message} body. Nothing is paid for: the
// subscription check answers the free plan.
package com.prilaria.sign.stubserver

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.util.UUID

object StubServer {

    private class User(val id: Int) {
        var name = ""
        var email = ""
        var password = ""
        var fbId = ""
        var deviceId = ""
        var isGuest = 1
        var isFbSignup = 0
        var initials = ""
        var company = ""
        var footerText = ""
        var footerId = 0
        // the app's settings as sent by updateAppSettings; text_format and date_format start at
        // entries of the app's textTypes and dateFormate lists
        val settings = mutableMapOf<String, Any>(
            "is_forward_copy_enabled" to 0, "is_email_copy_enabled" to 0, "copy_email" to "",
            "forward_email" to "", "ink_color" to 0, "text_format" to "Normal", "date_format" to "MM/dd/yyyy",
            "is_passcode_enabled" to 0, "is_touch_id_enabled" to 0, "passcode" to ""
        )
    }

    private class Fail(val status: Int, message: String) : Exception(message)

    private val gson = Gson()
    private val users = mutableListOf<User>()
    private val tokens = mutableMapOf<String, Int>()
    private val documents = mutableListOf<MutableMap<String, Any>>()
    private val recipients = mutableMapOf<Any, MutableList<String>>()
    private val images = mutableListOf<MutableMap<String, Any>>()
    private val nonces = mutableSetOf<String>()
    private var lastId = 0
    /** For tests: the fields of the last request to each endpoint, as the server got them. */
    val received = java.util.concurrent.ConcurrentHashMap<String, Map<String, Any>>()
    /** For tests: the next reply to an endpoint, as its status and a plain-text body (a proxy's error page, or none). */
    val nextReply = java.util.concurrent.ConcurrentHashMap<String, Pair<Int, String>>()
    private var server: HttpServer? = null
    private lateinit var dir: File

    /** Starts on 127.0.0.1:[port] (0 = any free port) and returns the port. */
    fun start(port: Int): Int {
        dir = File(System.getProperty("sign.stub.dir") ?: Files.createTempDirectory("sign-stub").toString())
        dir.mkdirs()
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { handle(it) }
            start()
        }
        return server!!.address.port
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val port = start(args.firstOrNull()?.toInt() ?: Integer.getInteger("sign.stub.port", 8080))
        println("Stand-in server at http://127.0.0.1:$port/ (files in $dir)")
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.trim('/')
        nextReply.remove(path)?.let { (status, text) ->
            val bytes = text.toByteArray()
            ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
            return
        }
        var status = 200
        val out = try {
            if (ex.requestMethod == "GET" && path.startsWith("files/")) {
                File(dir, File(path).name).takeIf { it.isFile }?.readBytes() ?: throw Fail(404, "File not found.")
            } else {
                ex.responseHeaders.add("Content-Type", "application/json")
                val reply = route(path, params(ex).also { received[path] = it }, "http://" + ex.requestHeaders.getFirst("Host") + "/files/")
                gson.toJson(mapOf("code" to 200) + reply).toByteArray()
            }
        } catch (e: Exception) {
            status = (e as? Fail)?.status ?: 500
            gson.toJson(mapOf("code" to status, "message" to e.message)).toByteArray()
        }
        ex.sendResponseHeaders(status, out.size.toLong())
        ex.responseBody.use { it.write(out) }
    }

    /** Form fields as Strings, or multipart parts: text as String, a file as Pair(file name, bytes). */
    private fun params(ex: HttpExchange): Map<String, Any> {
        val body = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        if (!type.startsWith("multipart/")) {
            return String(body).split('&').filter { '=' in it }
                .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        }
        // ISO-8859-1 maps bytes to chars one to one, so file bytes survive the split
        return String(body, Charsets.ISO_8859_1).split("--" + type.substringAfter("boundary=")).drop(1).dropLast(1)
            .associate { part ->
                val head = part.substringBefore("\r\n\r\n")
                val data = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
                val name = Regex(" name=\"([^\"]*)\"").find(head)!!.groupValues[1]
                val file = Regex("filename=\"([^\"]*)\"").find(head)
                name to when {
                    file != null -> Pair(file.groupValues[1], data)
                    // Int and String parts go through the Gson converter: 5, "1.3"
                    "application/json" in head -> gson.fromJson(String(data), String::class.java)
                    else -> String(data)
                }
            }
    }

    private fun Map<String, Any>.str(key: String) = this[key] as? String ?: throw Fail(400, "Missing $key.")

    private fun Map<String, Any>.int(key: String) = str(key).toInt()

    /** The user named by pk_user_id, when auth_token is one of that user's open sessions. */
    private fun Map<String, Any>.user(): User {
        val id = tokens[str("auth_token")]
        return users.find { it.id == id && id == int("pk_user_id") } ?: throw Fail(203, "Authentication Failed.")
    }

    private fun byEmail(email: String) = users.find { email.isNotEmpty() && it.email.equals(email, true) }

    private fun guest(id: Int) = users.find { it.id == id && it.isGuest == 1 }

    private fun newUser() = User(++lastId).also { users += it }

    private fun session(u: User, message: String): Map<String, Any> {
        val token = UUID.randomUUID().toString()
        tokens[token] = u.id
        return mapOf(
            "message" to message, "data_dict" to u.settings + mapOf(
                "pk_user_id" to u.id, "auth_token" to token, "name" to u.name, "email" to u.email,
                "is_fb_user" to u.fbId.isNotEmpty(), "is_fb_signup" to u.isFbSignup, "is_guest" to u.isGuest
            )
        )
    }

    private fun save(p: Map<String, Any>, files: String): String {
        val (fileName, bytes) = p["file"] as? Pair<*, *> ?: throw Fail(400, "Missing file.")
        val name = "${++lastId}." + (fileName as String).substringAfterLast('.', "bin")
        File(dir, name).writeBytes(bytes as ByteArray)
        return files + name
    }

    private fun fileOf(url: Any?) = File(dir, url.toString().substringAfterLast('/'))

    private fun ownDocument(userId: Int, id: Int) =
        documents.find { it["pk_document_id"] == id && it["pk_user_id"] == userId } ?: throw Fail(404, "Document not found.")

    /** A document as the user with [email] sees it. */
    private fun view(doc: Map<String, Any>, email: String): Map<String, Any> {
        val shared = recipients[doc["pk_document_id"]].orEmpty()
        return doc + mapOf("is_waiting_for_me" to (if (email in shared) 1 else 0), "is_waiting_for_others" to (if (shared.isEmpty()) 0 else 1))
    }

    private fun deleteDocument(userId: Int, id: Int): Map<String, Any> {
        val doc = ownDocument(userId, id)
        documents.remove(doc)
        recipients.remove(id)
        fileOf(doc["document_path"]).delete()
        return mapOf("message" to "Document deleted.")
    }

    private fun route(path: String, p: Map<String, Any>, files: String): Map<String, Any> = when (path) {
        "guest_signup" -> session(users.find { it.deviceId == p.str("device_id") && it.isGuest == 1 }
            ?: newUser().apply { deviceId = p.str("device_id"); isGuest = p.int("is_guest") }, "Signed in as guest.")
        "sign_up" -> {
            if (byEmail(p.str("email")) != null) throw Fail(409, "This email is already registered.")
            // the guest's account, with its documents and images, becomes the new account
            val u = guest(p.int("pk_user_id")) ?: newUser()
            u.name = p.str("name"); u.email = p.str("email"); u.password = p.str("password"); u.isGuest = p.int("is_guest")
            session(u, "Account created.")
        }
        "login" -> {
            val u = byEmail(p.str("email"))
            if (u == null || u.password.isEmpty() || u.password != p.str("password")) throw Fail(401, "Username or Password is incorrect")
            session(u, "Logged in.")
        }
        "login_with_fb" -> {
            val u = users.find { it.fbId.isNotEmpty() && it.fbId == p.str("facebook_id") } ?: byEmail(p.str("email"))
                ?: (guest(p.int("pk_user_id")) ?: newUser()).apply {
                    name = p.str("name"); email = p.str("email"); isFbSignup = 1; isGuest = p.int("is_guest")
                }
            u.fbId = p.str("facebook_id")
            session(u, "Logged in with Facebook.")
        }
        "forgot_password" -> {
            val u = byEmail(p.str("email")) ?: throw Fail(404, "No account uses this email.")
            mapOf("message" to "Password reset instructions were sent to ${u.email}.")
        }
        "change_password" -> {
            val u = p.user()
            if (u.email != p.str("email") || u.password != p.str("old_password")) throw Fail(400, "Old password is incorrect.")
            u.password = p.str("new_password")
            mapOf("message" to "Password changed.")
        }
        "logout" -> {
            p.user()
            tokens.remove(p.str("auth_token"))
            mapOf("message" to "Logged out.")
        }
        "update_app_settings" -> {
            val u = p.user()
            for (key in u.settings.keys) u.settings[key] = if (u.settings[key] is Int) p.int(key) else p.str(key)
            mapOf("message" to "Settings saved.")
        }
        "update_profile" -> {
            val u = p.user()
            if (byEmail(p.str("email")).let { it != null && it !== u }) throw Fail(409, "This email is already registered.")
            u.name = p.str("name"); u.email = p.str("email"); u.initials = p.str("initials"); u.company = p.str("company")
            mapOf(
                "message" to "Profile updated.", "data_dict" to mapOf(
                    "company" to u.company, "email" to u.email, "initials" to u.initials,
                    "is_fb_user" to u.fbId.isNotEmpty(), "name" to u.name, "pk_user_id" to u.id
                )
            )
        }
        "set_user_footer" -> {
            val u = p.user()
            u.footerText = p.str("footer_text")
            if (u.footerId == 0) u.footerId = ++lastId
            mapOf("message" to "Footer saved.")
        }
        "get_user_footer" -> {
            val u = p.user()
            mapOf("message" to "", "data_dict" to mapOf("footer_text" to u.footerText, "pk_footer_id" to u.footerId, "pk_user_id" to u.id))
        }
        "verify_user_subscription" -> {
            val u = users.find { it.id == p.int("pk_user_id") } ?: throw Fail(404, "User not found.")
            val count = documents.count { it["pk_user_id"] == u.id }
            mapOf("message" to "", "data_dict" to mapOf("is_expired" to false, "plan" to "free", "signed_documents" to count))
        }
        "upload_documents" -> {
            val u = p.user()
            if (!nonces.add(p.str("nonce"))) throw Fail(400, "This request was already sent.")
            val id = p.int("pk_document_id")
            val doc = if (id == 0) mutableMapOf<String, Any>("pk_document_id" to ++lastId, "pk_user_id" to u.id, "is_locked" to 0)
                .also { documents += it } else ownDocument(u.id, id).also { fileOf(it["document_path"]).delete() }
            doc += mapOf(
                "created_by" to u.name, "name" to p.str("name"), "document_date" to p.str("document_date"),
                "document_signature_type" to p.int("document_sign_type"), "document_type" to p.str("document_type"),
                "pages" to p.int("pages"), "size" to p.str("size"), "last_updated_at" to System.currentTimeMillis(),
                "document_path" to save(p, files)
            )
            mapOf("message" to "Document uploaded.", "data_dict" to view(doc, p.str("email")))
        }
        "get_documents" -> {
            val u = p.user()
            val email = p.str("email")
            // the user's own documents and those shared with the user's email
            val list = documents.filter { it["pk_user_id"] == u.id || recipients[it["pk_document_id"]].orEmpty().contains(email) }
            mapOf("message" to "", "data" to list.map { view(it, email) })
        }
        "delete_document" -> deleteDocument(p.user().id, p.int("pk_document_id"))
        "delete_documents" -> deleteDocument(p.int("pk_user_id"), p.int("pk_document_id"))
        "edit_document" -> {
            val doc = documents.find { it["pk_document_id"] == p.int("pk_document_id") } ?: throw Fail(404, "Document not found.")
            doc += mapOf(
                "name" to p.str("name"), "document_signature_type" to p.int("document_signature_type"),
                "is_locked" to p.int("is_locked"), "last_updated_at" to System.currentTimeMillis()
            )
            mapOf("message" to "Document updated.")
        }
        "share_documents_via_email" -> {
            val id = ownDocument(p.int("pk_user_id"), p.int("pk_document_id"))["pk_document_id"]!!
            val shared = recipients.getOrPut(id) { mutableListOf() }
            p.str("emails").split(",").map { it.trim() }.filter { it.isNotEmpty() && it !in shared }.forEach { shared += it }
            mapOf("message" to "", "data" to shared.map {
                mapOf("email" to it, "is_sign_completed" to 0, "pk_user_id" to (byEmail(it)?.id ?: 0))
            })
        }
        "upload_images" -> {
            val u = p.user()
            val image = mutableMapOf<String, Any>(
                "pk_upload_id" to ++lastId, "pk_user_id" to u.id, "upload_type" to p.str("upload_type"),
                "is_general" to 0, "image_path" to save(p, files)
            )
            images += image
            mapOf("message" to "Image uploaded.", "data_dict" to image)
        }
        "get_images" -> {
            val u = p.user()
            mapOf("message" to "", "data" to images.filter { it["pk_user_id"] == u.id && it["upload_type"] == p.str("upload_type") })
        }
        "delete_images" -> {
            val u = p.user()
            val ids = p.str("pk_upload_ids").split(",").map { it.trim().toInt() }
            images.filter { it["pk_user_id"] == u.id && it["upload_type"] == p.str("upload_type") && it["pk_upload_id"] in ids }
                .forEach { images.remove(it); fileOf(it["image_path"]).delete() }
            mapOf("message" to "Images deleted.")
        }
        else -> throw Fail(404, "Unknown endpoint $path.")
    }
}
