package a;

import okhttp3.Response;

/**
 * Stand-in for OkHttp's Response under the minifier's name a.ab: c() tells a 2xx status,
 * f() gives the body.
 */
public class ab {
    private final Response response;

    public ab(Response response) {
        this.response = response;
    }

    public boolean c() {
        return response.isSuccessful();
    }

    public ac f() {
        return new ac(response.body());
    }
}
