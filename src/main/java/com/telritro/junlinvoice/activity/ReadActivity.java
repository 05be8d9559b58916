package com.telritro.junlinvoice.activity;

import a.f;

import com.telritro.junlinvoice.VoiceprintApi;

/**
 * 注册新用户（C 组，走次接口）
 */

public class ReadActivity extends TimesEnrollActivity {
    @Override
    protected void enroll(String groupId, String userId, f callback) {
        VoiceprintApi.enrollUserSecondary(groupId, userId, callback);
    }
}
