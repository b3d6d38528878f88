/*
 * Shows a pick screen that adds a member card to its layout when the launching Intent carries a
 * serialized MemberInfo; the remaining lifecycle and click hooks do nothing.
 */
package cn.obsaren.fosun.ui.cashback;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import cn.obsaren.fosun.entity.MemberInfo;
import cn.obsaren.fosun.ui.base.BaseActivity;
import cn.obsaren.fosun.utils.MemberView;
import cn.obsaren.zanduoduo.R;

public class PickActivity extends BaseActivity implements View.OnClickListener {


    @Override
    protected void initWhat() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pick;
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
        // The "memberInfo" extra is optional. When it is absent, no MemberView is built; when
        // present, its card is shown under the header.
        MemberInfo memberInfo = (MemberInfo)getIntent().getSerializableExtra("memberInfo");
        if(memberInfo!=null){
            // Built in code with no attribute set, so it takes MemberView's defaults; addView
            // appends it as the last child of pick_layout.
            MemberView memberUtil = new MemberView(getBaseContext(),null);
            memberUtil.setMemberInfo(memberInfo);
            ((ViewGroup) findViewById(R.id.pick_layout)).addView(memberUtil);
        }

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void afterViewInit() {

    }

    @Override
    public void handleAction(Message msg) {

    }

    @Override
    public void onClick(View v) {


    }
}
