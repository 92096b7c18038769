package app.claims

import com.google.gson.annotations.SerializedName

/**
 * Class to define a filter field descriptor object when filters are requested for the claims list
 *
 * Receives data with the following structure
 * {
 *  entry_field
 *  sequence
 *  display
 *  code_value
 * }
 * @param entryField field the filter applies to
 * @param sequence position of the filter in the list
 * @param display filter text in the list
 * @param codeValue code value of the filter
 */
data class FilterFieldDescriptorData(@SerializedName("entry_field") val entryField: String,
                                     @SerializedName("sequence") val sequence: String,
                                     @SerializedName("display") val display: String,
                                     @SerializedName("code_value") val codeValue: String
                                     )
