package ro.lorvinix.app.model;

public final class PaymentSettings {
    /**
     * Both options are created up front, so readers get defaults instead of null.
     */
    public PaymentOption ctb = new PaymentOption();
    public PaymentOption card = new PaymentOption();
}
