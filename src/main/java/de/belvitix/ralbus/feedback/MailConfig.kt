/*
 * Holds the mail settings, which other code can only read because the setters are private.
 */
package de.belvitix.ralbus.feedback

object MailConfig {

    var EMAIL = "feedback@mailhost.example"
        private set
    var PASSWORD = "YOUR_MAIL_PASSWORD"
        private set
    var EMAIL_STRING = "feedback@mailhost.example"
        private set
}
