package com.obvanix.utils.network;

import org.json.JSONObject;

/**
 * A server reply {"code": n, "msg": "...", "data": ...}; code 0 is success. data is kept as
 * its JSON text ("" when absent).
 */
public class HttpMoudleBase {
    public static final int CODE_SUCCESS = 0;

    private int code;
    private String msg;
    private String data;

    public HttpMoudleBase(int code, String msg, String data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    /** Reads a reply; throws when the text is not a JSON object with a code. */
    public static HttpMoudleBase parse(String json) throws Exception {
        JSONObject obj = new JSONObject(json);
        Object data = obj.opt("data");
        return new HttpMoudleBase(obj.getInt("code"), obj.optString("msg"),
                data == null || data == JSONObject.NULL ? "" : data.toString());
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
