package cn.obsaren.fosun.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The library's base screen with the moves between screens.
 */
public abstract class BaseActivity extends com.melsanor.lib.ui.BaseActivity {

	/** Closes this screen; v is the view that asked, and may be null. */
	public void terminate(View v) {
		finish();
	}

	public void jumpActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void jumpActivityWithBundle(Class<?> cls, Bundle bundle) {
		startActivity(new Intent(this, cls).putExtras(bundle));
	}

	public void jumpActivityForResult(Class<?> cls, int requestCode) {
		startActivityForResult(new Intent(this, cls), requestCode);
	}

	public void jumpActivityWithBundleForResult(Class<?> cls, Bundle bundle, int requestCode) {
		startActivityForResult(new Intent(this, cls).putExtras(bundle), requestCode);
	}
}
