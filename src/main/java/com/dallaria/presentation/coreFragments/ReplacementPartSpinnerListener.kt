/*
 * A spinner listener that maps the chosen row's text back to one of the given QA codes and writes
 * it into the replacement part's selectedQaCode. Matching is done on the description text.
 */
package com.dallaria.presentation.coreFragments

import android.view.View
import android.widget.AdapterView
import app.claims.ReplacementPart
import app.claims.RheemQaCode

/**
 * Ties a replacement part to its QA code spinner and stores the pick as the part's generic QA
 * code.
 */
class ReplacementPartSpinnerListener internal constructor(private val replacementPart : ReplacementPart, private val qaCodes : List<RheemQaCode>) : AdapterView.OnItemSelectedListener{
    /**
     * Every selection overwrites the stored code, so a row with no matching description clears it
     * to null.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // A null parent yields "null", matching nothing, so the generic code is set to null.
        val selection = parent?.getItemAtPosition(position).toString()
        // Lookup is by description, and the first of any duplicate descriptions is taken.
        replacementPart.selectedQaCode = qaCodes.firstOrNull { it.description == selection }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        //Do nothing
    }
}
