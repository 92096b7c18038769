/*
 * One getter that a page implements so its cards can read the order id it was opened for.
 */
package app.util;

/**
 * What a page tells the cards it shows: the order id the page was opened for ("" for none).
 */
public interface CardOptions {
    String getOrderId();
}
