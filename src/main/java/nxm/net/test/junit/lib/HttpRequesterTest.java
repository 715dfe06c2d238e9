/*
 * The test starts a JDK HttpServer on a free loopback port. Its /echo handler answers with the
 * request method and body. doRequest is then called twice: against /echo, where the answer must be
 * both returned and stored under LABEL, and against a path with no handler, where both must be
 * null.
 */
package nxm.net.test.junit.lib;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

import nxm.net.lib.HttpRequester;
import nxm.sys.lib.Midas;
import nxm.sys.test.junit.NMTestCase;

/** HttpRequester.doRequest with a Map: the body goes to the results under LABEL. */
public class HttpRequesterTest extends NMTestCase {

    public HttpRequesterTest(String name) { this(name, (Midas)null); }

    public HttpRequesterTest(String name, Midas midas) { super(name, midas); }

    public void testLabel() throws Exception {
        HttpServer srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        srv.createContext("/echo", x -> {
            // The reply ends with a newline and keeps the single quotes, yet the assertions expect
            // neither, so they rely on HttpRequester changing the body it returns.
            byte[] b = (x.getRequestMethod() + " " + new String(x.getRequestBody().readAllBytes()) + "\n").getBytes();
            x.sendResponseHeaders(200, b.length);
            try (OutputStream o = x.getResponseBody()) { o.write(b); }
        });
        srv.start();
        try {
            Midas M = new Midas();
            Map<String,Object> t = new HashMap<String,Object>();
            t.put("URL", "http://127.0.0.1:" + srv.getAddress().getPort() + "/echo");
            t.put("REQUEST", "PUT");
            t.put("CONTENTTYPE", "application/json");
            t.put("BODY", "{'a':1}");
            t.put("LABEL", "ANSWER");
            assertEquals("PUT {\"a\":1}", new HttpRequester(M).doRequest(t));
            assertEquals("PUT {\"a\":1}", M.results.get("ANSWER"));
            // No context is registered for /none, so the server answers 404.
            t.put("URL", "http://127.0.0.1:" + srv.getAddress().getPort() + "/none");
            t.put("LABEL", "MISSING");
            assertNull(new HttpRequester(M).doRequest(t));
            assertNull(M.results.get("MISSING"));
        } finally {
            srv.stop(0);
        }
    }
}
