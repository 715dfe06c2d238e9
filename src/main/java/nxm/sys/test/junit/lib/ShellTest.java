/*
 * Runs a confidence command through the shell, but only in a Gradle build, and fails if the status
 * table left in the Midas results reports failures. The constructor fixes the command, adding the
 * baseline addon only when no Midas was passed in.
 */
package nxm.sys.test.junit.lib;

import nxm.sys.lib.Midas;
import nxm.sys.lib.Shell;
import nxm.sys.lib.Table;
import nxm.sys.test.junit.NMTestCase;

/**
 * Executes confidence test for nxm.sys.
 *
 */
public class ShellTest extends NMTestCase {
    private static String BASIC_CONFIDENCE =
        "conf/alttestenv/unittest=false";
    private static String BASELINE_ADDON =
        "/baseline/interactive=false";

    private String confidenceCommand;

    public ShellTest(String methodName) {
        this(methodName, null);
    }

    public ShellTest(String methodName, final Midas midas) {
        super(methodName, midas);

        confidenceCommand =
            (midas != null) ? BASIC_CONFIDENCE : BASIC_CONFIDENCE +
                                                 BASELINE_ADDON;
    }

    public void testRunCommand() {
        if (Shell.isGradleBuild()) {
            info("Shell.runCommand(" + confidenceCommand + ")");

            final Midas midas = getMidas();
            Shell.runCommand(midas, confidenceCommand);

            // If no G_STATUS result was left, no assertion runs. Otherwise the FAIL_COUNT under
            // ALL must parse as an integer and equal zero.
            if (midas.results.get("G_STATUS") != null) {
                final Table result =
                    (Table)((Table)midas.results.get("G_STATUS")).
                    get("ALL");

                int numFailed =
                    Integer.parseInt(result.get("FAIL_COUNT").toString());

                assertEquals("ShellTest " + confidenceCommand +
                             " failed count:", 0, numFailed);
            }
        } else {
            info("nxm.sys.test.junit.lib.ShellTest only activated with Gradle Build");
        }
    }
}
