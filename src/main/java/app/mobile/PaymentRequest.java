package app.mobile;

/** A payment being prepared on PayActivity. */
public class PaymentRequest {
}
