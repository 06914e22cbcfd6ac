/*
 * Serializable shop record with contact data, rating, owning companies, opening hours, coordinates
 * in loc, comments and a nested panorama camera view. Both id fields start as empty strings rather
 * than null.
 */
package ro.lorvinix.app.model;

import java.io.Serializable;

public final class Shop implements Serializable {

    private static final long serialVersionUID = 1L;

    public String _id = "";
    public String id = "";
    public String name;
    public String img;
    public String logo;
    public String cat;
    public float rating;
    public int checkins;
    public String tel;
    public Merchant[] companies;
    public String address;
    public OpeningHour[] openHours;
    public double[] loc;
    public Comment[] comments;
    public ShopPanorama panorama;

    public static final class ShopPanorama implements Serializable {
        public float bearing;
        public float tilt;
        public float zoom;
        public double latitude;
        public double longitude;
    }
}
