/*
 * Serializable campaign record filled from JSON, holding its merchant, shops, offer price, button
 * style and comments, with equality and hashing based on _id alone.
 */
package ro.lorvinix.app.model;

import java.io.Serializable;
import java.util.Date;

public final class Campaign implements Serializable {

    private static final long serialVersionUID = 1L;

    public String _id;
    public String name;
    public String flag;
    public String category;
    public String thumb;
    /**
     * Default image reference, kept when parsed data does not supply this field.
     */
    public String listImage = "http://media.example/cmpimages/placeholder_List.jpg";
    public String detImg;
    public int fav;
    public Date startDate;
    public Date endDate;
    public String[] detailImages = {};
    public String text;
    public long timeLeft = 0;
    public Merchant merchant;
    public Shop[] shops;
    public Price offer;
    public CampaignButtonStyle button = new CampaignButtonStyle();
    public int viewPoints;
    public int hasViewPoints;
    public int fb;
    public int tw;
    public int gPlusCount;
    /**
     * Stamped with the creation time in milliseconds, so it records when this object was built.
     */
    public long receiveTime = System.currentTimeMillis();
    public boolean clipped = false;
    public boolean isFavorite;
    public Comment[] comments;

    public String cId;
    public String cName;
    public String cLogo;

    /**
     * Button text, state and hex colours; the defaults describe an active button with no inactive
     * message.
     */
    public static final class CampaignButtonStyle implements Serializable {
        public String text = "BUY NOW";
        public boolean active = true;
        public String inactiveMessage = null;
        public String color = "#D52700";
        public String textColor = "#FFFFFF";
    }

    @Override
    public final boolean equals(Object o) {
        // Two campaigns are equal when their _id strings compare equal; every other field is
        // ignored, so a refreshed copy equals the old one.
        return (o instanceof Campaign) && ((Campaign) o)._id.compareTo(_id) == 0;
    }

    @Override
    public final int hashCode() {
        // Agrees with equals by hashing _id only, with 0 when _id is missing.
        return _id == null ? 0 : _id.hashCode();
    }
}
