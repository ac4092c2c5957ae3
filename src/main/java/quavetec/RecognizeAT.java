/*
 * Runs text recognition on a bitmap off the UI thread and reports an 11-character code through
 * RecognizeCallBack. beforeRecognize and afterRecognize run on the UI thread around the background
 * work. That work turns the bitmap into grayscale bytes, asks the application's recognition engine
 * for JSON, and then cleans and formats the result. The result goes to afterRecognize and is also
 * stored in fields of MyApplication.
 */
package quavetec;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import org.json.JSONObject;

import support_classes.LogHelper;

import dalrato.conpds.doc.MyApplication;
import dalrato.conpds.utility.CUtility;

public class RecognizeAT extends AsyncTask<Void,Void,Void> {

    MyApplication myApp;
    Bitmap bitmap;
    String imgPath;
    String recogResCode;
    int recogResLength;

    Context context;

    RecognizeCallBack callBack;

    public RecognizeAT(RecognizeCallBack callBack, Bitmap bitmap, String imgPath, Context context){
        this.imgPath = imgPath;
        myApp = (MyApplication) context.getApplicationContext();
        this.bitmap = bitmap;
        this.callBack = callBack;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        callBack.beforeRecognize();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // A scan that fails leaves no result of an earlier scan behind.
        MyApplication.gRecogResultCode = null;
        MyApplication.gRecogResultConfidence = null;
        myApp.gRecogResultLength = 0;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // Get the picture pixels
            byte data[] = CUtility.bitmapToGrayArray(bitmap);

            //recog logic
            String jsonResult = myApp.recogEngine.doRecogToJSON(data, width, height);
            // Освободить ресурсы памяти занимаемые Bitmap
            bitmap.recycle();

            String recogResult = "";
            String confidence = "";
            // Each key is parsed on its own, so a missing "confidence" still keeps the result. If
            // both fail, both stay empty, the globals end up as empty strings rather than null,
            // and the length is 0.
            try{recogResult = new JSONObject(jsonResult).getString("result").trim();} catch (Exception e) {e.printStackTrace();};
            try{confidence = new JSONObject(jsonResult).getString("confidence");} catch (Exception e) {e.printStackTrace();};


            recogResCode = recogResult;

            //to clear from null
            StringBuffer sb = new StringBuffer();
            // Removes every NUL character before the length checks below, so they count only the
            // remaining characters.
            for (int i=0; i<recogResCode.length(); i++) {
                char char1 = recogResCode.charAt(i);
                if (char1 == 0)
                    continue;
                sb.append(char1);
            }
            recogResCode = sb.toString();

            //максимум всегда 4+7, все остальное не нужно
            int rLimit = 11;
            if (recogResCode.length()>rLimit)
                recogResCode = recogResCode.substring(0, rLimit);

            // Only a code of exactly 11 characters after trimming counts; a shorter code reports
            // length 0 but is still passed on.
            if (recogResCode.length() != rLimit) {
                recogResLength = 0;
            } else
                recogResLength = rLimit;

            //записываем в гл объект последнюю длину распознавнного
            myApp.gRecogResultLength = recogResLength;

            // если все нормально букв 4+цифры7, то добавляем в распоз коде пробелы
            if (recogResLength==rLimit){
                StringBuilder temp = new StringBuilder(recogResCode);
                temp.insert(4, " ");
                temp.insert(11, " ");
                recogResCode = temp.toString();
            }

            //save in global
            MyApplication.gRecogResultCode = recogResCode;
            MyApplication.gRecogResultConfidence = confidence;

        } catch (Exception ex) {
            ex.printStackTrace();
            LogHelper.appendLog("Exception when recognize work : " + ex.getMessage() + ex.toString());
        } catch (Error er){
            er.printStackTrace();
        }


        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        callBack.afterRecognize(recogResCode, recogResLength, imgPath);
    }
}
