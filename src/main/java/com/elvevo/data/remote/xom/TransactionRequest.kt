/*
 * Models a transaction request for Simple XML: @Default serializes each field as an element and
 * @Order fixes their sequence, with customerProfileId nested under profile and email under
 * customer.
 */
package com.elvevo.data.remote.xom

import org.simpleframework.xml.Default
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Order
import org.simpleframework.xml.Path

/**
 * Each LineItem becomes a lineItem element directly inside lineItems, since the list is inline.
 */
@Default
@Order(elements = ["transactionType", "amount", "profile/customerProfileId", "order", "lineItems", "customer/email", "billTo"])
data class TransactionRequest(
        var transactionType: String? = null,
        var amount: String? = null,
        @field:Element(required = false) @field:Path("profile") var customerProfileId: String? = null,
        @field:Element(required = false) @field:Path("customer") var email: String? = null,
        @field:Element(required = false) var billTo: BillTo? = null,
        @field:ElementList(entry = "lineItem", inline = true, required = false) @field:Path("lineItems") var lineItems: List<LineItem>? = null,
        var order: OrderType? = null
)
