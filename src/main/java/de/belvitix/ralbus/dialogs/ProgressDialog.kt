/*
 * Builds a non-cancelable plain Dialog from the progress_dialog layout with a transparent window
 * background. The caller must show it and must dismiss it too, because back-press cannot close it.
 */
package de.belvitix.ralbus.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater

import de.belvitix.ralbus.R

class ProgressDialog {

    companion object {

        fun progressDialog(context : Context): Dialog {

            val dialog = Dialog(context)
            val inflate = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null)
            dialog.setContentView(inflate)
            dialog.setCancelable(false)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            return dialog

        }

    }

}
