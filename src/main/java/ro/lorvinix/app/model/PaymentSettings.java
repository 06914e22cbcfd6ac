/*
 * Groups the ctb and card payment options, each created with its defaults so neither starts null.
 */
package ro.lorvinix.app.model;

import java.io.Serializable;

public final class PaymentSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    public PaymentOption ctb = new PaymentOption();
    public PaymentOption card = new PaymentOption();
}
