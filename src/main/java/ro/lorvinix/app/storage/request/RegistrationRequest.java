/*
 * Holds first and last name, email, sex, dob and password, all as strings.
 */
package ro.lorvinix.app.storage.request;

public final class RegistrationRequest {
    public String firstName;
    public String lastName;
    public String email;
    public String sex;
    public String dob;
    public String password;
}
