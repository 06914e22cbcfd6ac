package unnamed;

/**
 * The result of an initialization: its error, whether the server granted the key, and whether the
 * server was reached at all.
 */
public class InitResult {

    private InitError error;
    private boolean granted;
    private boolean success;

    public InitResult(InitError error, boolean granted) {
        this.error = error;
        this.granted = granted;
    }

    public void setError(InitError error, boolean success) {
        this.error = error;
        this.success = success;
    }

    public void setResult(InitError error, boolean granted, boolean success) {
        this.error = error;
        this.granted = granted;
        this.success = success;
    }

    public InitError getError() {
        return error;
    }

    public boolean isGranted() {
        return granted;
    }

    public boolean isSuccess() {
        return success;
    }
}
