/*
 * Main screen of the app. It applies the saved theme, shows whether the stored login is unlocked,
 * and starts DatenbankService on creation and on every resume. A receiver, registered in onCreate
 * and unregistered in onDestroy, shows the service's place count and opens the password dialog
 * when the service reports "UPDATE". The menu opens settings or the info dialog, closes the
 * screen, or switches night mode and recreates the activity. The button opens the web page only
 * when online.
 */
package de.belvitix.ralbus

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDelegate
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView

import de.belvitix.ralbus.dialogs.PasswortDialog
import de.belvitix.ralbus.dialogs.StartDialog
import de.belvitix.ralbus.funktionen.SpfUtil
import de.belvitix.ralbus.services.DatenbankService

class MainActivity : AppCompatActivity() {

    /**
     * Read once in onCreate after the theme is applied; the night toggle branches on it, and
     * recreate() refreshes it.
     */
    private var modeType: Int = 0
    private lateinit var myBroadcastReceiver: MyBroadcastReceiver
    internal lateinit var prefs: SharedPreferences
    internal var user: String? = ""
    internal var pass: String? = ""
    internal var benutzer: String? = ""
    internal var passwd: String? = ""
    private val TAG = this.javaClass.simpleName
    internal lateinit var su: SpfUtil

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        su = SpfUtil(this@MainActivity)
        // Must run before setContentView so the layout is inflated with the chosen theme.
        su.setThemeToActivity(this)
        modeType = AppCompatDelegate.getDefaultNightMode()
        setContentView(R.layout.neu_activity_main)
        supportActionBar!!.title = "SPF-Mobil"
        // After a recreate, such as the night toggle, the fragment manager restores StartFragment
        // itself, so adding it again would give a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.container, StartFragment()).commit()
        }
        // Needs the layout already set, because it looks up user_startseite.
        validPasswort()
        myBroadcastReceiver = MyBroadcastReceiver()
        // Registered before datenbankUpdate() starts the service, so the service's broadcast finds
        // a receiver; onResume then starts the service a second time on first launch.
        StartServiceBroad()
        datenbankUpdate()

        val listener = object : View.OnClickListener{
            override fun onClick(v: View) {
                // When offline, an error dialog is shown instead of opening the page.
                if (su.isOnline()) {
                    startSpf()
                } else {
                    su.fehlerDialog()
                }
            }
        }
        val btm_webApp = findViewById<Button>(R.id.btm_webApp)
        btm_webApp.setOnClickListener(listener)
    }

    /**
     * Unlocked only when the pair username/passwort equals the pair benutzer/passwd and the
     * username has more than 2 characters. For example, "abc" on both sides passes, while "ab"
     * fails. Missing keys read as "", so empty preferences compare equal but still fail the length
     * check. The fields are reloaded on each call.
     */
    private fun validPasswort(): Boolean {
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        user = prefs.getString("username", "")
        pass = prefs.getString("passwort", "")
        benutzer = prefs.getString("benutzer", "")
        passwd = prefs.getString("passwd", "")

        val user_startseite: TextView = findViewById(R.id.user_startseite)
        if (benutzer == user && passwd == pass && user!!.length > 2) {
            user_startseite.text = "Freigeschaltet für : " + benutzer!!
            user_startseite.setTextColor(resources.getColor(R.color.ColorDevider))
            return true
        }
        val t ="Hallo lieber SPF-Mobil Nutzer. Deine Version ist noch nicht frei geschaltet, dadurch kannst du nur auf wenige Plätze zugreifen. Unter Einstellungen kannst Du dich anmelden und alle Plätze downloaden."
        user_startseite.text = t
        user_startseite.setTextColor(resources.getColor(R.color.ColorWarnung))
        return false
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            R.id.action_settings -> {
                val intent = Intent(applicationContext, SettingsActivity::class.java)
                startActivityForResult(intent, 100)
            }
            R.id.action_info_main -> showEditDialog()
            R.id.action_close -> finish()
            // NO switches to YES, YES to NO, and AUTO to YES. Any other mode does nothing. The
            // choice is saved under "design" before recreate() rebuilds the screen.
            R.id.action_night -> if (modeType == AppCompatDelegate.MODE_NIGHT_NO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                su.SavePrefString("design", "Dunkel")
                recreate()
            } else if (modeType == AppCompatDelegate.MODE_NIGHT_YES) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                su.SavePrefString("design", "Hell")
                recreate()
            } else if (modeType == AppCompatDelegate.MODE_NIGHT_AUTO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                su.SavePrefString("design", "Dunkel")
                recreate()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun StartServiceBroad() {
        // Only broadcasts with this action reach the receiver; the default category is added so
        // implicit intents match.
        val filter2 = IntentFilter(DatenbankService.ACTION_MyIntentService)
        filter2.addCategory(Intent.CATEGORY_DEFAULT)
        registerReceiver(myBroadcastReceiver, filter2)
    }

    fun datenbankUpdate() {
        // A failure to start the service is only printed, so the screen keeps working without the
        // update.
        try {
            Log.d(TAG, "Service Start")
            val intent = Intent(this, DatenbankService::class.java)
            startService(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Runs on every return to the foreground, including coming back from settings, so the count is
     * refreshed each time.
     */
    override fun onResume() {
        datenbankUpdate()
        super.onResume()
    }

    override fun onDestroy() {
        unregisterReceiver(myBroadcastReceiver)
        super.onDestroy()
    }

    private fun showEditDialog() {
        val editNameDialogFragment = StartDialog()
        editNameDialogFragment.show(supportFragmentManager, "fragment_edit_name")
    }

    private fun showPasswortDialog() {
        val editNameDialogFragment = PasswortDialog()
        // After onSaveInstanceState show() would throw; onResume starts the service again, and its
        // answer then shows the dialog.
        if (!supportFragmentManager.isStateSaved) editNameDialogFragment.show(supportFragmentManager, "fragment_edit_name")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Checks the result code 99, not the request code 100, and then re-reads the credentials,
        // which updates the unlock text.
        if (resultCode == 99) {
            if (validPasswort()) {
                Log.e(TAG, "Passwort OK")
            } else {
                Log.e(TAG, "Passwort falsch")
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    protected fun startSpf() {
        openWebPage("https://www.pitch-guide.example/index.php")
    }

    fun openWebPage(url: String) {
        val webpage = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, webpage)
        // If no installed app can show the URL, nothing happens.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
    }

    //region --  MyBroadcastReceiver  ------------------------------------
    inner class MyBroadcastReceiver : BroadcastReceiver() {
        /**
         * Every broadcast rewrites the count text. Only "UPDATE" leads to an action, the password
         * dialog; other values are just logged.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val outputMesage = intent.getStringExtra(DatenbankService.EXTRA_KEY_OUT)
            val anzahlMesage = intent.getStringExtra(DatenbankService.EXTRA_KEY_SIZE)
            val textView: TextView = findViewById(R.id.platzanzahl)
            textView.text = "Deine Datenbank enthällt : " + anzahlMesage + " Stellplätze"
            textView.setTextColor(resources.getColor(R.color.ColorPrimaryDark))

            when(outputMesage){
                "DEFAULT"-> Log.e(TAG,"Default  " + outputMesage)
                "UPDATE"-> showPasswortDialog()
                else -> Log.e(TAG, "Update  " + outputMesage)
            }
        }
    }
}
