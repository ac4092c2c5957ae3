package quavetec;

/**
 * Callbacks from RecognizeAT, called on the UI thread before and after recognition.
 */
public interface RecognizeCallBack {
    void beforeRecognize();
    void afterRecognize(String recogResCode, Integer recogResLength, String imgPath);
}
