package ad.engine;

/**
 * Error passed to logError and InitCallback.onFailure, with the SDK's error code.
 */
public class ErrorResult extends Exception {
    public final int code;

    public ErrorResult(int code, String message) {
        super(message);
        this.code = code;
    }

    public ErrorResult(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public ErrorResult(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }
}
