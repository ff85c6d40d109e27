package app.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The public helpers of AppUtils.kt that no screen test reaches. */
public class AppUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Each char of bytes is one byte, as the decoder takes them. */
    private static String decode(String bytes, boolean strict) throws Utf8DecodeException {
        Utf8DecodeOptions options = new Utf8DecodeOptions();
        options.strict = strict;
        return AppUtils.decodeUtf8(bytes, options);
    }

    private static void assertRefused(String bytes) {
        try {
            decode(bytes, false);
            fail("accepted " + bytes);
        } catch (Utf8DecodeException expected) {
        }
    }

    @Test
    public void utf8DecoderStrictAndLenient() throws Exception {
        assertEquals("aé€😀", decode("a\u00C3\u00A9\u00E2\u0082\u00AC\u00F0\u009F\u0098\u0080", true));
        assertRefused("\u00C1\u0081");             // overlong 2-byte "A"
        assertRefused("\u00E0\u0080\u0080");       // overlong 3-byte
        assertRefused("\u00F4\u0090\u0080\u0080"); // above U+10FFFF
        assertRefused("\u00C3");                   // continuation byte missing
        assertRefused("\u00C3\u0041");             // not a continuation byte
        assertRefused("\u0080");                   // stray continuation byte
        // a lone surrogate: strict refuses, lenient replaces it
        try {
            decode("\u00ED\u00A0\u0080", true);
            fail();
        } catch (Utf8DecodeException e) {
            assertEquals("Lone surrogate U+D800 is not a scalar value", e.getMessage());
        }
        assertEquals("x\uFFFDy", decode("x\u00ED\u00A0\u0080y", false));
    }

    @Test
    public void urlEncodingAndQueryStrings() {
        assertEquals("a%20b!'()~%2B%26%C3%A9", AppUtils.urlEncode("a b!'()~+&é"));
        Map<String, String> params = new LinkedHashMap<>();
        assertEquals("", AppUtils.buildQueryString(params));
        params.put("a b", "x&y");
        params.put("k", "é");
        assertEquals("a%20b=x%26y&k=%C3%A9", AppUtils.buildQueryString(params));
        assertEquals("a b c&", AppUtils.urlDecode("a+b%20c%26"));
    }

    private File zip(String... entries) throws IOException {
        File file = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : entries) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes());
            }
        }
        return file;
    }

    @Test
    public void unzipRefusesAnEntryOutsideTheTarget() throws Exception {
        File root = tmp.newFolder("root"), out = new File(root, "out");
        try { // "out2" shares the target's name as a prefix: a plain string check would let it through
            AppUtils.unzip(zip("first.js", "../out2/evil.js").getPath(), out.getPath());
            fail();
        } catch (IOException e) {
            assertEquals("Entry is outside of the target dir: ../out2/evil.js", e.getMessage());
        }
        assertTrue(new File(out, "first.js").isFile()); // entries before the bad one stay
        assertFalse(new File(root, "out2").exists());
    }

    @Test
    public void unzipMakesTheFoldersThatItsEntriesSitIn() throws Exception {
        File out = new File(tmp.getRoot(), "out");
        AppUtils.unzip(zip("js/lib/game.js").getPath(), out.getPath()); // no entry for js/ or js/lib/
        assertEquals("js/lib/game.js", AppUtils.readFileText(new File(out, "js/lib/game.js")));
    }
}
