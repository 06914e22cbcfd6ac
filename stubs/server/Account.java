/*
 * Part of the stand-in for the LorviNix API server (see StubServer): one user account, kept in
 * memory.
 */
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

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

    // Offers (CampaignApi): the account's clipped and loved offers, the offers and shares whose
    // points it has been given ("facebook:offer-id"), the comments it reported ("offer-id#index")
    // and the viewed offers the app uploaded.
    public final Set<String> clipped = new LinkedHashSet<String>();
    public final Set<String> loved = new HashSet<String>();
    public final Set<String> pointsGiven = new HashSet<String>();
    public final List<String> reported = new ArrayList<String>();
    public final List<JsonObject> viewed = new ArrayList<JsonObject>();

    // Rewards (RewardApi): the rewards whose view points the account has had.
    public final Set<String> rewardsViewed = ConcurrentHashMap.newKeySet();

    // Payment PIN (PaymentApi); whether it is set and when it is asked are profile.pinSet and profile.askPin.
    /** The account's payment PIN, four digits, or null. */
    public String pin;

    // Settings (SettingsApi, PhoneApi)
    /** The uploaded photo (JPEG) and the id its URL carries, or null. */
    public byte[] photoJpeg;
    public String photoId;
    /** The code issued for the payment (CTB) phone and for the account phone while they wait for it, or null. */
    public String ctbCode;
    public String phoneCode;

    public Account() {
        // A new account has no payment phone yet: its CTB option is inactive.
        profile.payment.ctb.state = "inactive";
    }
}
