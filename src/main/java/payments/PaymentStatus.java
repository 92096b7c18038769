package payments;

/**
 * Payment checks of an order that can be paid by QR (express orders and curbside orders).
 */
public interface PaymentStatus {

    /**
     * True when a positive amount is still owed.
     */
    boolean hasAmountOwed();

    /**
     * True for a cash order that is not paid yet.
     */
    boolean isUnpaidCash();
}
