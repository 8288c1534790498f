// Stand-in for the iFlytek speech SDK's SpeechError (com.iflytek.cloud). The stand-in never fails,
// so none is made.
package com.iflytek.cloud;

public class SpeechError {
}
