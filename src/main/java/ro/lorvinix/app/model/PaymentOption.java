package ro.lorvinix.app.model;

public final class PaymentOption {
    /**
     * Defaults are non-null: empty phone number and state, message "disabled".
     */
    public String phoneNumber = "";
    public String state = "";
    public String message = "disabled";
    public String color = "#2d2d2d";
}
