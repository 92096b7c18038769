/*
 * Holds at most one platform SpeechRecognizer, in the recognizer field. Each subscription to
 * listen posts its setup to the main looper, destroys any earlier recognizer, then starts
 * free-form recognition with partial results. Platform errors become IllegalStateException
 * carrying the numeric error code.
 */
package app.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.Locale;

import io.reactivex.Observable;

/**
 * Voice search input: listen() emits the recognizer's partial and final texts and completes when
 * the user stops speaking; stop() ends the session. The platform recognizer is driven on the main
 * thread, whatever thread subscribes.
 */
public class VoiceRecognizer {
    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Touched only on the main thread: listen sets it inside the posted block, and stop re-posts
     * itself there.
     */
    private SpeechRecognizer recognizer;

    public VoiceRecognizer(Activity activity) {
        this.activity = activity;
    }

    public Observable<String> listen() {
        // Nothing starts until subscribe, and each subscriber starts its own session; a second
        // subscription's stop() destroys the first one's recognizer.
        return Observable.create(emitter -> mainHandler.post(() -> {
            stop();
            if (!SpeechRecognizer.isRecognitionAvailable(activity)) {
                emitter.onError(new IllegalStateException("Speech recognition is not available"));
                return;
            }
            recognizer = SpeechRecognizer.createSpeechRecognizer(activity);
            recognizer.setRecognitionListener(new RecognitionListener() {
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
                public void onError(int error) {
                    // Once the stream has ended, for example after onResults completed it,
                    // tryOnError drops a late error instead of passing it to
                    // RxJavaPlugins.onError.
                    emitter.tryOnError(new IllegalStateException("Speech recognition error " + error));
                }

                @Override
                public void onResults(Bundle results) {
                    String text = firstText(results);
                    if (text != null) {
                        // Unlike partial results, an empty final text is still emitted; when the
                        // bundle holds no texts, the stream completes without a value.
                        emitter.onNext(text);
                    }
                    emitter.onComplete();
                }

                @Override
                public void onPartialResults(Bundle partialResults) {
                    String text = firstText(partialResults);
                    if (text != null && !text.isEmpty()) {
                        emitter.onNext(text);
                    }
                }

                @Override
                public void onEvent(int eventType, Bundle params) {
                }
            });
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // Locale.toString gives an underscore form, for example "en_US" for US English.
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toString());
            // Without this extra the platform sends no partial results, so only the final text
            // would reach subscribers.
            intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
            recognizer.startListening(intent);
        }));
    }

    public void stop() {
        // When called off the main thread, stop re-posts itself and returns at once, so the
        // recognizer is destroyed after this call returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(this::stop);
            return;
        }
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
    }

    private static String firstText(Bundle results) {
        ArrayList<String> texts = results == null ? null
                : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // Recognition results are ordered by decreasing confidence, so index 0 is the best guess;
        // a null bundle, a missing key or an empty list gives null.
        return texts == null || texts.isEmpty() ? null : texts.get(0);
    }
}
