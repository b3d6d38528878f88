/*
 * A compound view that inflates a member-info layout into itself and shows a member's avatar,
 * name, balance and score. The constructor's view lookups run once; setMemberInfo can then be
 * called any number of times to refill the same views from a MemberInfo.
 */
package cn.obsaren.fosun.utils;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.fosun.entity.MemberInfo;
import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.util.StringUtils;

public class MemberView extends RelativeLayout {
    private MemberInfo memberInfo;
    private Context context;
    private Paint paint;
    ImageView imageHead;
    TextView textMemberName;
    TextView textMemberBalance;
    TextView textMemberScore;

    public MemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        // With attachToRoot true, the layout's children become children of this RelativeLayout and
        // inflate returns this view, so the lookups below search this view's own children.
        View view = LayoutInflater.from(context).inflate(R.layout.member_info_layout, this,true);
        imageHead=(ImageView)view.findViewById(R.id.member_avatar);
        textMemberName=(TextView)view.findViewById(R.id.member_name);
        textMemberBalance=(TextView)view.findViewById(R.id.member_balance);
        textMemberScore=(TextView)view.findViewById(R.id.member_score);

    }

    public void setMemberInfo(MemberInfo memberInfo){
        this.memberInfo = memberInfo;
        // An empty URL skips loading, so a reused view keeps whatever avatar it showed before.
        if (!StringUtils.isEmpty(memberInfo.getImageUrl())) {
            ImageLoaderUtil.displayImageByUrl(imageHead, memberInfo.getImageUrl());
        }
        textMemberName.setText(memberInfo.getVipName());
        textMemberBalance.setText(String.valueOf(memberInfo.getBalance()));
        textMemberScore.setText(String.valueOf(memberInfo.getIntegration()));


    }
}
