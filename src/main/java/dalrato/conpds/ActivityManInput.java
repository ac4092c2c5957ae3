/*
 * Lets the user correct a recognized code by hand, one character per toggle button across 11
 * buttons, shown as "AAAA NNNNNN N". setParameter fills the buttons from
 * MyApplication.gRecogResultCode (or a default code) and onCreate selects the first one. Each key
 * code passed to onKeyEvent writes a character into the selected button, moves the selection on,
 * recolors the screen by validity and records a new AppWorkInformation row. The Next button first
 * runs timeInteractor.checkDate; its timeHasUpdated callback then validates the code. The code is
 * then stored back into MyApplication, the photo is copied when a recognition photo exists, and
 * ActivityTakeMoreImages opens.
 */
package dalrato.conpds;

import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ToggleButton;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.splunk.mint.Mint;

import custom_views.ButtonPlus;

import database.AppWorkInformation;
import database.DatabaseHelper;

import enums.ActivityIdEnum;
import enums.SessionMode;
import enums.SessionStatus;
import enums.ShutdownCauseEnum;

import it.anddev.tutorial.BasicOnKeyboardActionListener;
import it.anddev.tutorial.CustomKeyboardView;

import java.io.File;

import support_classes.DialogHelper;
import support_classes.LogHelper;
import support_classes.OkCancelButtonCallback;
import support_classes.ToastHelper;
import support_classes.ValidateOcrHelper;

import dalrato.conpds.doc.CConstant;
import dalrato.conpds.doc.EvLog;
import dalrato.conpds.doc.LogConstants;
import dalrato.conpds.doc.MyApplication;
import dalrato.conpds.ui.activities.BaseFlashLiteActivity;
import dalrato.conpds.utility.CUtility;
import dalrato.conpds.utility.DeviceTimeInteractor;
import dalrato.conpds.utility.DeviceTimeInteractorImpl;
import dalrato.conpds.utility.RegexUtility;

import sytefen.UploadStatusInPathEncoder;

public class ActivityManInput extends BaseFlashLiteActivity implements View.OnClickListener, OkCancelButtonCallback,
        DeviceTimeInteractor.Callback {
    /**
     * Photo path from the launch intent; it stays null when the screen is opened in no-recognition
     * mode, and copyFilesToDirectory then does nothing.
     */
    String IMG_PATH;
    private RuntimeExceptionDao<AppWorkInformation, Integer> appInfoRuntimeDao;
    private DatabaseHelper dbHelper;
    public MyApplication myApp = null;

    public ButtonPlus m_btnNext = null;

    public ToggleButton m_btn1 = null;
    public ToggleButton m_btn2 = null;
    public ToggleButton m_btn3 = null;
    public ToggleButton m_btn4 = null;
    public ToggleButton m_btn5 = null;
    public ToggleButton m_btn6 = null;
    public ToggleButton m_btn7 = null;
    public ToggleButton m_btn8 = null;
    public ToggleButton m_btn9 = null;
    public ToggleButton m_btn10 = null;
    public ToggleButton m_btn11 = null;

    public BtnClickListener m_clicklistenr = null;

    /**
     * Button ids in display order: index i here is position i of the code, matching
     * m_btn1..m_btn11 and m_nSelectedNum.
     */
    int[] arrBtnID = {
            R.id.btnManInput1,
            R.id.btnManInput2,
            R.id.btnManInput3,
            R.id.btnManInput4,
            R.id.btnManInput5,
            R.id.btnManInput6,
            R.id.btnManInput7,
            R.id.btnManInput8,
            R.id.btnManInput9,
            R.id.btnManInput10,
            R.id.btnManInput11

    };

    /**
     * Lookup for key codes: key code k gives characters[k - 1], so codes 1-10 are the digits
     * "1".."9","0" and codes 11-36 are letters; for example code 11 gives "Q" and code 10 gives
     * "0".
     */
    String[] characters = new String[]{
            "1",
            "2",
            "3",
            "4",
            "5",
            "6",
            "7",
            "8",
            "9",
            "0",
            "Q",
            "W",
            "E",
            "R",
            "T",
            "Y",
            "U",
            "I",
            "O",
            "P",
            "A",
            "S",
            "D",
            "F",
            "G",
            "H",
            "J",
            "K",
            "L",
            "Z",
            "X",
            "C",
            "V",
            "B",
            "N",
            "M"
    };

    public CustomKeyboardView mKeyboardView;
    public Keyboard mNumericKeyboard;
    public Keyboard mAlphabeticKeyboard;
    /**
     * Selected position 0-10, or -1 when no button is selected, in which case onKeyEvent ignores
     * every key.
     */
    int m_nSelectedNum = -1;
    private Boolean isActivityStartForNoRecogMode = false;
    private boolean isCodeValid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_maninput);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        timeInteractor = new DeviceTimeInteractorImpl(this, this);
        myApp = ((MyApplication) getApplicationContext());
        MyApplication.g_curAct = this;

        m_btnNext = (ButtonPlus) findViewById(R.id.btn_maninput_next);
        m_btnNext.setOnClickListener(this);

        Intent intent = getIntent();

        // Any INTENT_FLAG extra other than -1 means no-recognition mode; only the other mode reads
        // the photo path.
        if (intent.getIntExtra(CConstant.INTENT_FLAG, -1) != -1) {
            isActivityStartForNoRecogMode = true;
        } else {
            IMG_PATH = intent.getStringExtra(CConstant.INTENT_PATH);
        }

        m_btn1 = (ToggleButton) findViewById(R.id.btnManInput1);
        m_btn2 = (ToggleButton) findViewById(R.id.btnManInput2);
        m_btn3 = (ToggleButton) findViewById(R.id.btnManInput3);
        m_btn4 = (ToggleButton) findViewById(R.id.btnManInput4);
        m_btn5 = (ToggleButton) findViewById(R.id.btnManInput5);
        m_btn6 = (ToggleButton) findViewById(R.id.btnManInput6);
        m_btn7 = (ToggleButton) findViewById(R.id.btnManInput7);
        m_btn8 = (ToggleButton) findViewById(R.id.btnManInput8);
        m_btn9 = (ToggleButton) findViewById(R.id.btnManInput9);
        m_btn10 = (ToggleButton) findViewById(R.id.btnManInput10);
        m_btn11 = (ToggleButton) findViewById(R.id.btnManInput11);

        m_clicklistenr = new BtnClickListener();

        m_btn1.setOnClickListener(m_clicklistenr);
        m_btn2.setOnClickListener(m_clicklistenr);
        m_btn3.setOnClickListener(m_clicklistenr);
        m_btn4.setOnClickListener(m_clicklistenr);
        m_btn5.setOnClickListener(m_clicklistenr);
        m_btn6.setOnClickListener(m_clicklistenr);
        m_btn7.setOnClickListener(m_clicklistenr);
        m_btn8.setOnClickListener(m_clicklistenr);
        m_btn9.setOnClickListener(m_clicklistenr);
        m_btn10.setOnClickListener(m_clicklistenr);
        m_btn11.setOnClickListener(m_clicklistenr);

        // Must run after the buttons are looked up, since it writes their texts; it also captures
        // currentRecogRes, which the photo copy uses later.
        setParameter();

        mNumericKeyboard = new Keyboard(this, R.xml.keyboard);
        mAlphabeticKeyboard = new Keyboard(this, R.xml.alphabetkeyboard);

        mKeyboardView = (CustomKeyboardView) findViewById(R.id.keyboard_view);
        mKeyboardView.setKeyboard(mAlphabeticKeyboard);
        mKeyboardView.setOnKeyboardActionListener(new BasicOnKeyboardActionListener(this));
        mKeyboardView.setVisibility(View.VISIBLE);
        mKeyboardView.setPreviewEnabled(false);
        // Position 0 starts selected with the alphabetic keyboard, which is the keyboard onFresh
        // picks for positions below 4.
        m_nSelectedNum = 0;
        m_btn1.setChecked(true);

        dbHelper = DatabaseHelper.get(this);
        appInfoRuntimeDao = dbHelper.getAppInfoRuntimeDao();
        // Needs the buttons already filled, because the stored row includes the code read from
        // them.
        saveAppInfoInDb();

        // Colors the buttons and the Next button for the starting code, so an invalid prefill
        // shows as invalid at once.
        isCodeValid = CUtility.isValidOcrCode(getStringFromBar(), 11);
        ValidateOcrHelper.setBackGroundDrawableForManInputScreen(isCodeValid, arrBtnID, m_btnNext, this);

        LogHelper.appendLog(LogConstants.actManInputStart);
    }

    private void saveAppInfoInDb() {
        // The stored mode follows how the screen was launched and is saved as the enum ordinal, as
        // are the activity id, shutdown cause and status.
        int sessionMode = isActivityStartForNoRecogMode ? SessionMode.M_NO_RECOG.ordinal() : SessionMode.M_RECOG.ordinal();

        try {
            AppWorkInformation appInfo = new AppWorkInformation(ActivityIdEnum.A_MAN_INP.ordinal(),
                    ShutdownCauseEnum.CAUSE_NO.ordinal(), IMG_PATH, sessionMode, getStringFromBar(), 11,
                    SessionStatus.S_IN_PROGRESS.ordinal());
            appInfoRuntimeDao.create(appInfo);
        } catch (Exception e) {
            ToastHelper.doInUIThread("ActivityManInput" + e.toString(), this);
            Mint.logException(e);
            EvLog.d("ActivityManInput: " + e.getMessage());
            LogHelper.appendLog("SaveAppInfoInDb " + e.toString());
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation first; only the dialog's OK callback runs the default back
        // handling.
        DialogHelper.openMessageDialogWithOkAndCancelButton(getString(R.string.t_dlg_back_button_man_inp_ask), this, this);
    }

    @Override
    public void dialogOkButtonCallback() {
        super.onBackPressed();
    }

    /**
     * Cancel leaves the screen and the entered code as they are.
     */
    @Override
    public void dialogCancelButtonCallback() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_maninput_next) {
            // The date check runs before validation; the Next handling continues only from
            // timeHasUpdated.
            timeInteractor.checkDate();
        }
    }

    private void processBtnValidNextPressed() {
        String ocrCode = getStringFromBar();

        // The assignment refreshes isCodeValid, which the Cancel branch of the dialog below reuses
        // to recolor the screen.
        if (isCodeValid = CUtility.isValidOcrCode(ocrCode, 11)) {
            processNextButtonPressIfCodeValid();
        } else if (ValidateOcrHelper.isSpecialCodeForValidationIgnoreEntered(ocrCode)) {
            processNextButtonPressIfCodeValid();
        } else {
            // Lets the user go on with an invalid code (OK) or return to editing (Cancel).
            DialogHelper.openDialogForIncorrectContainerNumberProcessing(incorrectContainerDialogCallback, this);
        }

    }

    OkCancelButtonCallback incorrectContainerDialogCallback = new OkCancelButtonCallback() {

        @Override
        public void dialogOkButtonCallback() {
            processNextButtonPressIfCodeValid();
        }

        @Override
        public void dialogCancelButtonCallback() {
            // Restores the coloring for the code as last validated, false here because this dialog
            // opens only for an invalid code.
            ValidateOcrHelper.setBackGroundDrawableForManInputScreen(isCodeValid, arrBtnID, m_btnNext,
                    ActivityManInput.this);
        }
    };

    private void processNextButtonPressIfCodeValid() {
        // The entered code, with its two spaces, becomes the shared result that later screens
        // read.
        MyApplication.gRecogResultCode = getStringFromBar();

        finish();

        // No-recognition mode has no photo to copy; it also finishes the main activity and asks
        // the next screen, via INTENT_PATH, to open its dialog.
        if (isActivityStartForNoRecogMode) {
            Intent intent = new Intent(ActivityManInput.this, ActivityTakeMoreImages.class);
            myApp.g_mainAct.finish();
            intent.putExtra(CConstant.INTENT_PATH, CConstant.INTENT_OPEN_DIALOG);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            // Copies must exist before the next screen starts, since it gets the same photo path.
            copyFilesToDirectory(IMG_PATH, getStringFromBar(), myApp, this);

            Intent intent = new Intent(ActivityManInput.this, ActivityTakeMoreImages.class);
            // CLEAR_TASK together with NEW_TASK starts ActivityTakeMoreImages as the only activity
            // of a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(CConstant.INTENT_PATH, IMG_PATH);
            startActivity(intent);
        }
    }

    /**
     * Copies the photo twice: once into the failed-path folder under a name built from the
     * originally recognized code, and once into the save folder derived from the entered code.
     * Both destinations are appended to MyApplication.currentPhotoSessionImages. A null path or a
     * missing file skips both copies.
     */
    private void copyFilesToDirectory(String strPath, String strCode, MyApplication myApp, Context mContext) {
        if (strPath == null) {
            return;
        }

        File fFullSizePhoto = new File(strPath);

        if (!fFullSizePhoto.exists()) {
            return;
        }

        // Uses currentRecogRes, the code as recognized before editing, not the corrected one.
        String currentPhotoFilePath = getPhotoPathFromContainerCode(currentRecogRes, fFullSizePhoto);
        String dstPath;

        MyApplication.gRecogResultCode = strCode;

        // The save folder must be set before the second destination is built from it below.
        MyApplication.g_strSavePath = CUtility.getFilePathFromRecogResult(strCode);

        dstPath = CUtility.getFailedPath() + currentPhotoFilePath;

        MyApplication.currentPhotoSessionImages.add(dstPath);
        CUtility.copyFile(strPath, dstPath, true, mContext);

        // Example: entered code "ABCD 123456 7" and photo "img.jpg" give "ABCD1234567_img_0.jpg"
        // under g_strSavePath.
        String newPhotoFilePath = getPhotoPathFromContainerCode(MyApplication.gRecogResultCode, fFullSizePhoto);
        dstPath = MyApplication.g_strSavePath + newPhotoFilePath;

        MyApplication.currentPhotoSessionImages.add(dstPath);
        CUtility.copyFile(strPath, dstPath, true, mContext);
    }

    /**
     * For example, code "ABCD 123456 7" and photo "img.jpg" give "ABCD1234567_img.jpg" before the
     * duplicate-id cleanup, and "ABCD1234567_img_0.jpg" once marked as not uploaded.
     */
    private static String getPhotoPathFromContainerCode(String containerCode, File fFullSizePhoto) {
        String OcrCodeWithoutSpaces = containerCode.replace(" ", "");
        return UploadStatusInPathEncoder.withUploadingStatus(
                RegexUtility.removeDuplicateContainerIdFix(OcrCodeWithoutSpaces + "_" + fFullSizePhoto.getName()), false);
    }

    /**
     * Snapshot of MyApplication.gRecogResultCode taken in setParameter, before the user edits
     * anything.
     */
    private String currentRecogRes;

    /**
     * One shared listener for all 11 code buttons; a tap just hands the button to onFresh.
     */
    public class BtnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ToggleButton btn = ((ToggleButton) v);
            onFresh(btn);
        }
    }

    /**
     * Makes the given button the only checked one, or clears the selection when it is already
     * selected, then picks the keyboard for the new position.
     */
    public void onFresh(ToggleButton btn) {
        for (int i = 0; i < 11; i++) {
            ToggleButton tb = ((ToggleButton) findViewById(arrBtnID[i]));
            // Every button is unchecked first, because a ToggleButton flips its own checked state
            // when tapped.
            tb.setChecked(false);

            if (arrBtnID[i] == btn.getId()) {
                tb.setChecked(true);

                // Tapping the selected button again deselects it: for example, with position 0
                // selected, tapping m_btn1 sets m_nSelectedNum to -1 and leaves all buttons
                // unchecked.
                if (i == m_nSelectedNum) {
                    m_nSelectedNum = -1;
                    tb.setChecked(false);
                } else
                    m_nSelectedNum = i;
            }
        }

        // Positions 0-3 and the no-selection value -1 get the letter keyboard; positions 4-10 get
        // digits.
        if (m_nSelectedNum < 4)
            mKeyboardView.setKeyboard(mAlphabeticKeyboard);
        else
            mKeyboardView.setKeyboard(mNumericKeyboard);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LogHelper.appendLog(LogConstants.actManInputDestoy);
        System.gc();
    }

    /**
     * Writes one character of the recognized code, or of the default code when there is no result,
     * into each button. The string must have at least 13 characters, laid out as "AAAA NNNNNN N".
     */
    public void setParameter() {
        currentRecogRes = MyApplication.gRecogResultCode;

        String OCR_result;

        if (currentRecogRes == null || myApp.gRecogResultLength == 0) {
            OCR_result = CConstant.DEFAULT_CONTAINER_CODE;
        } else {
            OCR_result = currentRecogRes;
        }

        // Text, textOn and textOff are all set alike so that checking or unchecking a button never
        // changes the character it shows.
        m_btn1.setTextOn(OCR_result.substring(0, 1));
        m_btn1.setTextOff(OCR_result.substring(0, 1));
        m_btn1.setText(OCR_result.substring(0, 1));

        m_btn2.setTextOn(OCR_result.substring(1, 2));
        m_btn2.setTextOff(OCR_result.substring(1, 2));
        m_btn2.setText(OCR_result.substring(1, 2));

        m_btn3.setTextOn(OCR_result.substring(2, 3));
        m_btn3.setTextOff(OCR_result.substring(2, 3));
        m_btn3.setText(OCR_result.substring(2, 3));

        m_btn4.setTextOn(OCR_result.substring(3, 4));
        m_btn4.setTextOff(OCR_result.substring(3, 4));
        m_btn4.setText(OCR_result.substring(3, 4));

        // Index 4 is the space after the four letters, so the fifth button reads index 5; for
        // "ABCD 123456 7" it gets "1".
        m_btn5.setTextOn(OCR_result.substring(5, 6));
        m_btn5.setTextOff(OCR_result.substring(5, 6));
        m_btn5.setText(OCR_result.substring(5, 6));

        m_btn6.setTextOn(OCR_result.substring(6, 7));
        m_btn6.setTextOff(OCR_result.substring(6, 7));
        m_btn6.setText(OCR_result.substring(6, 7));

        m_btn7.setTextOn(OCR_result.substring(7, 8));
        m_btn7.setTextOff(OCR_result.substring(7, 8));
        m_btn7.setText(OCR_result.substring(7, 8));

        m_btn8.setTextOn(OCR_result.substring(8, 9));
        m_btn8.setTextOff(OCR_result.substring(8, 9));
        m_btn8.setText(OCR_result.substring(8, 9));

        m_btn9.setTextOn(OCR_result.substring(9, 10));
        m_btn9.setTextOff(OCR_result.substring(9, 10));
        m_btn9.setText(OCR_result.substring(9, 10));

        m_btn10.setTextOn(OCR_result.substring(10, 11));
        m_btn10.setTextOff(OCR_result.substring(10, 11));
        m_btn10.setText(OCR_result.substring(10, 11));

        // Index 11 is the second space; the last button takes index 12, "7" in the example above.
        m_btn11.setTextOn(OCR_result.substring(12, 13));
        m_btn11.setTextOff(OCR_result.substring(12, 13));
        m_btn11.setText(OCR_result.substring(12, 13));
    }

    private DeviceTimeInteractor timeInteractor;

    @Override
    public void timeHasUpdated() {
        processBtnValidNextPressed();
    }

    /**
     * Rebuilds the code from the buttons with spaces at indexes 4 and 11, the same layout
     * setParameter reads, for example "ABCD 123456 7".
     */
    public String getStringFromBar() {
        String strRet = "";
        strRet = strRet + m_btn1.getText();
        strRet = strRet + m_btn2.getText();
        strRet = strRet + m_btn3.getText();
        strRet = strRet + m_btn4.getText();
        strRet = strRet + " ";
        strRet = strRet + m_btn5.getText();
        strRet = strRet + m_btn6.getText();
        strRet = strRet + m_btn7.getText();
        strRet = strRet + m_btn8.getText();
        strRet = strRet + m_btn9.getText();
        strRet = strRet + m_btn10.getText();
        strRet = strRet + " ";
        strRet = strRet + m_btn11.getText();

        return strRet;
    }

    /**
     * Applies one key code to the selected position: 1-36 write a character, 37 moves back and 38
     * moves forward. Each accepted code, and any other code reaching the end, recolors the screen
     * and saves a database row.
     */
    public void onKeyEvent(int nKeyCode) {
        // Without a selected position the key is dropped before validation and saving.
        if (m_nSelectedNum < 0 || m_nSelectedNum > 10)
            return;

        ToggleButton btn = ((ToggleButton) findViewById(arrBtnID[m_nSelectedNum]));

        // Example: at position 2, key code 13 writes "E" into m_btn3 and selects position 3; key
        // code 5 at position 2 is rejected and nothing else happens.
        if (nKeyCode > 0 && nKeyCode < 37) {
            // Positions 0-3 accept key codes 11-36 only. Later positions accept codes 1-10.
            if (m_nSelectedNum < 4) {
                if (nKeyCode < 11 || nKeyCode > 36)
                    return;

                btn.setTextOff(characters[nKeyCode - 1]);
                btn.setTextOn(characters[nKeyCode - 1]);
                btn.setText(characters[nKeyCode - 1]);
            } else {
                if (nKeyCode < 1 || nKeyCode > 10)
                    return;

                btn.setTextOff(characters[nKeyCode - 1]);
                btn.setTextOn(characters[nKeyCode - 1]);
                btn.setText(characters[nKeyCode - 1]);
            }

            // The last position keeps its selection after typing, so further keys overwrite the
            // final character.
            if (m_nSelectedNum < 10) {
                ToggleButton btn_next = ((ToggleButton) findViewById(arrBtnID[m_nSelectedNum + 1]));
                onFresh(btn_next);
            }
        } else if (nKeyCode == 37) {// back
            // Back at position 0 and forward at position 10 do not move, but the code is still
            // revalidated and saved.
            if (m_nSelectedNum > 0) {
                ToggleButton btn_next = ((ToggleButton) findViewById(arrBtnID[m_nSelectedNum - 1]));
                onFresh(btn_next);
            }
        } else if (nKeyCode == 38) // forward
        {
            if (m_nSelectedNum < 10) {

                ToggleButton btn_next = ((ToggleButton) findViewById(arrBtnID[m_nSelectedNum + 1]));
                onFresh(btn_next);
            }
        }

        // Coloring treats special codes as valid, unlike isCodeValid.
        if (CUtility.isValidOcrCode(getStringFromBar(), 11)
                || ValidateOcrHelper.isSpecialCodeForValidationIgnoreEntered(getStringFromBar()))
            ValidateOcrHelper.setBackGroundDrawableForManInputScreen(true, arrBtnID, m_btnNext, this);
        else
            ValidateOcrHelper.setBackGroundDrawableForManInputScreen(false, arrBtnID, m_btnNext, this);

        saveAppInfoInDb();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code goes to the time interactor, whose date check can lead to
        // timeHasUpdated.
        timeInteractor.handleActivityResult(requestCode);
    }
}
