package internal.checks;

import static org.junit.Assert.*;

import org.junit.Test;

/** NullCheckKt's exceptions, with the helper's own frames cut from their traces. */
public class NullCheckKtTest {

    /** Stands where Kotlin's generated parameter check sits: one call between the method and the thrower. */
    private static void checkParameter(Object value, String name) {
        if (value == null) NullCheckKt.throwParameterIsNullException(name);
    }

    private static void greet(String name) {
        checkParameter(name, "name");
    }

    @Test
    public void throwsWithTheCallerOnTopOfTheTrace() {
        NullCheckKt.checkNotNull("x", "value");
        try {
            NullCheckKt.checkNotNull(null, "value");
            fail();
        } catch (IllegalStateException e) {
            assertEquals("value must not be null", e.getMessage());
            assertEquals("throwsWithTheCallerOnTopOfTheTrace", e.getStackTrace()[0].getMethodName());
        }
        try {
            greet(null);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Parameter specified as non-null is null: method " + NullCheckKtTest.class.getName() + ".greet, parameter name", e.getMessage());
            assertEquals("checkParameter", e.getStackTrace()[0].getMethodName());
        }
    }
}
