/*
 * Gson target for user-list replies. It exposes body.status and the comma-separated body.userIds
 * string, such as 460,461, and ignores head and errorCode.
 */
package com.telritro.junlinvoice.bean;

/**
 * 用户列表响应：{"head":{...},"body":{"status":"success","errorCode":"0","userIds":"460,461"}}
 */
public class UserLisaBean {
    private Body body;

    public String getStatus() {
        return body.status;
    }

    public String getUserIds() {
        return body.userIds;
    }

    static class Body {
        String status;
        String userIds;
    }
}
