/*
 * Holds a single phoneNumber string with no default value set.
 */
package ro.lorvinix.app.storage.request;

public final class PhoneNumberRequest {
    public String phoneNumber;
}
