/*
 * Part of the stand-in for the LorviNix API server (see StubServer): one user account, kept in
 * memory.
 */
package server;

import ro.lorvinix.app.net.response.ProfileResponse;

public class Account {

    public String email;
    public String password;
    /** The Facebook access token that signs this account in, or null. */
    public String facebookToken;
    /** How many of the seed's news items the account has seen. */
    public int newsSeen;

    /** What account info replies: name, photo, points, notification, PIN, payment and phone settings. */
    public ProfileResponse profile = new ProfileResponse();

    // Settings (SettingsApi, PhoneApi)
    /** The uploaded photo (JPEG) and the id its URL carries, or null. */
    public byte[] photoJpeg;
    public String photoId;
    /** The code issued for the payment (CTB) phone and for the account phone while they wait for it, or null. */
    public String ctbCode;
    public String phoneCode;
}
