/*
 * Checks AppIdentity's token rule on null and on two strings that differ by one character, then
 * the printed form from the builder and from the two-argument constructor.
 */
package app.identity;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AppIdentity's token rule, the builder's trimming and the printed form. */
@RunWith(RobolectricTestRunner.class)
public class AppIdentityTest {

    @Test
    public void tokenRuleBuilderAndPrintedForm() {
        assertFalse(AppIdentity.isValidToken(null));
        // Sixteen characters are refused and the same string with a seventeenth is accepted.
        assertFalse(AppIdentity.isValidToken("0123456789abcdef"));
        assertTrue(AppIdentity.isValidToken("0123456789abcdefg"));

        // The builder's own argument shows nowhere in the output, app id and token are printed
        // trimmed, and the unset user id prints as N/A.
        AppIdentity built = new AppIdentity.AppIdentityBuilder(" old ").setAppId("  app-1 ").setSecurityToken(" tok ").build();
        assertEquals("AppId - app-1\nUserId - N/A\nSecurityToken - tok", built.toString());
        assertEquals("AppId - a\nUserId - u\nSecurityToken - N/A", new AppIdentity("a", "u").toString());
    }
}
