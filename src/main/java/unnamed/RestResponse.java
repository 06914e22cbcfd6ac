package unnamed;

/**
 * The outcome of a request to the KitLocate server: its status and the body text.
 */
public class RestResponse {

    public enum Status {
        SUCCESS,
        HTTP_ERROR,
        CONNECTION_FAILED;

        public boolean isSuccess() {
            return this == SUCCESS;
        }
    }

    private final Status status;
    private final String body;

    public RestResponse(Status status, String body) {
        this.status = status;
        this.body = body;
    }

    public Status getStatus() {
        return status;
    }

    public String getBody() {
        return body;
    }
}
