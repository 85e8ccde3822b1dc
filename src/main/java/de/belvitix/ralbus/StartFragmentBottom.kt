/*
 * Builds the start screen. On creation it compares stored login values, registers a receiver for
 * the database service's result broadcast and starts that service, which it starts again on every
 * resume. The receiver writes the reported entry count to a label and, on status "UPDATE", shows
 * the password dialog; a result code 99 from another screen runs the login check again. Two click
 * handlers open either a web page, when online, or a map screen chosen by a stored preference. The
 * prefs field is first set by the login check in onCreateView, so the map handler must not run
 * before it.
 */
package de.belvitix.ralbus

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import de.belvitix.ralbus.dialogs.PasswortDialog
import de.belvitix.ralbus.dialogs.UserHinweisDialog
import de.belvitix.ralbus.funktionen.SpfUtil
import de.belvitix.ralbus.google_maps.GoogleTabInMap
import de.belvitix.ralbus.openstreet.OsmTapInMap
import de.belvitix.ralbus.services.DatenbankService

class StartFragmentBottom : Fragment() {

    /**
     * validPasswort fills these four fields from preferences on every call; until then they hold
     * empty strings.
     */
    internal var user: String? = ""
    internal var pass: String? = ""
    internal var benutzer: String? = ""
    internal var passwd: String? = ""

    internal lateinit var plaetze_startseite: TextView
    internal lateinit var user_startseite: TextView
    internal lateinit var start_screen: ImageView

    internal lateinit var prefs: SharedPreferences
    private lateinit var myBroadcastReceiver: MyBroadcastReceiver
    internal lateinit var su : SpfUtil

    private val TAG = javaClass.simpleName

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        val view: View? = inflater.inflate(R.layout.neu_activity_main, container, false)

        user_startseite = view!!.findViewById(R.id.user_startseite)
        plaetze_startseite = view.findViewById(R.id.platzanzahl)
        start_screen = view.findViewById(R.id.iv_start_image)
        // Provides the online check, the error dialog and the toast used by the click handler and
        // the receiver.
        su = SpfUtil(activity)
        // Must run after user_startseite is bound, because it writes that view; it also initialises
        // prefs, which startMap reads later.
        validPasswort()

        // The receiver is created and registered here and unregistered in onDestroyView, so both
        // calls must stay paired on the same instance.
        myBroadcastReceiver = MyBroadcastReceiver()
        StartServiceBroad()
         // startet Service für das Datenbank-Update
        datenbankUpdate()

        // When su.isOnline() is false, the web page is not opened and su.fehlerDialog() is shown
        // instead.
        val listener = object: View.OnClickListener{
            override fun onClick(p0: View?) {
                if(su.isOnline()){
                    startSpf()
                }else{
                    su.fehlerDialog()
                }
            }
        }
        val btm_spf : Button = view.findViewById(R.id.btm_webApp)
        btm_spf.setOnClickListener(listener)
        start_screen.setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                startMap()
            }
        })

        return view
    }

    override fun onResume() {

        // Starts the service on each resume, so on the first display it is started both here and
        // in onCreateView.
        datenbankUpdate()
        super.onResume()
    }

    // Authorisierungstest ---------------------------------------------------------
    private fun validPasswort(): Boolean {
        prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        user = prefs.getString("username", "")
        pass = prefs.getString("passwort", "")
        benutzer = prefs.getString("benutzer", "")
        passwd = prefs.getString("passwd", "")

        // Passes only when benutzer equals username, passwd equals passwort and the username is
        // longer than two characters. For example, "abc"/"abc" passes, while "ab"/"ab" fails even
        // though the pairs match. Two empty defaults match each other, but their length of 0 fails
        // the check.
        if (benutzer == user && passwd == pass && user!!.length > 2) {
            user_startseite.text = "Freigeschaltet für : " + benutzer!!
            return true
        } else {
            user_startseite.text = getString(R.string.user_hinweis_start)
            user_startseite.setTextColor(resources.getColor(R.color.ColorWarnung))
            showUserDialog()
        }
        return false
    }

    override fun onDestroyView() {
        // Unregisters the receiver that StartServiceBroad registered on the same activity.
        activity!!.unregisterReceiver(myBroadcastReceiver)
        super.onDestroyView()
    }

    private fun showPasswortDialog(){
        val fm = activity!!.supportFragmentManager
        val pw = PasswortDialog()
        // Uses the same tag as showUserDialog. After onSaveInstanceState show() would throw;
        // onResume starts the service again, and its answer then shows the dialog.
        if (!fm.isStateSaved) pw.show(fm, "fragment_edit_name")
    }

    private fun showUserDialog(){
        val fm = activity!!.supportFragmentManager
        val pw = UserHinweisDialog()
        // Reached from validPasswort, so this runs whenever the check fails, both in onCreateView
        // and after a result code 99.
        pw.show(fm, "fragment_edit_name")
    }

    // bei resultCode 99 wird das Passwort erneut geprüft
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // requestCode is ignored, so any screen returning 99 triggers the check. Apart from the
        // label and dialog handled in validPasswort, the outcome is only logged.
        if(resultCode ==99){
             if(validPasswort()){
                 Log.e(TAG, "Passwort OK")
             }else{
                 Log.e(TAG, "Passwort falsch")
             }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    //Update der Datenbank -------------------------------------------------

    // Broadcastfilter festlegen (Ergebnis vom Webupdate)
    private fun StartServiceBroad() {
        // Only broadcasts with the service's action and the default category reach the receiver.
        val intentFilter = IntentFilter(DatenbankService.ACTION_MyIntentService)
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT)
        activity!!.registerReceiver(myBroadcastReceiver, intentFilter)
    }


    // Überprüfe Datenbank auf Aktualität  starte Service für Update
    fun datenbankUpdate(){
        // If startService or the activity!! dereference throws, the exception is printed and
        // swallowed, so the screen stays usable without an update.
        try {
            Log.d(TAG, "Service Start")
            val intent = Intent(activity, DatenbankService::class.java)
            activity!!.startService(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    inner class MyBroadcastReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // Both extras are read as strings. If the size extra is missing, zahl is null and the
            // concatenation shows the text "null". The label is updated for every broadcast,
            // before the status is checked.
            val status = intent.getStringExtra(DatenbankService.EXTRA_KEY_OUT)
            var zahl = intent.getStringExtra(DatenbankService.EXTRA_KEY_SIZE)
            plaetze_startseite.text = "Deine Datenbank enthällt : " + zahl+" Stellplätze"
            // "DEFAULT" shows a toast and "UPDATE" shows the password dialog. Any other status,
            // including a null one, is only logged.
            when (status) {
                "DEFAULT" ->{
                    su.showToast("Testdatenbank")
                }
                "UPDATE" -> {
                    showPasswortDialog()
                }
                else -> Log.e(TAG, "Update  $status")

            }
        }
    }

    companion object {

        fun newInstance() {}
    }

    protected fun startSpf() {
        openWebPage("https://www.app-website.example/index.php")
    }

    fun openWebPage(url: String) {
        val webpage = Uri.parse(url)
        val myIntent = Intent(Intent.ACTION_VIEW, webpage)
        // The page opens only if some installed activity can handle ACTION_VIEW for this URI;
        // otherwise nothing happens.
        if (myIntent.resolveActivity(activity!!.packageManager) != null) {
            startActivity(myIntent)
        }
    }

    private fun startMap(){
        //öffnet die Karte mit festen Startwerten
        if (prefs.getBoolean("cb_online_karte", false)) {
            val intent = Intent(activity, OsmTapInMap::class.java)
            intent.putExtra("umk", 10.0)
            intent.putExtra("lat", 51.3)
            intent.putExtra("lon", 9.3)
            startActivity(intent)
        } else {
            val intent = Intent(activity, GoogleTabInMap::class.java)
            intent.putExtra("umk", 10.0)
            intent.putExtra("lat", 51.3)
            intent.putExtra("lon", 9.3)
            startActivity(intent)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }
}
