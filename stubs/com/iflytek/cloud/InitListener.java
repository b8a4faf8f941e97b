/* Stand-in for the iFlytek cloud speech service (com.iflytek.cloud.InitListener): told the
 * recognizer's set-up code (0 = ready). */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
