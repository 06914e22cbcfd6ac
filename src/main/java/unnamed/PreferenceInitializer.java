package unnamed;

import com.kl.kitlocate.shared.KLConstants;

/**
 * Settings written once, on the first initialization after install.
 */
public class PreferenceInitializer {

    public static void prepare(PrefsStore prefs) {
        if (prefs.getBoolean(KLConstants.settingFirstRunFlag)) {
            prefs.put(KLConstants.settingInstallTime, LocateHelper.getSafeTimestamp());
            prefs.put(KLConstants.settingFirstRunFlag, false);
        }
    }
}
