/*
 * A debug screen with two buttons. One copies the CustomerService database file from the app's
 * databases folder to external storage. The other starts or stops a background thread that posts a
 * message to handler once a second, and each message raises a counter shown in tv_show. initView
 * replaces handler with the dispatching one, so the thread must start after initView, and
 * onDestroy stops the thread and clears pending messages.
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

public class CopyOfDButilActivity extends BaseActivity implements View.OnClickListener
{

    private static String DB_PATH = "/data/data/cn.obsaren.gohighfund/databases/";
    private static String SD_DB_FILE_PATH = "/mnt/sdcard/gohighdb/gohigh.db";

    Button button;
    Button addBtn;

    TextView tv_show;

    Handler handler = new Handler();
    /**
     * 0 while no counter thread runs, 1 while one runs; each tap on the add button toggles it.
     */
    private int STATE = 0;

    MyThread mService;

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
        // Opens a writable database through the application's shared DMSDatabaseAccess while the
        // screen is set up.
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

        initHandler();
    }

    @Override
    protected void afterViewInit()
    {

    }

    @Override
    protected void onDestroy()
    {
        if (mService != null)
        {
            mService.destroy();
        }
        // Drops any EXECUTE message still queued from the thread, so none reaches tv_show after
        // destruction.
        handler.removeCallbacksAndMessages(null);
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
                // Commons IO creates the destination's parent folder if needed and overwrites an
                // existing copy; an IOException is only printed.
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
                mService = new MyThread();
                mService.start();
                break;
            case 1:
                STATE--;
                // Only sets the stop flag; the thread may still send one more EXECUTE after its
                // current sleep.
                mService.destroy();
                break;

            default:
                break;
            }
            break;
        }
    }

    /**
     * Counter shown by updateText; it is touched only from the handler's message callbacks.
     */
    int i = 0;

    class MyThread extends Thread
    {
        /**
         * Loop flag checked before each pass in run; destroy sets it.
         */
        private boolean finished = false;

        @Override
        public void run()
        {
            while (!finished)
            {
                try
                {
                    // An interrupt is only printed, and the message is then sent at once.
                    sleep(1000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.what = EXECUTE;
                handler.sendMessage(msg);
            }
        }

        public void destroy()
        {
            finished = true;
        }
    }

    private final int EXECUTE = 1;
    private final int QUITE = 2;

    private void initHandler()
    {
        // Replaces the handler created at field initialisation. Messages dispatch by what: EXECUTE
        // raises the shown count and QUITE redraws it unchanged.
        handler = new Handler()
        {

            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                case EXECUTE:
                    updateText();
                    break;
                case QUITE:
                    rebuildText();
                    break;
                default:
                    super.handleMessage(msg);
                }
            }

        };
    }

    private void updateText()
    {
        // Post-increment, so the first tick shows count:0 and the second count:1.
        tv_show.setText("count:" + this.i++);
    }

    private void rebuildText()
    {
        tv_show.setText("count:" + this.i);
    }
}
