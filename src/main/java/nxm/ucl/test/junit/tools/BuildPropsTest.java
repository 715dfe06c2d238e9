/*
 * Makes a temporary NMROOT containing nxm/tst/cfg/build.props, sets the NMROOT property to it and
 * captures System.out. It then calls BuildProps.main twice. For flags with option tst it expects
 * "-O -g -X": the prepend goes before the base value and the append after it. For deep with a
 * third argument V it expects "set V=" followed by the expanded chain, where ${home}/x becomes
 * ${nmroot}/h/x and then root/h/x. System.out and the previous NMROOT are restored in finally,
 * before the check.
 */
package nxm.ucl.test.junit.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import nxm.sys.lib.Midas;
import nxm.sys.test.junit.NMTestCase;
import tools.BuildProps;

/** tools.BuildProps prints a property of NMROOT/nxm/OPT/cfg/build.props with its prepends, appends and ${vars}. */
public class BuildPropsTest extends NMTestCase {

    public BuildPropsTest(String name) { this(name, (Midas)null); }

    public BuildPropsTest(String name, Midas midas) { super(name, midas); }

    public void testProperty() throws Exception {
        File root = Files.createTempDirectory("nmroot").toFile();
        File cfg = new File(root, "nxm/tst/cfg");
        cfg.mkdirs();
        Files.write(new File(cfg, "build.props").toPath(),
                    "flags=-g\nflags.prepend=-O\nflags.append=-X\nhome=${nmroot}/h\ndeep=${home}/x\n".getBytes());
        String old = System.getProperty("NMROOT");
        PrintStream sysout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setProperty("NMROOT", root.getPath());
        System.setOut(new PrintStream(out, true));
        try {
            BuildProps.main(new String[] {"flags", "tst"});
            BuildProps.main(new String[] {"deep", "tst", "V"});
        }
        finally {
            System.setOut(sysout);
            if (old == null) System.clearProperty("NMROOT"); else System.setProperty("NMROOT", old);
        }
        assertEquals("-O -g -X\nset V=" + root.getPath() + "/h/x\n", out.toString().replace("\r", ""));
    }
}
