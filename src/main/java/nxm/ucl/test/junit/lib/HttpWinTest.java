/*
 * Serves a 6000-paragraph HTML page from an HttpServer on a free local port and has HttpWin load
 * and show it. It then searches the displayable frames for a JEditorPane. It checks that the
 * document text ends with the last paragraph and that the request carried no Authorization header.
 * The window and server are torn down in the finally block.
 */
package nxm.ucl.test.junit.lib;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import com.sun.net.httpserver.HttpServer;

import nxm.sys.lib.Midas;
import nxm.sys.lib.Shell;
import nxm.sys.test.junit.NMTestCase;
import nxm.ucl.lib.HttpWin;

/**
 * HttpWin shows a whole long page fetched from 127.0.0.1, with no Authorization header when no user
 * is set (needs a display: skipped headless).
 */
public class HttpWinTest extends NMTestCase {

    public HttpWinTest(String name) { this(name, (Midas)null); }

    public HttpWinTest(String name, Midas midas) { super(name, midas); }

    public void testLongPage() throws Exception {
        // Frames cannot be created without a display, so the test returns early there.
        if (Shell.isHeadless()) {
            getMidas().info("Skipping HttpWinTest because HEADLESS");
            return;
        }
        StringBuilder sb = new StringBuilder("<html><body>");
        for (int i = 0; i < 6000; i++) sb.append("<p>row ").append(i).append("</p>\n");
        byte[] page = sb.append("<p>THE END</p></body></html>").toString().getBytes();
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        HttpServer srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A one-element array lets the handler lambda record the header. It starts as "none", so
        // assertNull only passes if a request arrived without the header, since getFirst gives
        // null when the header is absent.
        String[] auth = {"none"};
        srv.createContext("/long", x -> {
            auth[0] = x.getRequestHeaders().getFirst("Authorization");
            x.sendResponseHeaders(200, page.length);
            try (OutputStream o = x.getResponseBody()) { o.write(page); }
        });
        srv.start();
        HttpWin w = new HttpWin();
        try {
            w.setPage("http://127.0.0.1:" + srv.getAddress().getPort() + "/long", "text/html");
            w.show();
            // An empty task run with invokeAndWait returns only after events already queued on the
            // event thread have been handled.
            SwingUtilities.invokeAndWait(() -> { });
            JEditorPane p = null;
            // p comes from the first displayable frame that contains a JEditorPane.
            for (Frame f : Frame.getFrames()) if (p == null && f.isDisplayable()) p = find(f);
            String text = p.getDocument().getText(0, p.getDocument().getLength());
            assertTrue(text.trim().endsWith("THE END"));
            assertNull(auth[0]);
        } finally {
            w.destroyFrame();
            srv.stop(0);
        }
    }

    /**
     * Searches children depth first and returns the first JEditorPane found, or null.
     */
    private static JEditorPane find(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof JEditorPane) return (JEditorPane)k;
            if (k instanceof Container && find((Container)k) != null) return find((Container)k);
        }
        return null;
    }
}
