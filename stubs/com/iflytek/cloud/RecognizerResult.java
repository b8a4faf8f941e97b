/* Stand-in for the iFlytek cloud speech service (com.iflytek.cloud.RecognizerResult): one result
 * piece as JSON ({"sn":..,"ls":..,"ws":[{"cw":[{"w":..}]}]}). */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
