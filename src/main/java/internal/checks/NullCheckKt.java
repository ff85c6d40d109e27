/*
 * Helpers that throw null-related exceptions after trimming this class's frames from the stack
 * trace, so the trace starts in the caller.
 */
package internal.checks;

import java.util.Arrays;

import kotlin.KotlinNullPointerException;

public class NullCheckKt {

    public static void throwJavaNpe() {
        throw sanitizeStackTrace(new KotlinNullPointerException());
    }

    public static void checkNotNull(Object object, String message) {
        if (object == null) {
            throw (IllegalStateException) sanitizeStackTrace(new IllegalStateException(message + " must not be null"));
        }
    }

    public static void throwParameterIsNullException(String paramName) {
        // The class and method named in the message come from index 3 of the current thread's
        // stack trace.
        StackTraceElement cause = Thread.currentThread().getStackTrace()[3];
        String className = cause.getClassName();
        String methodName = cause.getMethodName();

        IllegalArgumentException exception = new IllegalArgumentException("Parameter specified as non-null is null: method " + className + "." + methodName + ", parameter " + paramName);
        throw (IllegalArgumentException) sanitizeStackTrace(exception);
    }

    // drops this class's own frames from the top of the stack trace
    public static <T extends Throwable> T sanitizeStackTrace(T throwable) {
        String className = NullCheckKt.class.getName();
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        int size = stackTrace.length;
        int lastIntrinsic = -1;

        for (int i = 0; i < size; ++i) {
            if (className.equals(stackTrace[i].getClassName())) {
                lastIntrinsic = i;
            }
        }

        // Cuts at the last frame of this class anywhere in the trace. Example: frames
        // [NullCheckKt, A, B] give [A, B]; with no NullCheckKt frame, lastIntrinsic stays -1 and
        // the whole trace is kept.
        throwable.setStackTrace(Arrays.copyOfRange(stackTrace, lastIntrinsic + 1, size));
        return throwable;
    }
}
