package de.belvitix.ralbus.dialogs

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import de.belvitix.ralbus.R
import de.belvitix.ralbus.funktionen.DownloadEarlyTask

/**
 * Das große Bild eines Platzes. Argumente: "key" (Nummer des Platzes, Int) und "bild"
 * (Dateiname). Die Adresse ist die der Vorschau in StellplatzDetailFragment, ohne "thumb".
 */
class BildDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.bild_dialog, container)
        dialog.setTitle("Bild")
        val url = "https://www.camping-guide.example/images/sobipro/" +
                arguments!!.getInt("key") + "/field_gallery/" + arguments!!.getString("bild")
        DownloadEarlyTask(view.findViewById<ImageView>(R.id.iv_bild)).execute(url)

        view.findViewById<Button>(R.id.btn_bild_schliessen).setOnClickListener {
            dismiss()
        }
        return view
    }
}
