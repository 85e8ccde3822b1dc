package de.belvitix.ralbus.detail_anzeige

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import de.belvitix.ralbus.R

/**
 * Zeigt einen Platz auf dem Telefon. Die Extras "plznr" und "dbart" der Listen und des
 * OsmDetailDialog gehen als Argumente an StellplatzDetailFragment. Up schließt den Screen.
 */
class DetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Nach einem Neuaufbau stellt der FragmentManager das Fragment selbst wieder her
        if (savedInstanceState == null) {
            val arguments = Bundle()
            arguments.putString("plznr", intent.getStringExtra("plznr"))
            arguments.putString("dbart", intent.getStringExtra("dbart"))
            val fragment = StellplatzDetailFragment()
            fragment.arguments = arguments
            supportFragmentManager.beginTransaction().add(R.id.detail_frame, fragment).commit()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
