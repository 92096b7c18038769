/*
 * Pairs a search criterion string with the value to search for.
 */
package app.claims

data class SearchOrderCriteria(val searchOrderCriteria: String, val valueToSearch: String)
