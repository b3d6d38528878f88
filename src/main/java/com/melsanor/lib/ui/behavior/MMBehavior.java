package com.melsanor.lib.ui.behavior;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class MMBehavior implements IMMBehavior {

	private Activity activity;

	public MMBehavior(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void callPhone(String phone) {
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}
}
