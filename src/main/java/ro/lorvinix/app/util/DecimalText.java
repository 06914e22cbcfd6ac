package ro.lorvinix.app.util;

/**
 * Formats a double with six decimals, always using a dot as the decimal separator.
 */
public final class DecimalText {

    public static String format(double value) {
        // The default locale may print 1.5 as "1,500000"; the replace turns it into "1.500000".
        return String.format("%.6f", value).replace(',', '.');
    }
}
