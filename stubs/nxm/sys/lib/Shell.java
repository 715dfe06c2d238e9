// Stand-in for the host framework's class Shell: holds only the members this code base calls.
package nxm.sys.lib;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import nxm.sys.inc.Keyable;

/**
 * The start of the program and the runner of commands.
 * <pre>
 *   java nxm.sys.lib.Shell CMD ARGS...   runs one command
 *   java nxm.sys.lib.Shell               reads commands from standard input, one a line, until EOF or EXIT
 * </pre>
 * A command name is matched, ignoring case, to a class in nxm.{ucl,audio,net,dsp}.{prim,intr}
 * (primitives lower-case, intrinsics capitalised). The command is driven as the host does:
 * open(); unless that returned 9, process() until it returns 9 (-1 = nothing to do yet: sleep
 * M.pause and call again), queued messages handed to processMessage() between calls; then close().
 * /BG runs it in the background (its id is /ID=.. or the command name). Built-ins:
 * <pre>
 *   RES                    list the results          RES name        show one result
 *   RES name value         set a result ("{}" = empty table, "{A=1}" = table)
 *   SEND id name [info [data]]   post a message to a running command
 *   STOP id                finish a background command     PAUSE sec    wait
 *   EXIT                   stop background commands and end
 * </pre>
 * Messages sent to "MAIN" are printed after each command line.
 */
public class Shell {
  private static final String[] AREAS = {"ucl", "audio", "net", "dsp"};
  private static final String[] KINDS = {"prim", "intr"};
  private static final Map<String,Command> background = new LinkedHashMap<String,Command>();
  private static Midas shared;
  private static int priv;

  /** Runs one command (the arguments), or reads commands from standard input. */
  public static void main(String[] args) {
    Midas M = getSharedMidasContext();
    int rc = 0;
    if (args.length > 0) {
      rc = run(M, joinArgs(args));
      stopAll(M, false);
    }
    else {
      BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
      boolean prompt = System.console() != null;
      try {
        while (true) {
          if (prompt) { System.out.print("nM> "); System.out.flush(); }
          String line = in.readLine();
          if (line == null) break;
          line = line.trim();
          if (line.length() == 0 || line.startsWith("!") || line.startsWith("#")) continue;
          if (parseCommand(M, line).getCommand().equals("EXIT")) break;
          rc = run(M, line);
        }
      }
      catch (IOException e) { M.error("Shell: cannot read standard input: " + e.getMessage()); rc = 1; }
      stopAll(M, true);
    }
    System.out.flush();
    System.exit(rc);
  }

  /** Joins program arguments into a command line, quoting values that hold blanks. */
  private static String joinArgs(String[] args) {
    StringBuilder sb = new StringBuilder();
    for (String a : args) {
      if (sb.length() > 0) sb.append(' ');
      if (a.matches(".*\\s.*") && !a.startsWith("\"")) {
        int eq = a.indexOf('=');
        sb.append((eq > 0) ? a.substring(0, eq + 1) + '"' + a.substring(eq + 1) + '"' : '"' + a + '"');
      }
      else sb.append(a);
    }
    return sb.toString();
  }

  /**
   * Runs one command line in the context M: a built-in, or a command class by name.
   * Returns 0 when it ran (or went to the background), 1 on an error (reported on M).
   */
  public static int run(Midas M, String line) {
    int rc;
    try {
      Args a = parseCommand(M, line);
      String name = a.getCommand();
      if (name.length() == 0) return 0;
      if (name.equals("EXIT")) { stopAll(M, true); rc = 0; }
      else if (isBuiltin(name)) rc = builtin(M, name, a);
      else {
        Command c = loadCommand(M, a);
        if (c == null) { M.error("Unknown command: " + name); rc = 1; }
        else rc = execCommand(M, c);
      }
    }
    catch (RuntimeException e) { report(M, e); rc = 1; }
    showMainMessages(M);
    return rc;
  }

  /** Same as {@link #run(Midas,String)}. */
  public static int execCommand(Midas M, String line) { return run(M, line); }

  /** Same as {@link #run(Midas,String)}. */
  public static void runCommand(Midas M, String line) { run(M, line); }

  /** Runs a command line and waits for it, even with /BG. */
  public static int execCommandAndWait(Midas M, String line) {
    Args a = parseCommand(M, line);
    if (isBuiltin(a.getCommand()) || a.getCommand().equals("EXIT")) return run(M, line);
    Command c = loadCommand(M, a);
    if (c == null) { M.error("Unknown command: " + a.getCommand()); return 1; }
    return drive(M, c);
  }

  public static Args parseCommand(Midas M, String line) { return new Args(M, line); }

  /** The command class for a name (ignoring case), or null. */
  public static Class<? extends Command> findCommand(String name) {
    if (name == null || name.length() == 0 || !name.matches("[A-Za-z_][A-Za-z0-9_]*")) return null;
    String lower = name.toLowerCase();
    String cap = Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
    for (String area : AREAS) {
      for (String kind : KINDS) {
        for (String n : new String[] {lower, cap, name}) {
          try {
            Class<?> c = Class.forName("nxm." + area + "." + kind + "." + n);
            if (Command.class.isAssignableFrom(c)) return c.asSubclass(Command.class);
          }
          catch (ClassNotFoundException | NoClassDefFoundError e) { /* not this one */ }
        }
      }
    }
    return null;
  }

  /** Makes the command named by args and fills its M, MA, MR and MQ; null if unknown. */
  public static Command loadCommand(Midas M, Args args) {
    Class<? extends Command> cls = findCommand(args.getCommand());
    if (cls == null) return null;
    Command c;
    try { c = cls.getDeclaredConstructor().newInstance(); }
    catch (ReflectiveOperationException | LinkageError e) {
      throw new MidasException("Cannot load command " + args.getCommand() + ": " + e, e);
    }
    c.M = M;
    c.MA = args;
    c.MR = M.results;
    c.MQ = new MessageQueue(M, c);
    c.id = M.registry.putInstance(args.getS("/ID", args.getCommand()), c.MQ);
    if (c instanceof Primitive) {
      Primitive p = (Primitive)c;
      p.verbose = args.getState("/VERBOSE");
      p.xfer = args.getL("/TL", p.bufSize);
    }
    return c;
  }

  /** Drives a loaded command (in the background with /BG); 0 when it ran well, 1 on an error. */
  public static int execCommand(Midas M, Command c) {
    if (c.MA != null && c.MA.getState("/BG")) {
      synchronized (background) { background.put(c.id, c); }
      Thread t = new Thread(() -> drive(M, c), "cmd-" + c.id);
      t.start();
      // the next line of the caller may talk to the command: return once its open() has run
      synchronized (c) {
        while (!c.opened && !c.done) try { c.wait(100); } catch (InterruptedException e) { break; }
      }
      return 0;
    }
    return drive(M, c);
  }

  private static int drive(Midas M, Command c) {
    int status = 0;
    c.state = Command.RUNNING;
    try {
      int s = c.open();
      synchronized (c) { c.opened = true; c.notifyAll(); }
      while (s != 9 && c.state != Command.FINISH) {
        for (int n = c.MQ.size(); n > 0; n--) {
          Message m = c.MQ.get();
          // an EXIT message the command leaves unhandled ends it
          if (m != null && c.processMessage(m) == -1 && "EXIT".equalsIgnoreCase(m.name)) c.state = Command.FINISH;
        }
        if (c.state == Command.FINISH) break;
        s = c.process();
        if (s == -1) Thread.sleep(Math.max(1L, (long)(M.pause * 1000)));
      }
    }
    catch (InterruptedException e) { c.interrupt = true; }
    catch (Throwable e) { report(M, e); status = 1; }
    finally {
      try { c.close(); }
      catch (Throwable e) { report(M, e); status = 1; }
      c.state = Command.FINISH;
      c.done = true;
      M.registry.remove(c.id);
      synchronized (background) { background.remove(c.id); }
    }
    return status;
  }

  private static void report(Midas M, Throwable e) {
    String msg = e.getMessage();
    M.error((e instanceof MidasException && msg != null) ? msg : String.valueOf(e));
    if (e.getCause() != null) M.error("  caused by " + e.getCause());
  }

  /** Finishes the background commands (state 9) and waits for them when wait is set. */
  private static void stopAll(Midas M, boolean stop) {
    List<Command> l;
    synchronized (background) { l = new ArrayList<Command>(background.values()); }
    for (Command c : l) {
      if (stop) c.state = Command.FINISH;
      c.waitDone(stop ? 30 : 1e9);
    }
    showMainMessages(M);
  }

  private static void showMainMessages(Midas M) {
    MessageQueue q = M.registry.get("MAIN");
    for (Message m = (q == null) ? null : q.get(); m != null; m = q.get()) M.println("MESSAGE: " + m);
  }

  private static boolean isBuiltin(String name) {
    return name.equals("RES") || name.equals("SEND") || name.equals("STOP") || name.equals("PAUSE")
        || name.equals("KEY");
  }

  private static int builtin(Midas M, String name, Args a) {
    if (name.equals("PAUSE")) { Time.sleep(a.getNArgs() > 0 ? Convert.o2d(a.getS(1)) : 1); return 0; }
    if (name.equals("STOP") || name.equals("SEND") || name.equals("KEY")) {
      String id = a.getS(1).toUpperCase();
      Command c;
      synchronized (background) { c = background.get(id); }
      MessageQueue q = M.registry.get(id);
      if (q == null) { M.warning(name + ": no running command " + id); return 1; }
      if (name.equals("STOP")) { if (c != null) c.state = Command.FINISH; return 0; }
      if (name.equals("KEY")) {  // KEY id NAME [value]: set a key of a running Keyable command
        if (!(c instanceof Keyable)) { M.warning("KEY: " + id + " takes no keys"); return 1; }
        M.println(a.getS(2).toUpperCase() + " = " + ((Keyable)c).setKey(a.getS(2).toUpperCase(), a.getNArgs() > 2 ? a.getS(3) : null));
        return 0;
      }
      String info = a.getS(3);
      q.put(new Message(a.getS(2), info.isEmpty() ? 0 : Convert.o2l(info), a.getNArgs() > 3 ? a.getS(4) : null));
      return 0;
    }
    // RES
    if (a.getNArgs() == 0 && a.getNames().isEmpty()) {
      for (Map.Entry<String,Object> e : M.results.entrySet()) M.println(e.getKey() + " = " + e.getValue());
      return 0;
    }
    for (String n : a.getNames()) if (!n.startsWith("/")) M.results.put(n, resValue(a.getS(n)));
    if (!a.getNames().isEmpty()) return 0;
    if (a.getNArgs() >= 2) M.results.put(a.getS(1), resValue(a.getS(2)));
    else if (a.getNArgs() == 1) {
      Object v = M.results.get(a.getS(1));
      M.println(a.getS(1).toUpperCase() + " = " + v);
    }
    return 0;
  }

  private static Object resValue(String v) { return v.trim().startsWith("{") ? new Table(v) : v; }

  // ---- context and environment ---------------------------------------------------------------

  /** The Midas context shared by code outside a command. */
  public static synchronized Midas getSharedMidasContext() {
    if (shared == null) shared = new Midas();
    return shared;
  }

  public static Midas getMidasContext() { return getSharedMidasContext(); }

  public static void info(String text) { getSharedMidasContext().info(text); }

  public static void warning(String text) { getSharedMidasContext().warning(text); }

  public static void setPriv(int level) { priv = level; }

  /** Loads a native library of an option tree; there are none here, so always false. */
  public static boolean loadLibrary(String opt, String dir, String name) { return false; }

  public static boolean isNeXtOpt() { return false; }

  public static boolean isHeadless() { return GraphicsEnvironment.isHeadless(); }

  public static boolean isGradleBuild() { return false; }

  public static boolean isWebStart() { return false; }

  public static boolean isWindows() { return File.separatorChar == '\\'; }

  /** The root of the option trees (system property NMROOT, else the working directory). */
  public static String getNmRoot() { return System.getProperty("NMROOT", new File(".").getAbsolutePath()); }

  public static String getNmPID() { throw new UnsupportedOperationException(); }

  /** The folder NMROOT/nxm/opt/dir/ of an option tree. */
  public static Object getOptPath(String opt, String dir) {
    return getNmRoot() + "/nxm/" + opt.toLowerCase() + "/" + dir + "/";
  }

  public static String getAuxPath(Object aux) { throw new UnsupportedOperationException(); }
}
