/*
 * Holds old and new PIN strings, with action fixed to "changePin".
 */
package ro.lorvinix.app.storage.request;

public final class ChangePinRequest {
    public String action = "changePin";
    public String oldPin;
    public String newPin;
}
