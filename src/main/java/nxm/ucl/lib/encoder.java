package nxm.ucl.lib;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Base64 encoding of credentials ("user:pass") for HTTP Basic authentication. */
public class encoder {

    public encoder() {
    }

    /** Base64 of the UTF-8 bytes of the given text. */
    public String encodeBase64(String text) {
        // UTF-8 is fixed, so the result never depends on the platform's default charset.
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
