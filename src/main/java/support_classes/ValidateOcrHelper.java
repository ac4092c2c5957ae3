/*
 * Restyles code-entry screens by one validity flag: each code button gets the correct or incorrect
 * background and text color, and the action button switches between a "next" and a "validate"
 * look. There is one entry point per screen, and both share the per-button styling.
 * isSpecialCodeForValidationIgnoreEntered recognizes codes that skip validation.
 */
package support_classes;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ToggleButton;

import dalrato.conpds.R;

public class ValidateOcrHelper {

    /**
     * Every id in the array is restyled, so the array length sets how many buttons change.
     */
    public static void setBackGroundDrawableForManInputScreen(boolean isFullOcrCode, int[] ocrCodeButtonsId, Button nextButton,
                                                              Activity currentActivity) {
        int buttonsCount = ocrCodeButtonsId.length;

        for (int k = 0; k < buttonsCount; k++) {
            setToggleButtonBackgroundById(ocrCodeButtonsId[k], isFullOcrCode, currentActivity);
        }

        setNextBntBackgroundForManualInputScreenConPdsVer(nextButton, isFullOcrCode, currentActivity);
    }

    /**
     * Valid shows the next label and its drawable; invalid shows the validate label.
     */
    private static void setNextBntBackgroundForManualInputScreenConPdsVer(Button nextBtn, boolean isFullOcrCode, Activity currentAct) {
        Resources resources = currentAct.getResources();

        if (isFullOcrCode) {
            nextBtn.setBackgroundDrawable(resources.getDrawable(R.drawable.sl_btn_next_on_man_input_act));
            nextBtn.setText(resources.getString(R.string.t_btn_next));
        } else {
            nextBtn.setBackgroundDrawable(resources.getDrawable(R.drawable.sl_validate_btn_on_man_inp_act));
            nextBtn.setText(resources.getString(R.string.t_btn_validate));
        }
    }

    public static void setBackGroundDrawableForOcrFailureScreenCodeItem(boolean isFullOcrCode, int[] ocrCodeButtonsId,
                                                                        Button nextButton, Activity currentActivity) {
        int buttonsCount = ocrCodeButtonsId.length;

        for (int k = 0; k < buttonsCount; k++) {
            setToggleButtonBackgroundById(ocrCodeButtonsId[k], isFullOcrCode, currentActivity);
        }

        setNextBntBackgroundForOcrFailureScreen(nextButton, isFullOcrCode, currentActivity);
    }

    /**
     * Besides drawable and label, the valid look is left-aligned with a left text padding; the
     * invalid look is centered and resets padding to zero, which clears the padding left by an
     * earlier valid state.
     */
    private static void setNextBntBackgroundForOcrFailureScreen(Button nextBtn, boolean isFullOcrCode, Activity currentAct) {
        Resources resources = currentAct.getResources();

        if (isFullOcrCode) {
            nextBtn.setBackgroundDrawable(resources.getDrawable(R.drawable.sl_btn_next_on_failure_act));
            nextBtn.setText(resources.getString(R.string.t_btn_next));

            nextBtn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            nextBtn.setPadding((int) resources.getDimension(R.dimen.dm_left_padding_for_text_in_next_button), 0, 0, 0);
        } else {
            nextBtn.setBackgroundDrawable(currentAct.getResources().getDrawable(R.drawable.sl_btn_validate_on_failure_act));
            nextBtn.setText(resources.getString(R.string.t_btn_validate));

            nextBtn.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            nextBtn.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * The id is looked up in the given activity, so it must belong to that activity's layout.
     */
    private static void setToggleButtonBackgroundById(int id, boolean isCorrect, Activity activity) {
        ToggleButton btn = (ToggleButton) activity.findViewById(id);

        // Correct buttons get black text, incorrect ones white text, each with its own background
        // selector.
        if (isCorrect) {
            btn.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector_btn_ocr_code_correct));
            btn.setTextColor(activity.getResources().getColor(R.color.black_my));
        } else {
            btn.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector_btn_ocr_code_incorrect));
            btn.setTextColor(activity.getResources().getColor(R.color.col_white_my));
        }
    }

    /**
     * True when the code starts with "SHOW" or "XXXX": "SHOW 123456 7" passes, while "XX" or an
     * empty string does not. Math.min lets codes shorter than four characters be compared without
     * an index error.
     */
    public static boolean isSpecialCodeForValidationIgnoreEntered(String ocrCode) {
        String first4CharsOfOcrCode = ocrCode.substring(0, Math.min(ocrCode.length(), 4));

        return first4CharsOfOcrCode.equals("SHOW") || first4CharsOfOcrCode.equals("XXXX");
    }

}
