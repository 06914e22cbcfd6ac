/*
 * One payment option's phone number, state, message and colour, defaulting to empty values and
 * disabled.
 */
package ro.lorvinix.app.model;

import java.io.Serializable;

public final class PaymentOption implements Serializable {

    private static final long serialVersionUID = 1L;

    public String phoneNumber = "";
    public String state = "";
    public String message = "disabled";
    public String color = "#2d2d2d";
}
