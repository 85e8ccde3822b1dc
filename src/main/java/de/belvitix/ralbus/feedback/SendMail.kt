/*
 * Sends one plain-text mail over SMTP on a background thread while a progress dialog is shown,
 * then reports the outcome with a toast. The constructor builds the dialog from the given context.
 * onPreExecute shows it on the UI thread, doInBackground builds and sends the message, and then
 * either onPostExecute or onCancelled dismisses it. Failure is signalled by calling cancel from
 * the background thread, which makes AsyncTask run onCancelled instead of onPostExecute. As with
 * any AsyncTask, each instance can be executed only once.
 */
package de.belvitix.ralbus.feedback

import android.app.Dialog
import android.content.Context
import android.os.AsyncTask
import android.widget.Toast
import de.belvitix.ralbus.dialogs.ProgressDialog
import java.util.Properties
import javax.mail.Authenticator
import javax.mail.Message
import javax.mail.MessagingException
import javax.mail.PasswordAuthentication
import javax.mail.Session
import javax.mail.Transport
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeMessage

class SendMail(context: Context, private val email: String, private val subject: String, private val message: String): AsyncTask<Void, Void, Void>() {

    // Kontext
    private val context: Context

    // Session
    private var session: Session? = null

    // Dialog
    var dialog: Dialog

    init {
        // The context is kept for the toast shown after sending, so it has to stay usable until
        // the task finishes.
        this.context = context

        // ProgresDialog
        dialog = ProgressDialog.progressDialog(this.context)
    }

    override fun onPreExecute() {
        super.onPreExecute()
        dialog.show()
    }

    override fun onPostExecute(aVoid: Void?) {
        super.onPostExecute(aVoid)
        // The isShowing check skips dismissing a dialog that is already gone.
        if (dialog.isShowing) {
            dialog.dismiss()
        }
        Toast.makeText(context, "Mail erfolgreich gesendet!", Toast.LENGTH_LONG).show()
    }

    /**
     * Runs instead of onPostExecute when sending failed.
     */
    override fun onCancelled() {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
        Toast.makeText(context, "Mail konnte nicht gesendet werden!", Toast.LENGTH_LONG).show()
    }

    override fun doInBackground(vararg params: Void): Void? {
        val props = Properties()
        // Implicit SSL: the socket is wrapped in SSL on port 465 from the start, and the server
        // requires login.
        props.put("mail.smtp.host", "smtp.mailserver.example")
        props.put("mail.smtp.socketFactory.port", "465")
        props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory")
        props.put("mail.smtp.auth", "true")
        props.put("mail.smtp.port", "465")

        // getDefaultInstance returns the process-wide default session, so these props and this
        // authenticator apply only on the first call in the process, and later calls reuse that
        // session.
        session = Session.getDefaultInstance(props, object : Authenticator() {
            override fun getPasswordAuthentication(): PasswordAuthentication {
                return PasswordAuthentication(MailConfig.EMAIL, MailConfig.PASSWORD)
            }
        })
        try {
            val mimeMessage = MimeMessage(session)
            mimeMessage.setFrom(InternetAddress(MailConfig.EMAIL_STRING))
            // A malformed recipient throws AddressException, a MessagingException, so it lands in
            // the catch below and nothing is sent; the task then ends in onCancelled.
            mimeMessage.addRecipient(Message.RecipientType.TO, InternetAddress(email))
            mimeMessage.setSubject(subject)
            mimeMessage.setText(message)
            Transport.send(mimeMessage)
        } catch (e: MessagingException) {
            e.printStackTrace()
            println(e.toString())
            // cancel(false) does not interrupt this thread. It only marks the task, so onCancelled
            // runs once doInBackground returns.
            cancel(false)
        }

        // The task has no result value, and success is signalled only by not being cancelled.
        return null
    }
}
