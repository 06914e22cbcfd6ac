/*
 * Holds a single phoneNumber string, the same shape as PhoneNumberRequest.
 */
package ro.lorvinix.app.storage.request;

public final class PhoneRequest {

    public String phoneNumber;

}
