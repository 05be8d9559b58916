package a;

import java.io.IOException;

/**
 * Stand-in for OkHttp's Callback under the minifier's name a.f: receives the outcome of an
 * asynchronous call made through {@link e#a(f)}.
 */
public interface f {
    void a(e call, IOException failure);

    void a(e call, ab response) throws IOException;
}
