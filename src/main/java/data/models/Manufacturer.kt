/*
 * Holds a manufacturer id, a string list and an optional Spinner.
 */
package data.models

import android.widget.Spinner

data class Manufacturer(var manufacturerId: String, private var manufacturerList:ArrayList<String> , private var spManufacturerSelection: Spinner?)
