package sbp.payments.sdk;

/**
 * Implemented by the host activity: told when the user has picked a bank and its app was opened
 * with the payment link.
 */
public interface SBPResult {
    void onBankSelected();
}
