package unnamed;

/**
 * Outcomes of an initialization, with the code passed to the init callbacks and broadcasts.
 */
public enum InitError {
    SUCCESS(0),
    UNKNOWN(1),
    NO_DEVELOPER_KEY(2),
    DEVELOPER_KEY_INVALID(3),
    NO_INTERNET_CONNECTION(4),
    NO_PERMISSION(5),
    SERVER_UNKNOWN(6),
    USER_HACK(7),
    REST_CLIENT_FAILURE(8),
    FAILURE_CREATING_CONNECTION_PARAMETERS(9),
    INVALID_JSON_OBJECT_FROM_SERVER(10),
    INVALID_JSON_FIELDS_FROM_SERVER(11);

    private final int code;

    InitError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
