/*
 * Holds an id and an action name, both as plain strings.
 */
package ro.lorvinix.app.storage.request;

public final class ActionRequest {
    public String id;
    public String action;
}
