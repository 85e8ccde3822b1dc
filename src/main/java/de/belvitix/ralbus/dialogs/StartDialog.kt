/*
 * Shows a start info dialog with two buttons that open fixed web pages in an external viewer and
 * one button that closes it. Both links go through openWebPage, which builds an ACTION_VIEW intent
 * from the URL.
 */
package de.belvitix.ralbus.dialogs

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import de.belvitix.ralbus.R

class StartDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.start_dialog, container)
        dialog.setTitle("SPF-Info")
        val listener = View.OnClickListener {
            openWebPage("https://www.rv-sites.example/index.php/mitgliedsmodelle-und-preise")
        }
        view.findViewById<Button>(R.id.btn_donate).setOnClickListener(listener)

        view.findViewById<Button>(R.id.btn_faq).setOnClickListener{
            openWebPage("https://www.rv-sites.example/index.php/service/faq-liste#collapsefaq-912")
        }

        view.findViewById<Button>(R.id.btm_start_close).setOnClickListener {
            dismiss()
        }
        return view
    }

    fun openWebPage(url: String) {
        val webpage = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, webpage)

        // Without this check startActivity would throw ActivityNotFoundException when no installed
        // app handles the URL, so in that case the tap does nothing.
        if (intent.resolveActivity(activity!!.packageManager) != null) {
            startActivity(intent)
        }

    }
}
