/*
 * Holds two shown flags, both false, and an onboarding step that defaults to null.
 */
package ro.lorvinix.app.storage.model;

public final class Coachmarks {
    public boolean scanButtonShown = false;
    public boolean clipOfferShown = false;
    public CoachmarkStep onboarding = null;
}
