/*
 * Holds a single validationCode string, the same shape as CodeRequest.
 */
package ro.lorvinix.app.storage.request;

public final class ConfirmCodeRequest {
    public String validationCode;
}
