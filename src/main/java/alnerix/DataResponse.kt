/*
 * Gson wrapper that exposes the JSON "data" key as an untyped, nullable value.
 */
package alnerix

import com.google.gson.annotations.SerializedName

class DataResponse {
  @SerializedName(value="data")
  val data: Any? = null
}
