/*
 * Lists the campaign kinds and maps them to and from lowercase text names, using STANDARD for any
 * string it does not recognise.
 */
package ro.lorvinix.app.storage;

public enum CampaignType {
    CLIPPED, STANDARD, NEAR, PUSH;

    public static CampaignType fromString(String o) {
        o = o.trim();
        if (o.compareToIgnoreCase(CampaignType.NEAR.toString()) == 0) {
            return NEAR;
        }
        // STANDARD and PUSH compare case-sensitively, so "Push" falls through to STANDARD, while
        // "NEAR" or "Clipped" still match.
        if (o.compareTo(CampaignType.STANDARD.toString()) == 0) {
            return STANDARD;
        }
        if (o.compareToIgnoreCase(CampaignType.CLIPPED.toString()) == 0) {
            return CLIPPED;
        }
        if (o.compareTo(CampaignType.PUSH.toString()) == 0) {
            return PUSH;
        }
        return STANDARD;
    }


    @Override
    public final String toString() {
        // The lowercase names returned here are the ones fromString matches against.
        switch (this) {
            case CLIPPED:
                return "clipped";
            case NEAR:
                return "near";
            case PUSH:
                return "push";
        }
        return "standard";
    }
}
