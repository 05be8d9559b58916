package a;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Stand-in for OkHttp's Call under the minifier's name a.e: wraps an okhttp3.Call, and
 * {@link #a(f)} enqueues it, handing its outcome to an {@link f}.
 */
public class e {
    private final Call call;

    public e(Call call) {
        this.call = call;
    }

    public void a(final f callback) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException failure) {
                callback.a(e.this, failure);
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                try (Response closing = response) {
                    callback.a(e.this, new ab(response));
                }
            }
        });
    }
}
