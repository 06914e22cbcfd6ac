/*
 * Phone number and state, defaulting to an empty number and inactive.
 */
package ro.lorvinix.app.model;

public final class PhoneState {
    public String number = "";
    public String state = "inactive";
}
