/*
 * Holds a user's profile state. This covers name, login and notification preferences, photo and
 * its update time, point counts, and PIN settings. It also holds the push registration id and
 * version, categories, license bytes, developer tool names, and nested payment and phone objects.
 * Most fields have defaults, so a new profile can be filled in gradually.
 */
package ro.lorvinix.app.storage.model;

import java.util.ArrayList;

import ro.lorvinix.app.model.PaymentSettings;
import ro.lorvinix.app.model.PhoneState;

public class UserProfile {
    public String firstName;
    public String lastName;

    public boolean loggedIn    = false;
    public boolean notificationQuietHours = true;
    public int     notifications = 1;
    public String  photo       = null;
    public long    lastPhotoUpdate = 0L;
    public int     points;
    public boolean linkedWithFacebook = false;

    public long    lorvinixPoints;

    public boolean pinSet      = false;
    public String  askPin      = "always";

    public String  gcmRegistrationId = "";
    public int     gcmRegistrationAppVersion = 0;

    public ArrayList<String> categories = new ArrayList<String>();

    public byte[] neoReaderLicense = null;
    public String[] developerTools = new String[0];
	
    public PaymentSettings payment = new PaymentSettings();

    public PhoneState      phone       = new PhoneState();
}
