package nxm.ice.lib;

/**
 * Base of each core's family class (e.g. DUC), which holds the core's constants and its variants:
 * JVM (pure Java, runs here) and CPU/ICE/VHS (native, on the card). A caller gets a core by creating
 * the variant, e.g. new DUC.JVM(), then init(), set(...), open(), process(in,out), close().
 */
public abstract class CoreFactory {
}
