/*
 * Loads two pairs of credentials from the default preferences and checks whether they match.
 * validPasswort is true only when "benutzer" equals "username", "passwd" equals "passwort", and
 * the username has at least three characters; missing keys read as empty strings.
 */
package de.belvitix.ralbus.funktionen;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Prueft, ob Vergleichsdaten gesetzt sind und diese mit Benutzerdaten uebereinstimmen
 *
 */
public class ValidateUser {
    Boolean VALIDUSER=false;
    String user="";
    String pass="";
    String benutzer = "";
    String passwd = "";

    SharedPreferences prefs;

    public ValidateUser(Context CTX) {
        prefs= PreferenceManager.getDefaultSharedPreferences(CTX);
        user = prefs.getString("username","");
        pass= prefs.getString("passwort", "");
        
        benutzer = prefs.getString("benutzer","");
        passwd=prefs.getString("passwd","");
    }


    public boolean validPasswort() {
        return benutzer.equals(user) && passwd.equals(pass) && user.length()>2;
    } 
}
