/*
 * Sends plain-text mail through an SMTP server over SSL sockets, logging in with the constructor's
 * user and password. The init block builds a session that asks this object for credentials.
 * addAttachment queues file parts in the shared multipart. sendMail then adds the text body, sets
 * the addresses, sends the message and empties the multipart, so attachments must be added before
 * the sendMail they belong to.
 */
package pro.dorlevia.ftl.euvic.core.mailSender

/**
 * Extends Authenticator so that, with SMTP auth on, the session gets the login from
 * getPasswordAuthentication.
 */
class GMailSender(private val user: String, private val password: String, private val mailhost: String, private val port: Int, private val isSsl: Boolean) : javax.mail.Authenticator() {
    private val session: javax.mail.Session
    /**
     * One multipart per instance: parts added by addAttachment and sendMail collect here and go
     * out with the next message sent; a sent message's parts are then cleared.
     */
    private val _multipart = javax.mail.internet.MimeMultipart()

    companion object {
        // Registered once per class load, not per instance
        init {
            java.security.Security.addProvider(JSSEProvider())
        }
    }

    override fun getPasswordAuthentication(): javax.mail.PasswordAuthentication {
        return javax.mail.PasswordAuthentication(user, password)
    }

    @Synchronized
    @Throws(java.lang.Exception::class)
    fun sendMail(subject: String, body: String, sender: String, recipients: String) {
        val message = javax.mail.internet.MimeMessage(session)
        val handler = javax.activation.DataHandler(ByteArrayDataSource(body.toByteArray(), "text/plain"))
        message.setSender(javax.mail.internet.InternetAddress(sender))
        message.setFrom(javax.mail.internet.InternetAddress(sender))
        message.setSubject(subject)
        message.setDataHandler(handler)

        val messageBodyPart = javax.mail.internet.MimeBodyPart()
        messageBodyPart.setText(body)
        // Added after any queued attachments, so the text is the multipart's last part.
        _multipart.addBodyPart(messageBodyPart)

        message.setContent(_multipart)

        if (recipients.indexOf(',') > 0)
            message.setRecipients(javax.mail.Message.RecipientType.TO, javax.mail.internet.InternetAddress.parse(recipients))
        else
            message.setRecipient(javax.mail.Message.RecipientType.TO, javax.mail.internet.InternetAddress(recipients))
        try {
            javax.mail.Transport.send(message)
        } finally {
            // This call's body never goes into a later message; attachments stay only if unsent.
            _multipart.removeBodyPart(messageBodyPart)
        }
        // Reached only after a successful send; removing index 0 over and over works because the
        // remaining parts shift down.
        while (_multipart.count > 0) _multipart.removeBodyPart(0)
    }

    /**
     * Read-only: each getInputStream gives a new stream over the same bytes, so the content can be
     * read more than once; writing throws.
     */
    inner class ByteArrayDataSource : javax.activation.DataSource {
        private var data: ByteArray
        private var type: String

        constructor(data: ByteArray, type: String) {
            this.data = data
            this.type = type
        }

        override fun getOutputStream(): java.io.OutputStream {
            throw java.io.IOException("Not Supported")
        }

        override fun getInputStream(): java.io.InputStream {
            return java.io.ByteArrayInputStream(data)
        }

        override fun getContentType(): String {
            return if (type == null) "application/octet-stream" else type
        }

        override fun getName(): String {
            return "ByteArrayDataSource"
        }
    }

    @Throws(java.lang.Exception::class)
    fun addAttachment(filename: String) {
        // The file is read when the message is written during sending, and every attachment is
        // named log.zip whatever its path.
        val messageBodyPart = javax.mail.internet.MimeBodyPart()
        val source = javax.activation.FileDataSource(filename)
        messageBodyPart.setDataHandler(javax.activation.DataHandler(source))
        messageBodyPart.setFileName("log.zip")
        _multipart.addBodyPart(messageBodyPart)
    }

    init {
        val props = java.util.Properties()
        props.setProperty("mail.transport.protocol", "smtp")
        props.setProperty("mail.host", mailhost)
        props["mail.smtp.auth"] = "true"
        props["mail.smtp.port"] = port
        props["mail.smtp.socketFactory.port"] = port
        // With fallback false, the connection starts SSL at once and never retries over a plain
        // socket.
        props["mail.smtp.socketFactory.class"] = "javax.net.ssl.SSLSocketFactory"
        props["mail.smtp.socketFactory.fallback"] = "false"
        props.setProperty("mail.smtp.quitwait", "false")
        // A session of its own, so this instance's host, port and credentials are the ones used.
        session = javax.mail.Session.getInstance(props, this)
    }
}
