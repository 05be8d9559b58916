package a;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Stand-in for OkHttp's ResponseBody under the minifier's name a.ac: e() reads its bytes.
 */
public class ac {
    private final ResponseBody body;

    public ac(ResponseBody body) {
        this.body = body;
    }

    public byte[] e() throws IOException {
        return body.bytes();
    }
}
