// Stand-in for the iFlytek speech SDK's SpeechSynthesizer (com.iflytek.cloud). No sound is made:
// startSpeaking tells the listener it began and completed speaking the text.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechSynthesizer {

    private SpeechSynthesizer() {
    }

    /** Reports success (0) to the listener, if one is given. */
    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        if (listener != null) {
            listener.onInit(0);
        }
        return new SpeechSynthesizer();
    }

    /** Returns 0, the SDK's success code. */
    public int startSpeaking(String text, SynthesizerListener listener) {
        listener.onSpeakBegin();
        listener.onCompleted(null);
        return 0;
    }
}
