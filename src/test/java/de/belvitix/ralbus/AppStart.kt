package de.belvitix.ralbus

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import de.belvitix.ralbus.server.DatenServer
import de.belvitix.ralbus.services.DatenbankService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/*
 * Starts the app here, where Robolectric plays Android (README: "Start"): the launcher screen with the
 * data server stand-in, the database service that the screen starts, then prints the texts that the
 * screen and its dialogs show and saves a picture of the screen as target/start.png.
 * Not a test: surefire runs it only when named, mvn -B -q test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {

    @Test
    fun start() {
        DatenServer.start()
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()

        // The host runs the service that the screen started; its broadcast reaches the screen
        val intent = shadowOf(app).nextStartedService
        Robolectric.buildIntentService(DatenbankService::class.java, intent).create().handleIntent()
        shadowOf(Looper.getMainLooper()).idle()

        println("== ${activity.title}")
        texte(activity.window.decorView)
        for (dialog in activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>()) {
            println("== Dialog ${dialog.javaClass.simpleName}")
            dialog.dialog?.window?.decorView?.let { texte(it) }
        }

        val decor = activity.window.decorView
        val bild = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bild))
        val datei = File("target/start.png")
        datei.parentFile.mkdirs()
        datei.outputStream().use { bild.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== Bild: ${datei.absolutePath}")
    }

    private fun texte(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) texte(view.getChildAt(i))
    }
}
