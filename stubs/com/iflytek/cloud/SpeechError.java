/* Stand-in for the iFlytek cloud speech service (com.iflytek.cloud.SpeechError): a session error
 * with the service's code (10118 no speech, 20006 recorder failure). */
package com.iflytek.cloud;

public class SpeechError extends Exception {
    public static final int ERROR_NO_SPEECH = 10118;
    public static final int ERROR_AUDIO_RECORD = 20006;

    private final int code;

    public SpeechError(int code, String description) {
        super(description);
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }
}
