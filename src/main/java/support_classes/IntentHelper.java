/*
 * Chooses the activity to open after text recognition. If CUtility.isValidOcrCode accepts the code
 * at the given minimum length, it logs the success marker and starts ActivityRecogOK. Otherwise it
 * logs the failure marker and starts ActivityRecogFailed. Either way, the file path is passed
 * under CConstant.INTENT_PATH.
 */
package support_classes;

import android.app.Activity;
import android.content.Intent;

import dalrato.conpds.ActivityRecogFailed;
import dalrato.conpds.ActivityRecogOK;
import dalrato.conpds.doc.CConstant;
import dalrato.conpds.doc.LogConstants;
import dalrato.conpds.utility.CUtility;

public class IntentHelper {


    public static void checkRecogResAndOpenActivity(
            String OCR_code, int min_symbols_in_ocr_code, String file_to_send_path, Activity activity_from
    ) {

        if (CUtility.isValidOcrCode(OCR_code, min_symbols_in_ocr_code)) {

            LogHelper.appendLog(LogConstants.recogEndOk);

            final Intent intent_recognition_success = new Intent(activity_from,
                    ActivityRecogOK.class);
            intent_recognition_success.putExtra(CConstant.INTENT_PATH,
                    file_to_send_path);

            activity_from.startActivity(intent_recognition_success);

        } else {
            LogHelper.appendLog(LogConstants.recogEndFailed);

            final Intent intent_recognition_failed = new Intent(activity_from,
                    ActivityRecogFailed.class);
            intent_recognition_failed.putExtra(CConstant.INTENT_PATH,
                    file_to_send_path);

            activity_from.startActivity(intent_recognition_failed);
        }

    }

}
