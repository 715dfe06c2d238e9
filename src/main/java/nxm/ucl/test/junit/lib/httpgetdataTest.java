/*
 * Runs an HttpServer on a free local port. Its /page handler echoes the request method and body,
 * and answers 401 with a Basic challenge unless the Authorization header matches bob:pw. One
 * httpgetdata goes through GET, POST, a missing path and a wrong password, with its returned text
 * and response code checked each time.
 */
package nxm.ucl.test.junit.lib;

import java.io.OutputStream;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.util.Base64;

import com.sun.net.httpserver.HttpServer;

import nxm.sys.lib.Midas;
import nxm.sys.test.junit.NMTestCase;
import nxm.ucl.lib.httpgetdata;

/** httpgetdata against a server on 127.0.0.1 that wants Basic auth for /page. */
public class httpgetdataTest extends NMTestCase {

    public httpgetdataTest(String name) { this(name, (Midas)null); }

    public httpgetdataTest(String name, Midas midas) { super(name, midas); }

    public void testGetPostAuth() throws Exception {
        HttpServer srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        srv.createContext("/page", x -> {
            String body = new String(x.getRequestBody().readAllBytes());
            // The expected header is built exactly as Basic auth defines it: "Basic " plus the
            // Base64 of "user:password".
            boolean ok = ("Basic " + Base64.getEncoder().encodeToString("bob:pw".getBytes()))
                    .equals(x.getRequestHeaders().getFirst("Authorization"));
            if (!ok) x.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"t\"");
            byte[] b = (x.getRequestMethod() + ":" + body).getBytes();
            x.sendResponseHeaders(ok ? 200 : 401, b.length);
            try (OutputStream o = x.getResponseBody()) { o.write(b); }
        });
        srv.start();
        String url = "http://127.0.0.1:" + srv.getAddress().getPort();
        try {
            httpgetdata hg = new httpgetdata(5000);
            hg.setShowWarn(false);
            hg.setUserPass("bob", "pw");
            // The server's reply has no trailing newline, so the "\n" in the expected text comes
            // from how doRequest returns the body.
            assertEquals("GET:\n", hg.doRequest(url + "/page"));
            // The second argument turns the request into a POST whose body the server echoes back.
            assertEquals("POST:a=1\n", hg.doRequest(url + "/page", "a=1"));
            // /none has no context on the server, so it answers 404, and doRequest gives null
            // while keeping the code.
            assertNull(hg.doRequest(url + "/none"));
            assertEquals(404, hg.getResponseCode());
            hg.setUserPass("bob", "wrong");
            assertNull(hg.doRequest(url + "/page"));
            assertEquals(401, hg.getResponseCode());
        } finally {
            // Authenticator.setDefault is JVM-wide, so it is cleared here to keep these
            // credentials away from later tests.
            Authenticator.setDefault(null);
            srv.stop(0);
        }
    }
}
