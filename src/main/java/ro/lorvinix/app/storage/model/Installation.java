/*
 * Creates an installation record whose id is Sha512Hasher.hash of a random UUID, Build.SERIAL, a
 * fixed text and the current time. It starts with new registration and coachmark objects.
 */
package ro.lorvinix.app.storage.model;

import android.os.Build;

import java.util.UUID;

import ro.lorvinix.app.util.Sha512Hasher;

public class Installation {
    public String id;
    public GcmRegistration gcm;
    public Coachmarks coachmarks;

    public Installation() {
        String installationId = UUID.randomUUID().toString();
        installationId = installationId != null ? installationId : "";

        String serialId = Build.SERIAL;
        serialId = serialId != null ? serialId : "";

        String androidId = "android_id";

        // Including the current time makes the hashed input differ between constructions even when
        // every other part is the same.
        String timestamp = "" + System.currentTimeMillis();

        id = Sha512Hasher.hash(installationId + serialId + androidId + timestamp);
        gcm = new GcmRegistration();
        coachmarks = new Coachmarks();
    }
}
