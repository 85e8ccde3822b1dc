/*
 * Wraps a Context to offer small UI helpers and typed access to the app's default
 * SharedPreferences. The constructor resolves the preference store once, and every save and read
 * method goes through that PREFS instance. setThemeToActivity reads the stored "design" value
 * through getPrefString to pick the global night mode.
 */
package de.belvitix.ralbus.funktionen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatDelegate;
import android.widget.Toast;

/**
 * Allgemeine Hilfsklasse zur Ermittlung Theme, Dialoge, Einstellungen
 *
 */
public class SpfUtil {


    /**
     * Used to build the dialog and the toast, to start the settings screen and to look up the
     * connectivity service.
     */
    private final Context CTX;

    private SharedPreferences PREFS;
    public SpfUtil(Context CTX) {
        this.CTX = CTX;
        PREFS = PreferenceManager.getDefaultSharedPreferences(CTX);

    }

    // Dialog bei fehlender Internet-Verbindung aufrufen -----------------------
    public void fehlerDialog() {

        // "OK" only closes the dialog because its listener is null; "Einstellungen" opens the
        // system settings screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(CTX);
        builder.setTitle("Achtung");
        builder.setMessage("Bitte Internet-Verbindung herstellen");
        builder.setPositiveButton("OK", null);
        builder.setNeutralButton("Einstellungen", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                // NEW_TASK lets startActivity succeed even when CTX is not itself an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Settings.ACTION_SETTINGS);
                CTX.startActivity(intent);
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
    // Netzwerverbindung testen
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) CTX.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as online; with no active network the info is
        // null and the result is false.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
    // Toast anzeigen
    public void showToast(CharSequence Text) {
        Toast.makeText(CTX, Text, Toast.LENGTH_LONG).show();
    }
    // Shared Preferences speichern
    public void SavePrefString(String tag, String wert) {
        SharedPreferences.Editor editor = PREFS.edit();
        editor.putString(tag, wert);
        // commit writes synchronously and blocks the caller until the value is stored.
        editor.commit();
    }
    // Shared Preferences speichern
    public void SavePrefInteger(String tag,int wert) {
        SharedPreferences.Editor editor = PREFS.edit();
        editor.putInt(tag,wert);
        editor.commit();
    }
    // Shared Preferences auslesen
    public String getPrefString(String tag){
        // A missing key reads as an empty string here, as 0 in getPrefInt and as false in
        // getPrefBool.
        return PREFS.getString(tag,"");
    }
    public int getPrefInt(String tag) {
        return PREFS.getInt(tag, 0);
    }
    public Boolean getPrefBool(String tag){
        return   PREFS.getBoolean(tag,false);
    }
    // Design zuweisen
    public void setThemeToActivity(Activity activity) {

        // Any other value, including an unset key, falls back to light mode; the mode applies to
        // AppCompat globally.
        String design=getPrefString("design");
        if (design.equals("Automatisch")) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO);
        }else if (design.equals("Dunkel")){
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else if (design.equals("Hell")){
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

    }

}
