package com.prilaria.sign.apiHelper

import com.google.gson.Gson
import com.prilaria.sign.models.UpdateModel
import com.prilaria.sign.models.loginModels.DataDict
import com.prilaria.sign.stubserver.StubServer
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import retrofit2.Response

/** Every server job through APIManager.getAPIService(), as the app calls it, against the stand-in server. */
class APIServiceTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Port 0 lets the server pick a free port, which start returns.
            System.setProperty("sign.api.url", "http://127.0.0.1:${StubServer.start(0)}/")
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = StubServer.stop()
    }

    private val api get() = APIManager.getAPIService()

    /**
     * While a device's user stays a guest, the same device id returns the same user.
     */
    private fun guest(device: String): DataDict = api.guestSignup(device, fcmToken = "fcm").execute().body()!!.dataDict

    /**
     * Only valid for a failed response, whose error body can be read once.
     */
    private fun message(response: Response<*>) = Gson().fromJson(response.errorBody()!!.string(), UpdateModel::class.java).message

    private fun text(value: String) = RequestBody.create(MediaType.parse("text/plain"), value)

    private fun file(name: String, bytes: ByteArray) =
        MultipartBody.Part.createFormData("file", name, RequestBody.create(MediaType.parse("application/pdf"), bytes))

    /**
     * A plain client, since stored files are fetched by the returned path rather than through the
     * service.
     */
    private fun download(url: String) = OkHttpClient().newCall(Request.Builder().url(url).build()).execute()

    @Test
    fun guestSignUpLoginPasswordAndLogout() {
        val g = guest("device-a")
        assertEquals(1, g.isGuest)
        assertEquals(g.pkUserId, guest("device-a").pkUserId)
        // Signing up with the guest's id turns that same user into an account, after which the
        // device gets a new guest.
        val account = api.signUp("Ann", "ann@mail.example", "secret1", g.pkUserId, fcmToken = "fcm").execute().body()!!.dataDict
        assertEquals(g.pkUserId, account.pkUserId)
        assertEquals(0, account.isGuest)
        assertNotEquals(g.pkUserId, guest("device-a").pkUserId)
        // Email matching ignores case, so the upper-case address counts as taken.
        val taken = api.signUp("Ann", "ANN@mail.example", "x", 0, fcmToken = "fcm").execute()
        assertEquals(409, taken.code())
        assertEquals("This email is already registered.", message(taken))

        val wrong = api.login("ann@mail.example", "bad", "fcm").execute()
        assertEquals(401, wrong.code())
        assertEquals("Username or Password is incorrect", message(wrong))
        val badOld = api.changePassword(account.authToken, account.pkUserId, "ann@mail.example", "bad", "secret2").execute()
        assertEquals(400, badOld.code())
        assertEquals(200, api.changePassword(account.authToken, account.pkUserId, "ann@mail.example", "secret1", "secret2").execute().code())
        val login = api.login("ann@mail.example", "secret2", "fcm").execute().body()!!.dataDict
        assertEquals(account.pkUserId, login.pkUserId)

        assertEquals(200, api.forgotPassword("ann@mail.example").execute().code())
        val unknown = api.forgotPassword("nobody@mail.example").execute()
        assertEquals(404, unknown.code())
        assertEquals("No account uses this email.", message(unknown))

        assertEquals(200, api.logout(login.authToken, login.pkUserId).execute().code())
        // 203 is the answer both for a repeated logout and for a user id other than the token's,
        // while the sign-up token still reads its own footer.
        assertEquals(203, api.logout(login.authToken, login.pkUserId).execute().code())
        assertEquals(203, api.getUserFooter(account.authToken, account.pkUserId + 1).execute().code())
        assertEquals(200, api.getUserFooter(account.authToken, account.pkUserId).execute().code())
    }

    @Test
    fun facebookLogin() {
        val g = guest("device-b")
        // As with sign-up, the guest's id is converted; the later call with no email and id 0
        // finds the user by the fb id alone.
        val fb = api.loginWithFb("bo@mail.example", "fb-1", "Bo", g.pkUserId, fcmToken = "fcm").execute().body()!!.dataDict
        assertEquals(g.pkUserId, fb.pkUserId)
        assertTrue(fb.isFbUser)
        assertEquals(1, fb.isFbSignup)
        assertEquals(fb.pkUserId, api.loginWithFb("", "fb-1", "Bo", 0, fcmToken = "fcm").execute().body()!!.dataDict.pkUserId)
    }

    @Test
    fun settingsProfileFooterAndSubscription() {
        val u = guest("device-c")
        assertEquals(200, api.updateAppSettings(u.authToken, u.pkUserId, 1, 0, "c@mail.example", "", 2, "Bold", "dd/MM/yyyy", 1, 0, "1234").execute().code())
        // Read back through a fresh guest call for the same device, the positional settings show
        // as forward copy 1, email copy 0, ink colour 2 and passcode enabled 1, stored on the
        // user.
        val again = guest("device-c")
        assertEquals(listOf(1, 0, 2, 1), listOf(again.isForwardCopyEnabled, again.isEmailCopyEnabled, again.inkColor, again.isPasscodeEnabled))
        assertEquals(listOf("c@mail.example", "Bold", "dd/MM/yyyy", "1234"), listOf(again.copyEmail, again.textFormat, again.dateFormat, again.passcode))

        val profile = api.updateProfile(u.authToken, u.pkUserId, "Cy", "cy@mail.example", "CY", "Acme").execute().body()!!.dataDict
        assertEquals(listOf("Cy", "cy@mail.example", "CY", "Acme"), listOf(profile.name, profile.email, profile.initials, profile.company))

        assertEquals(200, api.setUserFooter(u.authToken, u.pkUserId, "Signed with Sign").execute().code())
        assertEquals("Signed with Sign", api.getUserFooter(u.authToken, u.pkUserId).execute().body()!!.dataDict.footerText)

        // A new guest is on the free plan and not expired.
        val subscription = api.verifyUserSubscription(u.pkUserId).execute().body()!!.dataDict
        assertFalse(subscription.isExpired)
        assertEquals("free", subscription.plan)
    }

    @Test
    fun documents() {
        val u = guest("device-d")
        // Compared byte for byte after download, so any change to the content in transit fails the
        // test.
        val pdf = "%PDF-1.4\r\n".toByteArray() + byteArrayOf(0, -1, -30, 13, 10)
        // Id 0 creates a document; an existing id replaces that document's file under a new path,
        // and the old path then answers 404.
        fun upload(id: Int) = api.uploadDocuments(
            u.authToken, u.pkUserId, text("Lease"), 1, text("1700000000"), 3, id, text(SecurityUtils.nonce), "1.3",
            text(SecurityUtils.timestamp), text("d@mail.example"), 1, file("lease.pdf", pdf)
        ).execute().body()!!.dataDict
        val first = upload(0)
        // Size and date come back as the strings sent.
        assertEquals(listOf("Lease", "1.3", "1700000000"), listOf(first.name, first.size, first.documentDate))
        assertArrayEquals(pdf, download(first.documentPath).body()!!.bytes())
        val doc = upload(first.pkDocumentId)
        assertEquals(first.pkDocumentId, doc.pkDocumentId)
        assertEquals(404, download(first.documentPath).code())

        assertEquals(200, api.editDocument(doc.pkDocumentId, "Lease 2", 2, 1).execute().code())
        // The comma-separated list is split and trimmed; a later empty list adds nobody and still
        // returns the two shares already recorded.
        val shared = api.shareDocumentsViaEmail(u.pkUserId, doc.pkDocumentId, "a@mail.example, b@mail.example").execute().body()!!
        assertEquals(listOf("a@mail.example", "b@mail.example"), shared.shareViaEmailData.map { it.email })
        assertEquals(2, api.shareDocumentsViaEmail(u.pkUserId, doc.pkDocumentId, "").execute().body()!!.shareViaEmailData.size)
        val listed = api.getDocuments(u.authToken, u.pkUserId, "d@mail.example").execute().body()!!.data.single()
        assertEquals(listOf("Lease 2", "2", "1", "1"), listOf(listed.name, "${listed.documentSignatureType}", "${listed.isLocked}", "${listed.isWaitingForOthers}"))
        // An address the document was shared with, once signed up, sees it as waiting for that
        // user.
        val a = api.signUp("A", "a@mail.example", "pw", guest("device-e").pkUserId, fcmToken = "").execute().body()!!.dataDict
        assertEquals(1, api.getDocuments(a.authToken, a.pkUserId, "a@mail.example").execute().body()!!.data.single().isWaitingForMe)

        val second = upload(0)
        assertEquals(200, api.deleteDocument(u.authToken, u.pkUserId, doc.pkDocumentId).execute().code())
        assertEquals(404, download(doc.documentPath).code())
        // Only the owner can delete: the other user's id gets 404 and the document survives.
        assertEquals(404, api.deleteDocuments(a.pkUserId, second.pkDocumentId).execute().code())
        assertEquals(200, api.deleteDocuments(u.pkUserId, second.pkDocumentId).execute().code())
        assertTrue(api.getDocuments(u.authToken, u.pkUserId, "d@mail.example").execute().body()!!.data.isEmpty())
    }

    @Test
    fun images() {
        val u = guest("device-f")
        val png = byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10)
        val sign = api.uploadImages(u.authToken, u.pkUserId, 1, file("sign.png", png)).execute().body()!!.dataDict
        val stamp = api.uploadImages(u.authToken, u.pkUserId, 3, file("stamp.png", png)).execute().body()!!.dataDict
        assertEquals("1", sign.uploadType)
        assertArrayEquals(png, download(sign.imagePath).body()!!.bytes())
        assertEquals(listOf(sign.pkUploadId), api.getImages(u.authToken, u.pkUserId, "1").execute().body()!!.dataDict.map { it.pkUploadId })

        // Both ids with type 1 remove only the type-1 image; the stamp, type 3, stays listed.
        assertEquals(200, api.deleteImages(u.authToken, u.pkUserId, "${sign.pkUploadId},${stamp.pkUploadId}", "1").execute().code())
        assertTrue(api.getImages(u.authToken, u.pkUserId, "1").execute().body()!!.dataDict.isEmpty())
        assertEquals(listOf(stamp.pkUploadId), api.getImages(u.authToken, u.pkUserId, "3").execute().body()!!.dataDict.map { it.pkUploadId })
        // Deleting an image also removes its stored file.
        assertEquals(404, download(sign.imagePath).code())
    }
}
