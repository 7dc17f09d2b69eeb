package pro.dorlevia.ftl.euvic

import android.content.Intent
import android.widget.ImageView
import backend.BackendStandIn
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.icegreen.greenmail.util.GreenMail
import com.icegreen.greenmail.util.ServerSetup
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import jakarta.mail.internet.MimeMultipart
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.Security
import java.util.zip.ZipInputStream
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pro.dorlevia.ftl.euvic.core.database.targetCore.TargetBase
import pro.dorlevia.ftl.euvic.core.mailSender.GMailSender

@RunWith(RobolectricTestRunner::class)
class LogsUpdateJobsTest : JobTest() {

    /**
     * Both can be set as system properties; otherwise the defaults are used.
     */
    private val address = System.getProperty("backend.address", "127.0.0.1")
    private val keystore = System.getProperty("backend.keystore", "target/backend/server.p12")
    private var mailServer: GreenMail? = null
    private var files: HttpsServer? = null

    @After
    fun stopServers() {
        mailServer?.stop()
        // Stopped without delay; a server never started is skipped.
        files?.stop(0)
    }

    /**
     * The SMTP server of the login data (SMTPS on kt-debug.apps.example:465), with the stand-in's
     * certificate; like the stand-in's server it runs on the JDK's TLS, so Conscrypt (the sandbox's
     * first provider) is left out while it sets up.
     */
    private fun startSmtp(): GreenMail {
        // Set before the server is made, so its TLS setup reads this keystore.
        System.setProperty("greenmail.tls.keystore.file", keystore)
        System.setProperty("greenmail.tls.keystore.password", BackendStandIn.KEYSTORE_PASSWORD)
        val conscrypt = Security.getProviders().filter { it.name.contains("conscrypt", ignoreCase = true) }
        conscrypt.forEach { Security.removeProvider(it.name) }
        try {
            return GreenMail(ServerSetup(465, address, ServerSetup.PROTOCOL_SMTPS)).apply {
                setUser("logi@kt-debug.apps.example", "logi@kt-debug.apps.example", "haslo-logi")
                start()
                // Kept so stopServers stops it even if the test fails.
                mailServer = this
            }
        } finally {
            // Runs even if start throws. Inserting the reversed list each at position 1 restores
            // the old order: for [A, B], B goes in first, then A ahead of it.
            conscrypt.reversed().forEach { Security.insertProviderAt(it, 1) }
        }
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    @Test
    fun longPressOnTheHomeLogoMailsTheZippedLogs() {
        val server = startSmtp()
        val home = openHome()
        home.findViewById<ImageView>(R.id.header_main_logo).performLongClick()
        assertEquals(home.getString(R.string.logs_sending_started), toast())

        // Sending runs in the background, so the wait is for the success message.
        waitUntil { toast() == home.getString(R.string.sending_logs_end_succesfully) }
        val mail = server.receivedMessages.single()
        assertEquals("Logs, driver: K-501", mail.subject)
        assertEquals("logi@kt-debug.apps.example", mail.from.single().toString())
        assertEquals("serwis@kt-debug.apps.example", mail.allRecipients.single().toString())
        val parts = mail.content as MimeMultipart
        val zip = (0 until parts.count).map { parts.getBodyPart(it) }.single { it.fileName == "log.zip" }
        val entries = ZipInputStream(zip.inputStream).use { z -> generateSequence { z.nextEntry?.name }.toList() }
        val logs = File(TargetBase.logsExternalDirectory).list()!!.filter { it.endsWith(".log") }
        assertTrue(logs.isNotEmpty())
        // Compared as lists, so the zip holds exactly the folder's log files, in the order the
        // folder lists them.
        assertEquals(logs, entries)
        // The zip is removed once it is sent.
        assertFalse(File(TargetBase.logsExternalDirectory, "logs.zip").exists())

        // Logs that cannot all be zipped (a folder among them) are not mailed in part.
        File(TargetBase.logsExternalDirectory, "stare").mkdirs()
        home.findViewById<ImageView>(R.id.header_main_logo).performLongClick()
        waitUntil { toast() == home.getString(R.string.sending_logs_failed) }
        // Still only the first mail.
        assertEquals(1, server.receivedMessages.size)

        // A sender that mails twice sends each message with its own body only.
        val sender = GMailSender("logi@kt-debug.apps.example", "haslo-logi", BackendStandIn.HOST, 465, true)
        sender.addAttachment(File(TargetBase.logsExternalDirectory).listFiles()!!.first { it.name.endsWith(".log") }.path)
        sender.sendMail("Pierwsza", "pierwsza", "logi@kt-debug.apps.example", "serwis@kt-debug.apps.example")
        sender.sendMail("Druga", "druga", "logi@kt-debug.apps.example", "serwis@kt-debug.apps.example")
        // drop(1) skips the log mail; the first of the two has its body and the attachment, the
        // second only its body.
        assertEquals(listOf(2, 1), server.receivedMessages.drop(1).map { (it.content as MimeMultipart).count })
    }

    @Test
    fun logsThatCannotBeSentShowTheFailureMessage() {
        // No SMTP server is started here, so sending fails.
        val home = openHome()
        home.findViewById<ImageView>(R.id.header_main_logo).performLongClick()
        waitUntil { toast() == home.getString(R.string.sending_logs_failed) }
    }

    /** The backend now offers version 2.0 of the app, its file served over HTTPS. */
    private fun offerUpdate(apk: ByteArray) {
        files = HttpsServer.create(InetSocketAddress(InetAddress.getByName(address), 8443), 0).apply {
            httpsConfigurator = HttpsConfigurator(BackendStandIn.sslContext(keystore))
            // The reply's length is the exact size of the file.
            createContext("/app/euvic-2.0.apk") { ex -> ex.sendResponseHeaders(200, apk.size.toLong()); ex.responseBody.use { it.write(apk) } }
            start()
        }
        // The sample data is kept and only the update offer is added.
        val data = JsonParser.parseString(File("stubs/backend/sample-data.json").readText()).asJsonObject
        data.add("appUpdate", JsonObject().apply {
            addProperty("Version", "2.0")
            addProperty("Url", "https://${BackendStandIn.HOST}:8443/app/euvic-2.0.apk")
        })
        val file = File.createTempFile("update-data", ".json").apply { deleteOnExit(); writeText(data.toString()) }
        backend.stop()
        backend = BackendStandIn.start(file.path)
    }

    @Test
    fun updateOfferedOnTheLoginScreenIsDownloadedAndItsInstallStarts() {
        // Each byte is its index wrapped to a byte, e.g. index 300 gives 44, so any misplaced byte
        // shows.
        val apk = ByteArray(2048) { it.toByte() }
        offerUpdate(apk)
        openLogin()
        waitUntil { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }

        val install = shadowOf(app).nextStartedActivity
        val downloaded = File(TargetBase.updatesDirectory, "update.apk")
        assertArrayEquals(apk, downloaded.readBytes())
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("pro.dorlevia.ftl.euvic.provider", install.data!!.authority)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // Reading through the content URI checks that the provider serves the downloaded bytes.
        assertArrayEquals(apk, app.contentResolver.openInputStream(install.data!!)!!.use { it.readBytes() })
    }

    @Test
    fun withoutAnUpdateNothingIsDownloaded() {
        openHome()
        // Two update checks answered with no update by the time the home screen is open.
        waitUntil { backend.requestLog().count { it.startsWith("POST /updates -> 200 no update") } == 2 }
        // Idled once more, so anything started after the last reply is queued before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Drains every started activity until none is left, looking for an install.
        assertNull(generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW })
        assertFalse(File(TargetBase.updatesDirectory, "update.apk").exists())
    }
}
