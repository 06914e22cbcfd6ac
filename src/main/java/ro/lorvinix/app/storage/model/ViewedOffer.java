/*
 * Holds one viewed_offers row: offer id, view timestamp and campaign type.
 */
package ro.lorvinix.app.storage.model;

import ro.lorvinix.app.storage.CampaignType;

public final class ViewedOffer {
    public String _id;
    public long timestamp;
    public CampaignType type;
}
