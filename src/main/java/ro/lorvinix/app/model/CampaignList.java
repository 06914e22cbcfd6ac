/*
 * One page of campaigns, with skip, limit and total counts for paging.
 */
package ro.lorvinix.app.model;

import java.io.Serializable;

public final class CampaignList implements Serializable {

    private static final long serialVersionUID = 1L;

    public int skip;
    public int limit;
    public int total;
    public Campaign[] campaigns;

}
