/*
 * Checks that Utils.exec runs its text through a shell, including a pipe and a redirection, and
 * that Utils reads JSON stored under BasePlugin keys. The get forms give null for a missing key,
 * and the opt forms give an empty array or object.
 */
package TorsaTix.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import TorsaTix.skeleton.plugin.BasePlugin;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;

public class UtilsTest {

    private final BasePlugin plugin = new BasePlugin(Map.of("list", "[1,2]", "obj", "{\"a\":\"b\"}"));

    @Test
    public void execRunsShellCommand() throws Exception {
        File dir = Files.createTempDirectory("exec").toFile();
        File made = new File(dir, "made");
        Utils.exec("echo hi | cat > '" + made + "'");
        // The file is polled up to 100 times, 50 ms apart, because the command may still be
        // running when exec returns.
        for (int i = 0; i < 100 && made.length() == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals("hi\n", Files.readString(made.toPath()));
    }

    @Test
    public void storedValuesAndMissingKeys() {
        assertEquals(2, Utils.getJsonArray(plugin, "list").getInt(1));
        assertEquals("b", Utils.getJsonObject(plugin, "obj").getString("a"));
        assertNull(Utils.getJsonArray(plugin, "none"));
        assertNull(Utils.getJsonObject(plugin, "none"));
        assertEquals(2, Utils.optJsonArray(plugin, "list").length());
        assertTrue(Utils.optJsonArray(plugin, "none").isEmpty());
        assertTrue(Utils.optJsonObject(plugin, "none").isEmpty());
    }
}
