/*
 * Shows an entry screen whose field is prefilled with "User". Pressing the button rejects an empty
 * ID with an error dialog; otherwise it shows a white mask and stores the ID in the static SELF_ID
 * for other classes to read. showError uses errorOccured so that only one error dialog is open at
 * a time.
 */
package cn.obsaren.fosun.ui.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obsaren.fosun.ui.chat.qplus.api.GeneralListener;
import cn.obsaren.fosun.ui.chat.qplus.api.GroupListener;
import cn.obsaren.fosun.ui.chat.qplus.api.SingleChatListener;
import cn.obsaren.zanduoduo.R;

public class LoadingActivity extends Activity {

	private static final String TAG = "Loading";

	private TextView loadingInfo;
	private Button loginBtn;
	private EditText userIDText;
	private LinearLayout maskLayout;
	/**
	 * Set while an error dialog is showing; cleared by the OK button, by any dismissal, or by a
	 * valid entry.
	 */
	private boolean errorOccured = false;

	private GeneralListener generalListener;

	private SingleChatListener singleChatListener;

	private GroupListener groupListener;

	/**
	 * Holds the last accepted user ID, written by goChatView.
	 */
	public static String SELF_ID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ailiao_loading);
		loadingInfo = (TextView) findViewById(R.id.current_action);
		loginBtn = (Button) findViewById(R.id.button1);
		userIDText = (EditText) findViewById(R.id.editText1);
		maskLayout = (LinearLayout) findViewById(R.id.background);
		userIDText.setText("User");
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goChatView();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void showError(String errorMsg) {
		// Repeated calls while a dialog is open are ignored, so errors are not stacked.
		if (!errorOccured) {
			errorOccured = true;
			maskLayout.setVisibility(View.GONE);
			final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Error");
			alertDialog.setMessage(errorMsg);
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.dismiss();
					errorOccured = false;
				}
			});
			// Also clears the flag when the dialog closes by the back key or a touch outside it,
			// not only by OK.
			alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					errorOccured = false;
				}
			});
			alertDialog.show();
		}
	}

	private void goChatView() {
		String userID = userIDText.getText().toString();
		// getText().toString() gives a string here, so the length test is what rejects an empty
		// field.
		if (userID == null || userID.length() == 0) {
			showError("用户名不合法");
		} else {
			errorOccured = false;
			maskLayout.setBackgroundColor(Color.WHITE);
			maskLayout.setVisibility(View.VISIBLE);
			try {
				SELF_ID = userID;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				showError("用户名不合法" + e.getMessage());
			}
		}
	}
}
