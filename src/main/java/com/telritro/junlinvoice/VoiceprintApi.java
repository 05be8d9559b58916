/*
 * Sends every voiceprint request as an asynchronous form POST and hands the outcome to the
 * caller's OkHttp Callback, which OkHttp runs on one of its own threads, not the caller's. The six
 * public methods only choose a path under the primary or secondary prefix and decide whether a
 * userId is sent. post builds the form and queues the call on the one shared client.
 */
package com.telritro.junlinvoice;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 声纹服务接口：每个请求都是一次异步 POST，结果交给传入的回调。
 * 服务地址取系统属性 voiceprint.url，默认 http://localhost:8090/
 */
public class VoiceprintApi {
    /**
     * One client serves all requests. Test code reads its dispatcher to tell when the queued calls
     * have finished.
     */
    static final OkHttpClient client = new OkHttpClient();

    public static void queryUserListPrimary(String groupId, Callback callback) {
        post("primary/query", groupId, null, callback);
    }

    public static void queryUserListSecondary(String groupId, Callback callback) {
        post("secondary/query", groupId, null, callback);
    }

    public static void deleteUserPrimary(String groupId, String userId, Callback callback) {
        post("primary/delete", groupId, userId, callback);
    }

    public static void deleteUserSecondary(String groupId, String userId, Callback callback) {
        post("secondary/delete", groupId, userId, callback);
    }

    public static void enrollUserPrimary(String groupId, String userId, Callback callback) {
        post("primary/enroll", groupId, userId, callback);
    }

    public static void enrollUserSecondary(String groupId, String userId, Callback callback) {
        post("secondary/enroll", groupId, userId, callback);
    }

    private static void post(String path, String groupId, String userId, Callback callback) {
        // groupId is always sent. userId is added only when it is non-null, so the two query calls
        // send groupId alone.
        FormBody.Builder form = new FormBody.Builder().add("groupId", groupId);
        if (userId != null) {
            form.add("userId", userId);
        }
        Request request = new Request.Builder()
                .url(System.getProperty("voiceprint.url", "http://localhost:8090/") + path)
                .post(form.build())
                .build();
        // enqueue returns at once. An I/O error reaches onFailure, and any reply reaches
        // onResponse, including a non-2xx one.
        client.newCall(request).enqueue(callback);
    }
}
