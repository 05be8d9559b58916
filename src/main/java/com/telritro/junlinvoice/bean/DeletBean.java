/*
 * Gson target for delete and enroll replies. Only body.status is read, and every other field is
 * ignored.
 */
package com.telritro.junlinvoice.bean;

/**
 * 删除（及注册）响应：{"head":{...},"body":{"status":"success","errorCode":"0",...}}
 */
public class DeletBean {
    private Body body;

    public String getStatus() {
        return body.status;
    }

    static class Body {
        String status;
    }
}
