package runtime;

/**
 * Thrown by NullCheckKt.throwJavaNpe where a value that must not be null is null.
 */
public class NullValueException extends NullPointerException {

    public NullValueException() {
        super();
    }
}
