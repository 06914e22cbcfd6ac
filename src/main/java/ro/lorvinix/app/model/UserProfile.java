/*
 * Serializable user profile with personal data, credentials and payment settings; askPin defaults
 * to always and payment starts with default options.
 */
package ro.lorvinix.app.model;

import java.io.Serializable;

public final class UserProfile implements Serializable {

    private static final long serialVersionUID = 1L;

    public String firstName;
    public String lastName;
    public String sex;
    public String dob;
    public String password;
    public String email;
    public String askPin = "always";
    public PaymentSettings payment = new PaymentSettings();
}
