/*
 * Fixed texts for log lines about activity start, pause, finish and destroy, recognition results,
 * camera steps and button presses. The fields are static but not final, so a class that reassigns
 * one changes the text of every later log line that reads it.
 */
package dalrato.conpds.doc;

public class LogConstants {

    /**
     * The names shorten the texts, e.g. actManInputStart holds "ActivityManInput start" and
     * recogEndFailed holds "Recognize end failed".
     */
    public static String appStart = "Main activity start";
    public static String pressExit = "Button 'Exit' on MainActivity press";
    public static String actManInputStart = "ActivityManInput start";
    public static String recogStart = "Recognize start";
    public static String recogEndOk = "Recognize end ok";
    public static String recogEndFailed = "Recognize end failed";
    public static String actManInputDestoy = "ActivityManInput destroy";
    public static String actFailedGetPath = "ActivityRecogFailed get image path from intent";
    public static String actRecFail = "ActivityRecogFailed start";
    public static String openCamFromMainAct = "Main activity open camera";
    public static String actRecOk = "ActivityRecogOk start";
    public static String camActFinish = "HCamera Activity finish";
    public static String camActDestroy = "HCamera Activity on destroy";
    public static String camActPauseStart = "HCamera Activity on pause start";
    public static String camActPauseEnd = "HCamera Activity on pause end";
    public static String btnChangeCamera = "Change camera button press";
    public static String camStart = "Camera start";
    public static String mActGetPath = "Main activity get image path from intent";
    public static String imgSaved = "Image from camera save";
    public static String pressNext = "Button 'Next' press";
    public static String pressFinish = "Button 'Finish' on ActivityTakeMoreImages press";
    public static String retake = "Button 'Retake' press";
    public static String actTakeMoreImages = "ActivityTakeMoreImages start";
    public static String addedMorePhoto = "Add one image on ActivityTakeMoreImages";
}
