package de.belvitix.ralbus

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Der zweite Bereich (detail_container) auf großen Bildschirmen, bevor ein Platz angetippt wird:
 * nur ein Hinweis. Ein Tipp in einer Liste ersetzt ihn durch StellplatzDetailFragment.
 */
class StartFragmentDetail : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_start_detail, container, false)
    }
}
