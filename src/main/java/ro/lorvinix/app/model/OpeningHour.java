/*
 * Serializable opening-hours entry holding dow with open and close times as doubles.
 */
package ro.lorvinix.app.model;

import java.io.Serializable;

public final class OpeningHour implements Serializable {

    private static final long serialVersionUID = 1L;

    public int dow;
    public double open;
    public double close;
}
