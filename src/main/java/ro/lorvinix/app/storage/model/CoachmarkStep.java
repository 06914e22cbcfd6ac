/*
 * Holds four strings for one coachmark step: image, text, ok and action.
 */
package ro.lorvinix.app.storage.model;

public final class CoachmarkStep {
    public String image;
    public String text;
    public String ok;
    public String action;
}
