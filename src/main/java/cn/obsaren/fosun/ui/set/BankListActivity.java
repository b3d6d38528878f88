/*
 * Lets the user pick one bank from a fixed list of five names and returns the choice to the
 * calling screen. initData fills bankList before initView binds it to the ListView through an
 * ArrayAdapter, so initData must run first. Tapping a row puts that name in the "bank" extra, sets
 * RESULT_OK and finishes. The header back button finishes without setting any result.
 */
package cn.obsaren.fosun.ui.set;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.fosun.ui.base.BaseActivity;
import cn.obsaren.zanduoduo.R;

import java.util.ArrayList;
import java.util.List;

public class BankListActivity extends BaseActivity implements View.OnClickListener {
    // 控件
    private ListView only_list;
    List<String> bankList;
    @Override
    protected void initWhat() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list;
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
        // Insertion order is display order, so adapter position 0 is the first name added here.
        bankList = new ArrayList<String>();
        bankList.add("中国工商银行");
        bankList.add("中国农业银行");
        bankList.add("中国建设银行");
        bankList.add("交通银行");
        bankList.add("招商银行");
    }

    @Override
    protected void initView() {
        findViewById(R.id.activity_header_rl_left).setOnClickListener(this);
        ((TextView)findViewById(R.id.activity_header_tv_center)).setText("银行列表");
        only_list = (ListView) findViewById(R.id.only_list);
        only_list.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.list_item_text, bankList));
        only_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent intent = new Intent();
                // position indexes bankList directly because the adapter shows that same list,
                // unfiltered and in the same order.
                intent.putExtra("bank", bankList.get(position));
                setResult(RESULT_OK, intent);
                getActivity().finish();
            }
        });
    }

    @Override
    protected void afterViewInit() {

    }

    @Override
    public void handleAction(Message msg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_header_rl_left:
                // No result is set on this path, so the caller receives the platform default of
                // RESULT_CANCELED with no "bank" extra.
                finish();
                break;
            default:
                break;
        }
    }

}
