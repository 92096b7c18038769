package com.elvevo.data.remote.xom

import tn.b_2
import tn.d_2
import tn.f_2
import tn.m_2
import tn.n_2

@b_2
@m_2(elements = ["transactionType", "amount", "profile/customerProfileId", "order", "lineItems", "customer/email", "billTo"])
data class TransactionRequest(
        var transactionType: String? = null,
        var amount: String? = null,
        @field:d_2(required = false) @field:n_2("profile") var customerProfileId: String? = null,
        @field:d_2(required = false) @field:n_2("customer") var email: String? = null,
        @field:d_2(required = false) var billTo: BillTo? = null,
        @field:f_2(entry = "lineItem", inline = true, required = false) @field:n_2("lineItems") var lineItems: List<LineItem>? = null,
        var order: OrderType? = null
)
