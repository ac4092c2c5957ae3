/*
 * Non-cancelable progress dialog whose title names the current operation. The layout and progress
 * bar are set up in onCreate, which Dialog runs on the first show, so show(int) calls show()
 * before setting the title, and the type constants choose which string resource becomes that
 * title.
 */
package dalrato.conpds.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;

import dalrato.conpds.R;

public class CProgressDlg extends Dialog {

	/**
	 * Type codes for show(int); any other value shows the dialog with its previous or default
	 * title.
	 */
	public static final int UPLOAD_VIEW = 1;
	public static final int RECOG_VIEW = 2;
	public static final int CHECKSERVER = 3;
	public static final int UPLOAD_LOGS = 4;
	
	public Activity act;
	private ProgressBar progressBar;

	public CProgressDlg(Activity act) {
		super(act);
		this.act = act;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progressdialog);   
		setCancelable(false);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setMax(200);
	}

	public void show(int viewtype) {
		show();
		if(viewtype==CHECKSERVER)
			setTitle(act.getString(R.string.t_dlg_checking_server));
		
		if (viewtype == UPLOAD_VIEW) {
			setTitle(act.getString(R.string.t_dlg_uploading_now));
		}else if(viewtype==RECOG_VIEW){
			setTitle(act.getString(R.string.t_dlg_recognizing_now));
		}else if(viewtype == UPLOAD_LOGS){
			setTitle(act.getString(R.string.t_dlg_upload_logs));
		}
	}

	public void show() {
		super.show();
	}

	public void dismiss() {		
		super.dismiss();
	}

}
