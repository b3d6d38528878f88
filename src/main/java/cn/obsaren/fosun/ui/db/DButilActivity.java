/*
 * A debug screen: one button copies the CustomerService database file to external storage. The
 * other starts or stops a Runnable that reposts itself to handler every second and shows a rising
 * count in tv_show. STATE tracks whether the cycle runs, and onDestroy removes the pending
 * Runnable.
 */
package cn.obsaren.fosun.ui.db;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.obsaren.customer.db.DMSDatabaseAccess;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.ui.BaseActivity;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class DButilActivity extends BaseActivity implements View.OnClickListener
{

	private static String DB_PATH = "/data/data/cn.obsaren.gohighfund/databases/";
	private static String SD_DB_FILE_PATH = "/mnt/sdcard/gohighdb/gohigh.db";

	Button button;
	Button addBtn;

	TextView tv_show;

	/**
	 * Activities are constructed on the main thread, so this Handler uses the main looper and the
	 * Runnable can update tv_show directly.
	 */
	Handler handler = new Handler();
	private int STATE = 0;

	@Override
	protected void initWhat()
	{

	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_db;
	}

	@Override
	protected int getTitleType()
	{
		return 0;
	}

	@Override
	protected int getTitleLayout()
	{
		return 0;
	}

	@Override
	protected void initData()
	{
		DMSDatabaseAccess dbaccess = ((SessionApp) getApplication()).getDbaccess();
		dbaccess.getWritableDatabase();
	}

	@Override
	protected void initView()
	{
		button = (Button) findViewById(R.id.copydbBtn);
		addBtn = (Button) findViewById(R.id.add);
		tv_show = (TextView) findViewById(R.id.tv_show);

		tv_show.setText("abc");
		addBtn.setOnClickListener(this);
		button.setOnClickListener(this);
	}

	@Override
	protected void afterViewInit()
	{

	}

	@Override
	protected void onDestroy()
	{
		// Without this the posted Runnable would keep rescheduling itself after the screen is
		// gone.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	@Override
	public void handleAction(Message msg)
	{}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.copydbBtn:
			try
			{
				FileUtils.copyFile(new File(DB_PATH + "CustomerService"), new File(SD_DB_FILE_PATH));
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			break;

		case R.id.add:
			switch (STATE)
			{
			case 0:
				STATE++;
				// The first tick comes after one second; from then on run reposts itself.
				handler.postDelayed(runnable, 1000);
				
				break;
			case 1:
				STATE--;
				handler.removeCallbacks(runnable);
				break;

			default:
				break;
			}
			break;
		}
	}

	int i = 0;

	Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Counts before display, so the first tick shows 1.
			i++;
			tv_show.setText("" + i);
			// Reschedules the same instance; only removeCallbacks(runnable) ends the cycle.
			handler.postDelayed(this, 1000);
		}
	};

}
