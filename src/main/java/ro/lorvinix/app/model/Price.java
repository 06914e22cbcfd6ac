/*
 * Serializable price as a value string with its unit.
 */
package ro.lorvinix.app.model;

import java.io.Serializable;

public final class Price implements Serializable {

    private static final long serialVersionUID = 1L;

    public String value;
    public String unit;
}
