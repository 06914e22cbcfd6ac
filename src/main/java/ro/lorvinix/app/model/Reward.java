/*
 * Serializable reward record with text, price, images, merchant, shops, a remaining-time value, a
 * progress string and a button style. receiveTime is stamped at creation, and the button defaults
 * to an active one with fixed colours.
 */
package ro.lorvinix.app.model;

import java.io.Serializable;

public final class Reward implements Serializable {

    private static final long serialVersionUID = 1L;

    public String _id;

    public String text;
    public Price value;
    public String bText;
    public String gridImage;
    public String[] detailImages;
    public Merchant merchant;
    public Shop[] shops;
    public long timeLeft = 0;
    public String progress = "";
    public RewardButtonStyle button = new RewardButtonStyle();

    public long receiveTime = System.currentTimeMillis();

    public static final class RewardButtonStyle implements Serializable {
        public String text = "BUY NOW";
        public boolean active = true;
        public String inactiveMessage = null;
        public String color = "#D52700";
        public String textColor = "#FFFFFF";
    }
}
