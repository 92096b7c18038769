package app.warranty

import androidx.appcompat.widget.AppCompatRadioButton
import app.claims.SalesOrderFailedPart as FailedPart
import app.claims.ReplacementPart

/**
 * Wrap a replacement part with the failed part it will replace and the corresponding radio button control.
 */
class ReplacementPartSelection constructor(salesOrderReplacementPart : ReplacementPart,
                                           salesOrderFailedPart : FailedPart,
                                           appCompatRadioButton : AppCompatRadioButton) {

    /**
     * The three values are stored as given, linking a replacement part to the failed part and its
     * radio button.
     */
    val salesOrderReplacementPart : ReplacementPart = salesOrderReplacementPart
    val salesOrderFailedPart : FailedPart = salesOrderFailedPart
    val radioButton : AppCompatRadioButton = appCompatRadioButton

}
