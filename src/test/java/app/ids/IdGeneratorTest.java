package app.ids;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** IdGenerator's base-64 stamps and the counter for repeats within one millisecond. */
public class IdGeneratorTest {

    @Test
    public void encodesBase64AndNumbersRepeatsOfOneStamp() {
        assertEquals("0", IdGenerator.encode(0));
        assertEquals("10", IdGenerator.encode(64));

        IdGenerator.lastStamp = null;
        Set<String> ids = new HashSet<>();
        String previous = null;
        int repeats = 0;
        for (int i = 0; i < 2000; i++) {
            String id = IdGenerator.generate();
            assertTrue(ids.add(id));
            int dot = id.indexOf('.');
            if (dot >= 0) {
                repeats++;
                String stamp = id.substring(0, dot);
                long count = 0;
                for (char c : id.substring(dot + 1).toCharArray()) count = count * 64 + IdGenerator.digitValues.get(c);
                // the first repeat of a stamp is ".0", the next ones count on from the id before
                assertEquals(count == 0 ? stamp : stamp + "." + IdGenerator.encode(count - 1), previous);
            }
            previous = id;
        }
        assertTrue(repeats > 0);
    }
}
