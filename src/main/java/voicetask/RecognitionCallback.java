/*
 * Listens to the speech recognizer for the voice search screen, which it reaches through the
 * shared holder. A result puts its first match through the screen's handling of spoken text, while
 * an empty result or any error shows the re-input button again. Every other recognizer callback
 * does nothing.
 */
package voicetask;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.view.View;

import com.brisabex.with.R;
import com.brisabex.with.voice.VoiceSearchActivity;

import java.util.ArrayList;

import speech.SpeechRecognizerHolder;

/**
 * Receives the speech recognizer's results: the best match is shown and handled as the spoken
 * text; when nothing was recognised the re-input button comes back so the user can speak again.
 */
public final class RecognitionCallback implements RecognitionListener {

    public final SpeechRecognizerHolder holder;

    public RecognitionCallback(SpeechRecognizerHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onResults(Bundle results) {
        // The holder's activity can be null once the screen has gone, and then the result is
        // dropped. A non-null activity of any other class would fail this cast.
        VoiceSearchActivity activity = (VoiceSearchActivity) holder.activity;
        if (activity == null) {
            return;
        }
        // Only the first entry of the match list is used. A missing list and an empty one are
        // treated the same way.
        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (matches == null || matches.isEmpty()) {
            activity.findViewById(R.id.bt_voice_re_input).setVisibility(View.VISIBLE);
        } else {
            activity.showVoiceResult(matches.get(0));
        }
    }

    /**
     * Every error code, whatever its value, leads to the same outcome: the user gets the button to
     * speak again.
     */
    @Override
    public void onError(int error) {
        VoiceSearchActivity activity = (VoiceSearchActivity) holder.activity;
        if (activity != null) {
            activity.findViewById(R.id.bt_voice_re_input).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Readiness, speech level, buffers, partial results and events are ignored.
     */
    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
