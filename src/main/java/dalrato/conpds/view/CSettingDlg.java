/*
 * Settings dialog that shows the device ID, app version and server URL, and checks the URL by
 * logging in. Saving writes the URL to a MyApplication global and to persisted storage, shows a
 * CProgressDlg and runs the login check on a worker thread. The result produces a toast, closes
 * the dialog on success and is always passed to SettingsDlgCallback, which also receives send-logs
 * clicks. MyApplication globals supply the initial field values.
 */
package dalrato.conpds.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import enums.Flavor;

import support_classes.ToastHelper;

import dalrato.conpds.R;
import dalrato.conpds.callbacks.SettingsDlgCallback;
import dalrato.conpds.doc.MyApplication;
import dalrato.conpds.utility.CUtility;
import dalrato.conpds.utility.CrushFtpUtility;

public class CSettingDlg extends Dialog implements TextWatcher,View.OnClickListener
{
	public EditText m_etServerURL;
	public Button m_btnCancel = null;
	public Button m_btnSave = null;
	public EditText m_etUserPass = null;
	public TextView m_tvDeviceID;
	public TextView tvUrlLabel;	
	public Activity activity;
	private SettingsDlgCallback settingsDlgCallback;
	public CProgressDlg m_dlgProgress = null;
	private SharedPreferences pref;

	public CSettingDlg (final Context context, final SettingsDlgCallback settingsDlgCallback, final Activity activity)
	{
		super(context);
		this.settingsDlgCallback = settingsDlgCallback;
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of it, or Android throws when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		this.activity = activity;
		setContentView (R.layout.controldialog);
		m_dlgProgress = new CProgressDlg(activity);
		setVersion(context);
		m_btnSave = (Button) findViewById(R.id.btnSave);
		m_btnCancel = (Button) findViewById(R.id.btnCancel);
		m_etServerURL = (EditText) findViewById(R.id.etServerURL);
		m_tvDeviceID = (TextView) findViewById(R.id.tvDeviceID);
		tvUrlLabel = (TextView) findViewById(R.id.tvUrlLabel);
		findViewById(R.id.bt_send_logs).setOnClickListener(this);
		m_btnSave.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				processSaveButtonClickCorrect();
			}
		});
		m_btnCancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		// Runs after the views are found, filling the URL field and the device ID from the
		// MyApplication globals.
		setParameter();
		// When a Flavor constant equals this literal, the layout hides URL entry and Cancel, so
		// Save, relabelled, becomes the single centred button.
		if("conpds".equals(Flavor.MAERSK) || "conpds".equals(Flavor.APMTERMINALS))
		{
			setViewsPropertiesForMaerskLineVersion(activity);
		}
	}


	private void setViewsPropertiesForMaerskLineVersion(Activity activity)
	{
		m_btnCancel.setVisibility(View.GONE);
		tvUrlLabel.setVisibility(View.GONE);
		m_etServerURL.setVisibility(View.GONE);
		int button_width = (int) activity.getResources().getDimension(R.dimen.dm_btn_settings_width);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				button_width,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		m_btnSave.setLayoutParams(layoutParams);
		m_btnSave.setText(this.activity.getString(R.string.t_btn_ok_on_settings_screen));
		LinearLayout bottomButtons = (LinearLayout) findViewById(R.id.bottomButtons);
		RelativeLayout.LayoutParams layoutParams1 = new
				RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				(int)activity.getResources().getDimension(R.dimen.dm_dialog_buttons_height));
		layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// Centres the button row below the top content block, replacing its layout params from the
		// XML.
		layoutParams1.addRule(RelativeLayout.BELOW, findViewById(R.id.topContent).getId());
		layoutParams1.topMargin = (int)activity.getResources().getDimension(R.dimen.dm_dialog_buttons_margin);
		bottomButtons.setLayoutParams(layoutParams1);
		// Only MAERSK changes the device ID background; APMTERMINALS keeps the default.
		if ("conpds".equals(Flavor.MAERSK))
		{
			m_tvDeviceID.setBackgroundResource(R.drawable.ml_shape_for_text_view_with_device_id);
		}
	}

	private void setVersion(final Context context)
	{
        // If the package name is not found, the stack trace is printed and the version text keeps
        // its layout value.
        try 
        {
        	String versionName;
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			TextView tvVersion = (TextView) findViewById(R.id.tvVersion);			
			tvVersion.setText(context.getString(R.string.t_tv_version) + " : " + versionName);
		}
        catch (PackageManager.NameNotFoundException e) 
        {
			e.printStackTrace();
		}        
	}

	@Override
	public void beforeTextChanged(final CharSequence sequence, final int start, final int count, final int after)
	{
	}
	
	@Override
	public void afterTextChanged(final Editable editable)
	{
	}

	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before, final int after)
	{
	}
	
	private void processSaveButtonClickCorrect()
	{
		// The global is set before the check so the login call below reads the typed URL, and
		// CUtility.saveURL persists it; the URL stays stored even if the check fails.
		MyApplication.g_strServerURL = m_etServerURL.getText().toString();
		CUtility.saveURL(MyApplication.g_strServerURL);
		m_dlgProgress.show(CProgressDlg.CHECKSERVER);
		// The login check runs off the UI thread, toasts go through ToastHelper.doInUIThread, and
		// the progress dialog is dismissed after processResponse returns, whatever the result.
		new Thread(new Runnable()
		{
			public void run() {
				int success = CrushFtpUtility.isLoginSuccess(MyApplication.g_strUserName, MyApplication.g_strUserPass, MyApplication.g_strServerURL,
						activity);
				processResponse(success);
				m_dlgProgress.dismiss();
			}
		}).start();
	}

	/**
	 * Maps the login result code to a toast, and only LOGIN_SUCCESS closes this dialog, so a
	 * failure leaves it open for another try. A code matching none of the three constants shows no
	 * toast, but every code reaches processOkButton.
	 */
	private void processResponse(final int success)
	{
		if(success == CrushFtpUtility.LOGIN_SUCCESS){
			ToastHelper.doInUIThread(activity.getString(R.string.t_tst_server_connected), activity);
			dismiss();
		}
		else if (success == CrushFtpUtility.LOGIN_FAILURE)
		{
			ToastHelper.doInUIThread(activity.getString(R.string.t_tst_device_id_not_authorized), activity);
		} else if (success == CrushFtpUtility.LOGIN_EXCEPTION){
			ToastHelper.doInUIThread(activity.getString(R.string.t_tst_connection_exception), activity);			
		}
		settingsDlgCallback.processOkButton(success);
	}

	public void setParameter()
	{
		m_etServerURL.setText(MyApplication.g_strServerURL);
		m_tvDeviceID.setText(MyApplication.g_strDeviceID);
	}

	@Override
	public void onClick(View view) {
		settingsDlgCallback.sendLogsClicked();
	}
}
