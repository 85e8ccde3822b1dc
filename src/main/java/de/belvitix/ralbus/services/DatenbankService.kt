package de.belvitix.ralbus.services

import android.app.IntentService
import android.content.Intent
import android.util.Log
import de.belvitix.ralbus.database.DataBaseAlle
import de.belvitix.ralbus.funktionen.ValidateUser

/**
 * Counts the places in DataBaseAlle off the UI thread and broadcasts the result to the start
 * screens: OUT "UPDATE" with no places, "DEFAULT" with places but a user who is not unlocked (demo
 * data), else "OK"; SIZE is the count as text.
 */
class DatenbankService : IntentService("DatenbankService") {

    companion object {
        const val ACTION_MyIntentService = "de.belvitix.ralbus.services.RESPONSE"
        const val EXTRA_KEY_OUT = "EXTRA_OUT"
        const val EXTRA_KEY_SIZE = "EXTRA_SIZE"
    }

    private val TAG = javaClass.simpleName

    override fun onHandleIntent(intent: Intent?) {
        val anzahl = DataBaseAlle(this).anzahl
        val status = when {
            anzahl == 0L -> "UPDATE"
            !ValidateUser(this).validPasswort() -> "DEFAULT"
            else -> "OK"
        }
        Log.d(TAG, "Datenbank : $status, $anzahl Stellplätze")

        val antwort = Intent(ACTION_MyIntentService)
        antwort.addCategory(Intent.CATEGORY_DEFAULT)
        antwort.putExtra(EXTRA_KEY_OUT, status)
        antwort.putExtra(EXTRA_KEY_SIZE, anzahl.toString())
        sendBroadcast(antwort)
    }
}
