/*
 * Serializable merchant record with id, name, logo and map marker image reference.
 */
package ro.lorvinix.app.model;

import java.io.Serializable;

public final class Merchant implements Serializable {

    private static final long serialVersionUID = 1L;

    public String merchantId;
    public String name;
    public String logo;
    public String mapMarkerImage;
}
