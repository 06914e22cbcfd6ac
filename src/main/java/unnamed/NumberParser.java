package unnamed;

/**
 * Reads numbers from settings that may be stored as any number type or as text.
 */
public class NumberParser {

    /**
     * A value that is no number gives 0.
     */
    public static long parseLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? 0L : (long) Double.parseDouble(value.toString());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static boolean toBoolean(float value) {
        return value != 0f;
    }
}
