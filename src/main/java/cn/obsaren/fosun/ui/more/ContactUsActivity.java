/*
 * Shows the contact page with the app version, and hides a switch for choosing among three
 * platform settings behind a tap sequence. Taps on three views append "A", "C" or "B" to a buffer,
 * and a tap two seconds or more after the previous one starts the buffer afresh. Only a tap on the
 * top-right view checks whether the buffer now reads "ABC". A match opens a radio dialog. The
 * choice is saved as 1, 2 or 3 under the preference key "switch_plat_tag", which also drives the
 * Dev or Test label on this page. After saving, the configuration is reloaded and the user is told
 * to leave and come back.
 */
package cn.obsaren.fosun.ui.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.utils.AppInfoUtil;
import cn.obsaren.fosun.utils.TextViewUtil;
import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.ui.BaseActivity;

import java.util.Calendar;

public class ContactUsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Buffer content that opens the dialog: left-top, then right-bottom, then right-top, each
     * within two seconds of the tap before it.
     */
    private static final String FINAL_TAG = "ABC";
    /**
     * Gap in milliseconds; a tap at least this long after the previous one restarts the buffer.
     */
    private static final int CLICK_GAP = 2000;//连续点击的时间间隔
    /** 平台标识 **/
    private TextView platTag;
    /**
     * Kept by showDialog so the positive button listener can read which radio is checked.
     */
    private RadioGroup switchview;
    /**
     * Letters of recent taps; only addTag replaces it, and only after a gap of CLICK_GAP or more.
     */
    private StringBuffer tempTag = new StringBuffer();
    /**
     * Time of the last tap in milliseconds; 0 means no tap yet, so the first tap is appended
     * without a gap check.
     */
    private long clickTime = 0;
    @Override
    protected void initWhat() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_us;
    }

    @Override
    protected int getTitleType() {
        return 0;
    }

    @Override
    protected int getTitleLayout() {
        return 0;
    }

    @Override
    protected void initData() {
    }
    private RelativeLayout mIncludeLayLeft; // 标题左按钮
    private RelativeLayout mIncludeLayRight; // 标题右按钮
    private TextView mIncludeTvTitle; // 标题内容
    private void initTitleView(){
        mIncludeLayLeft = (RelativeLayout) findViewById(R.id.activity_header_rl_left);
        mIncludeLayLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getActivity().finish();
            }
        });
        mIncludeLayRight = (RelativeLayout) findViewById(R.id.activity_header_rl_right);
        mIncludeLayRight.setVisibility(View.INVISIBLE);

        mIncludeTvTitle = (TextView) findViewById(R.id.activity_header_tv_center);
        mIncludeTvTitle.setText(R.string.more_contactUsTitle);

        // The version line reads "version:" followed by the version name from AppInfoUtil.
        TextViewUtil.setText(this, R.id.mVersion, new StringBuffer("version:").append(AppInfoUtil.getVersionNameStr(this)).toString());

    }
    @Override
    protected void initView() {
        initTitleView();
        platTag = (TextView) findViewById(R.id.plat_tag);
        findViewById(R.id.left_top_view).setOnClickListener(this);
        findViewById(R.id.right_top_view).setOnClickListener(this);
        findViewById(R.id.right_bottom_view).setOnClickListener(this);
        // The label starts in step with the stored preference.
        refreshPlatTag();
    }

    @Override
    protected void afterViewInit() {

    }

    @Override
    public void handleAction(Message msg) {
    }
    private void checkAndShow(){
        // Runs only after a "C" tap, so the match is checked once the last letter is in. After a
        // match the buffer still holds "ABC", so further quick taps make it longer and stop
        // matching until a pause resets it.
        if(FINAL_TAG.equals(tempTag.toString())){
            showDialog();
        }
    }
    private void addTag(String tag){
        // Example: A at 1000 ms, B at 1800 ms and C at 2500 ms give "ABC". If C came at 3800 ms
        // instead, the gap of 2000 ms would restart the buffer as "C".
        long cu = Calendar.getInstance().getTimeInMillis();
        if(clickTime != 0 && (cu - clickTime) >= CLICK_GAP){
            tempTag =new StringBuffer();
            clickTime = cu;
            tempTag.append(tag);
        }else{
            clickTime = cu;
            tempTag.append(tag);
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_top_view:
                addTag("A");
                break;
            case R.id.right_top_view:
                addTag("C");
                checkAndShow();
                break;
            case R.id.right_bottom_view:
                addTag("B");
                break;
        }
    }
    private void refreshPlatTag(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // With no saved value the default 1 hides the label. 2 and 3 show "Dev" and "Test"; any
        // other value leaves the label as it was.
        int tag = sp.getInt("switch_plat_tag",1);
        switch(tag){
            case 1:
                platTag.setVisibility(View.GONE);
                break;
            case 2:
                platTag.setText("Dev");
                platTag.setVisibility(View.VISIBLE);
                break;
            case 3:
                platTag.setText("Test");
                platTag.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
    private void showDialog(){
        LayoutInflater inflater= LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.switch_plat,null);
        switchview = (RadioGroup) view.findViewById(R.id.switch_radio);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Preselects the radio for the stored value; for a value outside 1 to 3 no radio is
        // checked.
        int tag = sp.getInt("switch_plat_tag",1);
        switch(tag){
            case 1:
                switchview.check(R.id.radio0);
                break;
            case 2:
                switchview.check(R.id.radio1);
                break;
            case 3:
                switchview.check(R.id.radio2);
                break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Switch");
        builder.setView(view);
        builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ContactUsActivity.this);
                SharedPreferences.Editor editor=sp.edit();
                // If no radio is checked, nothing is written, commit still runs and the stored
                // value stays as it was.
                switch (switchview.getCheckedRadioButtonId()) {
                    case R.id.radio0:
                        editor.putInt("switch_plat_tag",1);
                        break;
                    case R.id.radio1:
                        editor.putInt("switch_plat_tag",2);
                        break;
                    case R.id.radio2:
                        editor.putInt("switch_plat_tag",3);
                        break;
                }
                // commit writes synchronously, so the new value is stored before the label refresh
                // and the configuration reload that follow.
                editor.commit();
                refreshPlatTag();
                Toast.makeText(ContactUsActivity.this,"切换成功，请退出后重新进入！",Toast.LENGTH_SHORT).show();
                // Reloads Configuration from this context once the new value is saved.
                Configuration.loadProperty(ContactUsActivity.this);
            }
        });
        builder.show();
    }
}
