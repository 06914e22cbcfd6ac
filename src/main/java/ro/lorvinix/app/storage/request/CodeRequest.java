/*
 * Holds a single validationCode string with no default value set.
 */
package ro.lorvinix.app.storage.request;

public final class CodeRequest {

    public String validationCode;

}
