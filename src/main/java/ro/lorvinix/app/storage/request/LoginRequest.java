/*
 * Holds an email and a password, both as plain strings.
 */
package ro.lorvinix.app.storage.request;

public final class LoginRequest {
    public String email;
    public String password;
}
