/*
 * Lets the user review and correct an 11-character recognized code shown across eleven toggle
 * slots, edited one slot at a time with a wheel: letters for the first four slots, digits for the
 * rest. In onCreate the recognized code is read from the application object and spread over the
 * slots. Opening the screen and each finished wheel edit both insert an in-progress
 * AppWorkInformation row. Next first runs the device time check; its timeHasUpdated callback
 * validates the code, files the image into the save, success or failed folders, and moves on to
 * ActivityTakeMoreImages. Retake and gallery or camera results run recognition again through
 * RecognizeAT, whose afterRecognize callback opens the next screen and closes this one.
 */
package dalrato.conpds;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

import quavetec.RecognizeAT;
import quavetec.RecognizeCallBack;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.splunk.mint.Mint;

import database.AppWorkInformation;
import database.DatabaseHelper;

import enums.SessionMode;
import enums.SessionStatus;
import enums.ShutdownCauseEnum;

import java.io.File;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.NumericWheelAdapter;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

import support_classes.DialogHelper;
import support_classes.IntentHelper;
import support_classes.LogHelper;
import support_classes.MemoryHelper;
import support_classes.OkCancelButtonCallback;
import support_classes.ToastHelper;
import support_classes.ValidateOcrHelper;

import dalrato.conpds.camera.HCameraActivity;
import dalrato.conpds.doc.CConstant;
import dalrato.conpds.doc.EvLog;
import dalrato.conpds.doc.LogConstants;
import dalrato.conpds.doc.MyApplication;
import dalrato.conpds.ui.activities.BaseFlashLiteActivity;
import dalrato.conpds.utility.CLog;
import dalrato.conpds.utility.CUtility;
import dalrato.conpds.utility.DeviceTimeInteractor;
import dalrato.conpds.utility.DeviceTimeInteractorImpl;
import dalrato.conpds.utility.RegexUtility;
import dalrato.conpds.view.CProgressDlg;

import sytefen.UploadStatusInPathEncoder;

public abstract class ActivityRecogBase extends BaseFlashLiteActivity
		implements RecognizeCallBack, OkCancelButtonCallback, DeviceTimeInteractor.Callback, View.OnClickListener {
	public MyApplication myApp = null;
	public CProgressDlg m_dlgProgress = null;
	/**
	 * Path of the image shown in ivFromRecog, read from the starting intent; createImageFile later
	 * points it at the copy that is handed to the next screen.
	 */
	public String IMG_PATH;
	public ImageView ivFromRecog = null;

	public Button m_btnManualInput;
	public Button m_btnNext;
	public Button m_btnRetake = null;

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

	protected WheelView wheel;
	/**
	 * Digit adapter used by initWheel for slots 4 to 10; onCreate starts the wheel on a separate
	 * digit adapter showing a random item.
	 */
	protected NumericWheelAdapter nwa = new NumericWheelAdapter(0, 9);
	/**
	 * Index (0 to 10) of the selected slot in arrBtnID, or -1 when no slot is selected; while it
	 * is -1 the wheel edits nothing.
	 */
	protected int m_nSelectedNum = -1;
	/**
	 * Maps slot index to toggle view ID; indexes 0 to 3 are the letter slots and 4 to 10 the digit
	 * slots, matching m_btn1 to m_btn11 in order.
	 */
	int[] arrBtnID = { R.id.btnToggleOK1, R.id.btnToggleOK2, R.id.btnToggleOK3,
						R.id.btnToggleOK4, R.id.btnToggleOK5, R.id.btnToggleOK6,
						R.id.btnToggleOK7, R.id.btnToggleOK8, R.id.btnToggleOK9,
						R.id.btnToggleOK10, R.id.btnToggleOK11 };

	public static final int MENU_GALLERY = 1;
	public static final int MENU_CAMERA = 2;
	
	/**
	 * Letters A to Z; in a letter slot, wheel item i maps to characters[i], so item 2 writes C.
	 */
	String characters[] = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	protected ArrayWheelAdapter<String> awa = new ArrayWheelAdapter<String>(characters);
	/**
	 * Writes the wheel's final position into the selected slot when scrolling stops, not on each
	 * intermediate change.
	 */
	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}

		public void onScrollingFinished(WheelView wheel) {
			if(m_nSelectedNum < 0 || m_nSelectedNum > 10) return;
			int nCurrentItem = wheel.getCurrentItem();
			ToggleButton btnSelected = ((ToggleButton) findViewById(arrBtnID[m_nSelectedNum]));
			// Slots 0 to 3 take the item as a letter; the others take the item number itself as
			// the digit, so item 7 writes "7".
			if(m_nSelectedNum < 4){
				if(nCurrentItem < 0 || nCurrentItem > 26){
					return;
				}
				// Text-on, text-off and current text are all set, so the slot shows the same
				// character whether checked or not, and initWheel can read it back from text-on.
				btnSelected.setTextOff(characters[nCurrentItem]);
				btnSelected.setTextOn(characters[nCurrentItem]);
				btnSelected.setText(characters[nCurrentItem]);
			}else{
				if(nCurrentItem < 0 || nCurrentItem > 10){
					return;
				}
				btnSelected.setTextOff(Integer.toString(nCurrentItem));
				btnSelected.setTextOn(Integer.toString(nCurrentItem));
				btnSelected.setText(Integer.toString(nCurrentItem));
			}
			// The highlight is recomputed after every change, because a valid code or the special
			// ignore code can be completed by any slot.
			if (CUtility.isValidOcrCode(getStringFromBar(), 11)
					|| ValidateOcrHelper.isSpecialCodeForValidationIgnoreEntered(getStringFromBar()))
				ValidateOcrHelper.setBackGroundDrawableForOcrFailureScreenCodeItem(
						true, arrBtnID, m_btnNext, ActivityRecogBase.this);
			else
				ValidateOcrHelper.setBackGroundDrawableForOcrFailureScreenCodeItem(
						false, arrBtnID, m_btnNext, ActivityRecogBase.this);
			// Each finished scroll inserts a new in-progress row carrying the edited code, so one
			// row per edit accumulates; a failing insert is only logged and toasted, and the edit
			// stays on screen.
			try {
				AppWorkInformation newAppInfo = new AppWorkInformation(getActivityId(),
						ShutdownCauseEnum.CAUSE_NO.ordinal(), IMG_PATH, SessionMode.M_RECOG.ordinal(),
						getStringFromBar(), myApp.gRecogResultLength, SessionStatus.S_IN_PROGRESS.ordinal());
				appInfoRuntimeDao.create(newAppInfo);
			} catch (Exception e) {
				EvLog.d("Activity Recog: "+e.getMessage());
				Mint.logException(e);
				ToastHelper.doInUIThread("Activity RecogFailed" + e.toString(), ActivityRecogBase.this);
				LogHelper.appendLog(e.toString());
			}
		}
	};
	
	OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
		}

		private CharSequence characters(int index){
			return null;
		}
	};
	
	protected DatabaseHelper dbHelper;
	protected RuntimeExceptionDao<AppWorkInformation, Integer> appInfoRuntimeDao;
	/**
	 * Code as recognized, or the default code, before any edits; compared against the edited code
	 * to decide where the image copies go.
	 */
	protected String curentResultCode;
	/**
	 * Result of the last validity check; cancelling the incorrect-code dialog restores the
	 * highlight from it.
	 */
	protected boolean isCodeValid;
	protected DeviceTimeInteractor timeInteractor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_recogok);
		// Keeps the display on while this screen is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The interactor reports back to timeHasUpdated and also receives every onActivityResult
		// first.
		timeInteractor = new DeviceTimeInteractorImpl(this, this);
		myApp = (MyApplication) getApplicationContext();
		// Publishes this activity in a static field of the application class.
		MyApplication.g_curAct = this;
		ivFromRecog = (ImageView) findViewById(R.id.imageView_ok);

		ivFromRecog.setPadding(0, 0, 0, 0);
		ivFromRecog.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// Loads the image named by the starting intent into the view and keeps its path.
		IMG_PATH = MemoryHelper.getIntentSetImgPath(ivFromRecog, this);
		m_btnNext = (Button) findViewById(R.id.btn_recogok_next);
		m_btnNext.setOnClickListener(this);

		m_btnManualInput = (Button) findViewById(R.id.btn_recogfailed_ok_maninput);
		m_btnManualInput.setOnClickListener(this);

		m_btnRetake = (Button) findViewById(R.id.btn_recogok_retake);
		m_btnRetake.setOnClickListener(this);


		m_btn1 = (ToggleButton) findViewById(R.id.btnToggleOK1);
		m_btn2 = (ToggleButton) findViewById(R.id.btnToggleOK2);
		m_btn3 = (ToggleButton) findViewById(R.id.btnToggleOK3);
		m_btn4 = (ToggleButton) findViewById(R.id.btnToggleOK4);
		m_btn5 = (ToggleButton) findViewById(R.id.btnToggleOK5);
		m_btn6 = (ToggleButton) findViewById(R.id.btnToggleOK6);
		m_btn7 = (ToggleButton) findViewById(R.id.btnToggleOK7);
		m_btn8 = (ToggleButton) findViewById(R.id.btnToggleOK8);
		m_btn9 = (ToggleButton) findViewById(R.id.btnToggleOK9);
		m_btn10 = (ToggleButton) findViewById(R.id.btnToggleOK10);
		m_btn11 = (ToggleButton) findViewById(R.id.btnToggleOK11);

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

		wheel = (WheelView) findViewById(R.id.wheelOK);
		wheel.setAdapter(new NumericWheelAdapter(0, 9));
		// Starts on a random digit; the scroll listener ignores it until a slot is selected.
		wheel.setCurrentItem((int)(Math.random() * 10));
		wheel.addChangingListener(changedListener);
		wheel.addScrollingListener(scrolledListener);
		wheel.setCyclic(true);
		wheel.setInterpolator(new AnticipateOvershootInterpolator());

		m_dlgProgress = new CProgressDlg(this);

		// A recognized code shorter than 13 characters makes a substring throw; the exception is
		// only logged, so slots filled before it keep the code and the rest keep their layout
		// text.
		try {
			setParameter();
		} catch (StringIndexOutOfBoundsException ex) {
			EvLog.d(ex.getMessage());
		}
		LogHelper.appendLog(LogConstants.actRecOk);
		dbHelper = DatabaseHelper.get(this);
		appInfoRuntimeDao = dbHelper.getAppInfoRuntimeDao();
		// Runs after setParameter because the check reads the slots' text.
		isCodeValid = CUtility.isValidOcrCode(getStringFromBar(), 11); 
		ValidateOcrHelper.setBackGroundDrawableForOcrFailureScreenCodeItem(
				isCodeValid, arrBtnID, m_btnNext, this);
		// Records the opening of the screen with the unedited code and the length 11 that
		// setParameter stored.
		try {
			AppWorkInformation newAppInfo = new AppWorkInformation(getActivityId(), ShutdownCauseEnum.CAUSE_NO.ordinal(),
					IMG_PATH, SessionMode.M_RECOG.ordinal(), curentResultCode, myApp.gRecogResultLength,
					SessionStatus.S_IN_PROGRESS.ordinal());
			appInfoRuntimeDao.create(newAppInfo);
		} catch (Exception e) {
			Mint.logException(e);
			EvLog.d("Activity Recog OK: "+e.getMessage());
			ToastHelper.doInUIThread("ActivityRecogOK" + e.toString(), this);
			LogHelper.appendLog(e.toString());
		}
	}

	/**
	 * Joins the slot texts in the layout of the recognized code: four letters, space, six digits,
	 * space, one digit, so slots A,B,C,U,1 to 7 give "ABCU 123456 7" (13 characters).
	 */
	public String getStringFromBar() {
		String strRet = "";
		strRet += m_btn1.getText();
		strRet += m_btn2.getText();
		strRet += m_btn3.getText();
		strRet += m_btn4.getText();
		strRet += " ";
		strRet += m_btn5.getText();
		strRet += m_btn6.getText();
		strRet += m_btn7.getText();
		strRet += m_btn8.getText();
		strRet += m_btn9.getText();
		strRet += m_btn10.getText();
		strRet += " ";
		strRet += m_btn11.getText();
		return strRet;
	}

	/**
	 * Makes the tapped slot the only checked one, or unchecks everything when the selected slot is
	 * tapped again: with slot 3 selected, tapping slot 3 sets m_nSelectedNum to -1, while tapping
	 * slot 5 sets it to 5.
	 */
	public void onFresh(ToggleButton btnNew) {
		for(int i = 0; i < 11; ++i) {
			ToggleButton btnTogle = ((ToggleButton) findViewById(arrBtnID[i]));
			btnTogle.setChecked(false);
			if(arrBtnID[i] == btnNew.getId()){
				btnTogle.setChecked(true);
				if(i == m_nSelectedNum){
					m_nSelectedNum = -1;
					btnTogle.setChecked(false);
				}
				else m_nSelectedNum = i;
			}
		}
	}

	/**
	 * Points the wheel at the selected slot's current character, using the letter adapter
	 * positioned on the matching letter for slots 0 to 3 and the digit adapter for the rest.
	 */
	private void initWheel() {
		if(m_nSelectedNum < 0 || m_nSelectedNum > 10) return;
		ToggleButton btnTogle = ((ToggleButton) findViewById(arrBtnID[m_nSelectedNum]));
		if(m_nSelectedNum < 4){
			wheel.setAdapter(awa);
			for(int i  = 0; i < 26; ++i){
				if(characters[i].equals(btnTogle.getTextOn().toString())){
					wheel.setCurrentItem(i, true);
					return;
				}
			}
		}else{
			wheel.setAdapter(nwa);
			// A digit slot's text must parse as an integer, otherwise Integer.valueOf throws.
			int nNum = Integer.valueOf(btnTogle.getTextOn().toString());
			wheel.setCurrentItem(nNum, true);
		}
	}

	// Spreads the recognized code (format "XXXX NNNNNN N") over the toggle buttons
	protected void setParameter() {
		String strCode = myApp.gRecogResultCode;
		// A null code or a reported length below 11 falls back to the default container code.
		if ((strCode == null) || (myApp.gRecogResultLength == 0) || myApp.gRecogResultLength < 11) {
			strCode = CConstant.DEFAULT_CONTAINER_CODE;
		}
		curentResultCode = strCode;
		// The stored length is forced to 11 whichever code is used.
		myApp.gRecogResultLength = 11;

		m_btn1.setTextOn(strCode.substring(0, 1));
		m_btn1.setTextOff(strCode.substring(0, 1));
		m_btn1.setText(strCode.substring(0, 1));
		m_btn2.setTextOn(strCode.substring(1, 2));
		m_btn2.setTextOff(strCode.substring(1, 2));
		m_btn2.setText(strCode.substring(1, 2));
		m_btn3.setTextOn(strCode.substring(2, 3));
		m_btn3.setTextOff(strCode.substring(2, 3));
		m_btn3.setText(strCode.substring(2, 3));
		m_btn4.setTextOn(strCode.substring(3, 4));
		m_btn4.setTextOff(strCode.substring(3, 4));
		m_btn4.setText(strCode.substring(3, 4));
		// Index 4 is the first space, so the digit slots start at index 5.
		m_btn5.setTextOn(strCode.substring(5, 6));
		m_btn5.setTextOff(strCode.substring(5, 6));
		m_btn5.setText(strCode.substring(5, 6));
		m_btn6.setTextOn(strCode.substring(6, 7));
		m_btn6.setTextOff(strCode.substring(6, 7));
		m_btn6.setText(strCode.substring(6, 7));
		m_btn7.setTextOn(strCode.substring(7, 8));
		m_btn7.setTextOff(strCode.substring(7, 8));
		m_btn7.setText(strCode.substring(7, 8));
		m_btn8.setTextOn(strCode.substring(8, 9));
		m_btn8.setTextOff(strCode.substring(8, 9));
		m_btn8.setText(strCode.substring(8, 9));
		m_btn9.setTextOn(strCode.substring(9, 10));
		m_btn9.setTextOff(strCode.substring(9, 10));
		m_btn9.setText(strCode.substring(9, 10));
		m_btn10.setTextOn(strCode.substring(10, 11));
		m_btn10.setTextOff(strCode.substring(10, 11));
		m_btn10.setText(strCode.substring(10, 11));
		// Index 11 is the second space, so the last slot takes index 12 and the code needs at
		// least 13 characters.
		m_btn11.setTextOn(strCode.substring(12, 13));
		m_btn11.setTextOff(strCode.substring(12, 13));
		m_btn11.setText(strCode.substring(12, 13));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the image view's bitmap before asking the runtime for a collection.
		MemoryHelper.recycleImageView(ivFromRecog);
		System.gc();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Every result goes to the time interactor first, so the Next button's date check can
		// receive its own result; the request codes below are handled afterwards.
		timeInteractor.handleActivityResult(requestCode);
		if (requestCode == MENU_GALLERY) {
			if (resultCode == RESULT_OK) {
				try {
					// Gallery results carry a content URI; both the file path and the bitmap are
					// derived from it before recognition.
					Uri selectedImageUri = intent.getData();
					String selectedImagePath = CUtility.getRealPathFromURI(this, selectedImageUri);

					Bitmap bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
					onRecog(bmp, selectedImagePath);
				} catch (Exception e) {
					e.printStackTrace();
					CLog.log("ActivityRecogOK/onActivityResult");
					CLog.log(e.getMessage());
					StackTraceElement[] list = e.getStackTrace();
					for (StackTraceElement element : list) {
						CLog.log(element.toString());
					}
				}
			}
		}else if(requestCode == MENU_CAMERA) {
			if (resultCode == RESULT_OK) {
				try {
					// The camera screen returns the saved file path in the "strPath" extra.
					String selectedImagePath = intent.getStringExtra("strPath");

					Bitmap bm = MemoryHelper.decodeBitmapAndCatchErrors(selectedImagePath, this);
					if (ivFromRecog != null && bm != null) {
						ivFromRecog.setImageBitmap(bm);
					}
					// onRecog drops a null bitmap, so a failed decode leaves this screen as it is.
					onRecog(bm, selectedImagePath);
				} catch (Exception e) {
					e.printStackTrace();
					CLog.log("ActivityRecogOK/onActivityResult");
					CLog.log(e.getMessage());
					StackTraceElement[] list = e.getStackTrace();
					for (StackTraceElement element : list) {
						CLog.log(element.toString());
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	public void onRecog(final Bitmap bmp, final String imagePath) {
		if(bmp == null)
			return;
		// Recognition runs asynchronously and calls beforeRecognize and afterRecognize back on
		// this activity.
		new RecognizeAT(this, bmp, imagePath, this).execute();
	}

	@Override
	public void beforeRecognize() {
		m_dlgProgress.show(CProgressDlg.RECOG_VIEW);
		LogHelper.appendLog(LogConstants.recogStart);
	}

	@Override
	public void afterRecognize(String code, Integer recogResLength, String imagePath) {
		// Opens the screen chosen for the new result, then closes this one.
		IntentHelper.checkRecogResAndOpenActivity(code, recogResLength, imagePath, this);
		m_dlgProgress.dismiss();
		finish();
	}

	/**
	 * Reached through timeHasUpdated after the Next button's date check. A valid code always moves
	 * on; the special ignore code moves on without any image copy; anything else asks through a
	 * dialog whether to continue.
	 */
	void processValidateButtonPress() {
		String ocrCode = getStringFromBar();
		isCodeValid = CUtility.isValidOcrCode(ocrCode, 11);
		if (isCodeValid) {
			// The else below binds to the confidence test, so an unchanged result with confidence
			// 90 is copied to the success folder and one with 80 to the failed folder; edited
			// codes, and subclasses that force failure copies, get no copy here.
			boolean recogResEqualsToExpected = ocrCode.equals(curentResultCode);
			// unchanged results go to the success folder only when recognition was confident enough
			if (!shouldBeCopiedToOcrFailure() && recogResEqualsToExpected)
				if (getConfidence() > 83.0F)
					copyToOcrFolder(CUtility.getSuccessPath(), ocrCode);
				else
					copyToOcrFolder(CUtility.getFailedPath(), ocrCode);
			processNextButtonPress();
		} else if (ValidateOcrHelper.isSpecialCodeForValidationIgnoreEntered(ocrCode))
			processNextButtonPress();
		else {
			DialogHelper
					.openDialogForIncorrectContainerNumberProcessing(incorrectContainerDialogCallback, this);
		}
	}
	
	/**
	 * Answers the incorrect-code dialog: OK continues with the invalid code, while cancel restores
	 * the highlight from the last check so the user can keep editing.
	 */
	OkCancelButtonCallback incorrectContainerDialogCallback = new OkCancelButtonCallback() {

		@Override
		public void dialogOkButtonCallback() {
			processNextButtonPress();
		}

		@Override
		public void dialogCancelButtonCallback() {
			ValidateOcrHelper.setBackGroundDrawableForOcrFailureScreenCodeItem(
					isCodeValid, arrBtnID, m_btnNext, ActivityRecogBase.this);
		}
	};

	/**
	 * Answers the back-button dialog opened by onBackPressed; confirming terminates the whole
	 * process through System.exit.
	 */
	@Override
	public void dialogOkButtonCallback() {
		System.exit(0);
		finish();
		super.onBackPressed();
	}

	/**
	 * Cancelling the back dialog does nothing, so the screen stays as it is.
	 */
	@Override
	public void dialogCancelButtonCallback() {
	}

	/**
	 * Back never leaves directly; it asks first, with this activity as the dialog's callback.
	 */
	@Override
	public void onBackPressed() {
		DialogHelper.openMessageDialogWithOkAndCancelButton(getString(R.string.t_dlg_back_button_ask), this, this);
	}

	/**
	 * Called by the time interactor once the date check started by Next completes.
	 */
	@Override
	public void timeHasUpdated() {
		processValidateButtonPress();
	}

	@Override
	public void onClick(View v) {
		// Next starts the date check rather than validating directly; validation follows in
		// timeHasUpdated.
		if (v.getId() == R.id.btn_recogok_next)
			timeInteractor.checkDate();
		else if (v.getId() == R.id.btn_recogok_retake) {
			Intent intent;
			try {
				// The edited code sits in the static field only while the image is copied to the
				// failed folder under the originally recognized code, and is cleared before the
				// camera opens.
				myApp.gRecogResultCode = getStringFromBar();
				copyToOcrFolder(CUtility.getFailedPath(), curentResultCode);
				myApp.gRecogResultCode = "";
				MemoryHelper.recycleImageView(ivFromRecog);
				intent = new Intent(this, HCameraActivity.class);
				// The camera result returns through onActivityResult with MENU_CAMERA and starts a
				// fresh recognition.
				startActivityForResult(intent, MENU_CAMERA);
				LogHelper.appendLog(LogConstants.retake);
			} catch (Exception e) {
				e.printStackTrace();
				CLog.log("ActivityRecog/onClick");
				CLog.log(e.getMessage());
				StackTraceElement[] list = e.getStackTrace();
				for (StackTraceElement element : list) {
					CLog.log(element.toString());
				}
			}

		} else if (v.getId() == R.id.btn_recogfailed_ok_maninput) {
			// Manual input receives the edited code through the static field and the image path
			// through the intent; this screen stays open.
			MyApplication.gRecogResultCode = getStringFromBar();
			Intent intentMan = new Intent(this, ActivityManInput.class);
			intentMan.putExtra(CConstant.INTENT_PATH, IMG_PATH);
			startActivity(intentMan);
		}
	}
	
	/**
	 * Shared by all eleven slots; onFresh must run first because initWheel reads the selection it
	 * updates.
	 */
	public class BtnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			ToggleButton btnNew = (ToggleButton) v;
			onFresh(btnNew);
			initWheel();
		}
	}
	
	/**
	 * Saves the image under the edited code and picks which copy the next screen gets. The name is
	 * the code without spaces plus the original file name, so "ABCU 123456 7" and img.jpg give
	 * ABCU1234567_img.jpg before duplicate-id and upload-status processing. A missing path or file
	 * only frees the view's bitmap.
	 */
	public void createImageFile() {
		MemoryHelper.recycleImageView(ivFromRecog);
		if (IMG_PATH == null) {
			return;
		}
		File f = new File(IMG_PATH);
		if (!f.exists()) {
			return;
		}

		String strDestPath = getStringFromBar();
		String photoPath = getPhotoPathFromContainerCode(strDestPath, f);
		MyApplication.gRecogResultCode = strDestPath;
		// The save folder is derived from the edited code and kept in a static field next to the
		// code.
		MyApplication.g_strSavePath = CUtility.getFilePathFromRecogResult(strDestPath);
		String newPhotoFullPath = MyApplication.g_strSavePath + photoPath;
		CUtility.copyFile(IMG_PATH, newPhotoFullPath, true, this);
		// Every copy made here is added to the session's image list.
		MyApplication.currentPhotoSessionImages.add(newPhotoFullPath);
		// A forced failure copy or an edited code also puts a copy named by the recognized code in
		// the failed folder, and that copy becomes IMG_PATH; only an unchanged code without a
		// forced copy hands on the saved copy.
		if (shouldBeCopiedToOcrFailure()) {
			String path = getPhotoPathFromContainerCode(curentResultCode, f);
			String secondFolderPhotoPath = CUtility.getFailedPath() + path;
			CUtility.copyFile(IMG_PATH, secondFolderPhotoPath, true, this);
			MyApplication.currentPhotoSessionImages.add(secondFolderPhotoPath);
			IMG_PATH = secondFolderPhotoPath;
		} else if (!curentResultCode.equals(strDestPath)) {
			String path = getPhotoPathFromContainerCode(curentResultCode, f);
			String secondFolderPhotoPath = CUtility.getFailedPath() + path;
			// This branch also passes the recognized code to copyFile, which the forced-failure
			// branch does not.
			CUtility.copyFile(IMG_PATH, secondFolderPhotoPath, true, this, curentResultCode);
			MyApplication.currentPhotoSessionImages.add(secondFolderPhotoPath);
			IMG_PATH = secondFolderPhotoPath;
		} else
			IMG_PATH = newPhotoFullPath;
	}
	
	/**
	 * True makes every save also keep a failed-folder copy under the recognized code, and turns
	 * off the success or failed copy in processValidateButtonPress.
	 */
	protected abstract boolean shouldBeCopiedToOcrFailure();

	/**
	 * A missing or non-numeric confidence counts as 0, which sends an unchanged code's image to
	 * the failed folder.
	 */
	private Float getConfidence() {
		try {
			return Float.valueOf(myApp.gRecogResultConfidence);
		} catch (Exception e) {
			return 0F;
		}
	}
	
	/**
	 * Builds the file name used by createImageFile, marked as not yet uploaded.
	 */
	private String getPhotoPathFromContainerCode(String strDestPath, File f) {
		String rawStr = strDestPath.replace(" ", "") + "_" + f.getName();
		rawStr = RegexUtility.removeDuplicateContainerIdFix(rawStr);
		return UploadStatusInPathEncoder
				.withUploadingStatus(rawStr, false);
	}
	
	/**
	 * createImageFile must run before the intent is built, because it replaces IMG_PATH with the
	 * path the next screen should use.
	 */
	private void processNextButtonPress() {
		createImageFile();
		finish();
		Intent i = new Intent(this, ActivityTakeMoreImages.class);
		i.putExtra(CConstant.INTENT_PATH, IMG_PATH);
		startActivity(i);
		LogHelper.appendLog(LogConstants.pressNext);
	}

	/**
	 * Stored in every AppWorkInformation row this screen inserts.
	 */
	protected abstract int getActivityId();
	
	/**
	 * Copies the current image into destFolder, named by value; unlike
	 * getPhotoPathFromContainerCode, the name gets no upload-status encoding. With no image path
	 * or file it does nothing.
	 */
	private void copyToOcrFolder(String destFolder, String value) {
		if (IMG_PATH == null) {
			return;
		}
		File f = new File(IMG_PATH);
		if (!f.exists()) {
			return;
		}
		String photoPath = RegexUtility.removeDuplicateContainerIdFix(value.replace(" ", "") + "_" + f.getName());
		String newPhotoFullPath = destFolder + photoPath;
		CUtility.copyFile(IMG_PATH, newPhotoFullPath, true, this);
	}

}
