/*
 * Enrolls a user as TimesEnrollActivity does, but sends the request to the secondary enroll path
 * instead of the primary one.
 */
package com.telritro.junlinvoice.activity;

import okhttp3.Callback;

import com.telritro.junlinvoice.VoiceprintApi;

/**
 * 注册新用户（C 组，走次接口）
 */

public class ReadActivity extends TimesEnrollActivity {
    @Override
    protected void enroll(String groupId, String userId, Callback callback) {
        VoiceprintApi.enrollUserSecondary(groupId, userId, callback);
    }
}
