/*
 * A mutable holder for the express orders a query found; orders stays null until assigned.
 */
package results;

import com.selveno.domain.models.orders.ExpressOrder;

import java.util.List;

/**
 * The answer to an express orders query: the orders found.
 */
public class OrdersResult {
    public List<ExpressOrder> orders;
}
