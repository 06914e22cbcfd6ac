/*
 * API result that also carries a campaign button style, created with the default active button.
 */
package ro.lorvinix.app.model;

import java.io.Serializable;

import ro.lorvinix.app.net.ApiResult;

public final class CampaignDetailResponse extends ApiResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public Campaign.CampaignButtonStyle button = new Campaign.CampaignButtonStyle();
}
