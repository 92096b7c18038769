/*
 * Keeps a failed part's selected QA code in step with a spinner by matching each selected item's
 * text back to a code's description.
 */
package com.dallaria.presentation.coreFragments

import android.view.View
import android.widget.AdapterView
import app.claims.RheemFailedPart
import app.claims.RheemQaCode

class PartSpinnerListener internal constructor(private val failedPart : RheemFailedPart, private val qaCodes : List<RheemQaCode>) : AdapterView.OnItemSelectedListener{
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // A null parent gives the text "null" here, which matches only a description that is
        // literally "null".
        val selection = parent?.getItemAtPosition(position).toString()
        // The first code with that description wins, and when none matches the selection is
        // cleared to null.
        failedPart.selectedQaCode = qaCodes.firstOrNull { it.description == selection }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        //Do nothing
    }
}
