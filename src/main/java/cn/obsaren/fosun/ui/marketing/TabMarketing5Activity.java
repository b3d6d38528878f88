/*
 * Shows one level of the fifth marketing group as a flat list with group headings, and opens a
 * nested copy of itself to go deeper. The base class hands each parsed response to setMarkingData,
 * which takes the fifth top-level entry and flattens its children with handleList. It then walks
 * down the stored path of positions, and the base copies the result into mListData. A click on a
 * row with children starts a new instance that carries the path so far plus the clicked position;
 * a row without children opens its ZipURL in a web view.
 */
package cn.obsaren.fosun.ui.marketing;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.obsaren.customer.entity.BusinessBean;
import cn.obsaren.customer.entity.CWFResponse;
import cn.obsaren.fosun.ui.common.LogicWebViewActivity;
import cn.obsaren.zanduoduo.R;

import java.util.ArrayList;
import java.util.List;

public class TabMarketing5Activity extends TabMarketingBaseActivity {
    /**
     * Extra keys that onItemClick writes and initData reads back in the next instance.
     */
    private static final String INTENT_CURRENT_ID = "currentBusinessId";
    private static final String INTENT_POSITION = "currentBusinessPosition";
    private static final String INTENT_PARENT_POSITIONS = "parentBusinessPositions";

    private String businessId;

    /**当前进入的深层位置*/
    private List<Integer> deepPosition = new ArrayList<Integer>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tabmarketing5;
    }

    @Override
    protected void initView() {
        super.initView();
        mIncludeLayLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is dropped only while more than one entry is held, then the screen
                // finishes; the list belongs to this instance, since each child receives its own
                // copy.
                if (deepPosition.size() > 1) {
                    deepPosition.remove(deepPosition.size() - 1);
                }
                getActivity().finish();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Rebuilds the path as the parent positions followed by this level's clicked position.
        // Example: parents [2] with position 0 gives [2, 0]. A top-level launch carries neither
        // extra, so the path stays empty.
        businessId = getIntent().getStringExtra(INTENT_CURRENT_ID);
        ArrayList<Integer> parentPositions = getIntent().getIntegerArrayListExtra(INTENT_PARENT_POSITIONS);
        if (parentPositions != null) {
            deepPosition.addAll(parentPositions);
        }
        // -1 is the default for a missing extra and marks that no position was passed.
        Integer businessPosition = getIntent().getIntExtra(INTENT_POSITION, -1);
        if (businessPosition != -1) {
            deepPosition.add(businessPosition);
        }
    }

    @Override
    public void setMarkingData(CWFResponse<BusinessBean> jsonData) {
        // Index 4 is the fifth group, so fewer than five top-level groups leave data null.
        if (jsonData.getList1() == null || jsonData.getList1().size() < 5) {
            data = null;
        } else {
            data = jsonData.getList1().get(4).list1;
        }

        // Flattening must come before the walk, because the first stored position was taken from
        // the flattened list shown at the top level.
        handleList();

        // 进入深度
        for (Integer position : deepPosition) {
            // Each step replaces data with the children of the row at that position. Example: path
            // [3, 1] shows flattened[3].list1[1].list1.
            data = data.get(position).list1;
        }
        // The base copies data into mListData after this returns and notifies the adapter again.
        mAdapter.notifyDataSetChanged();
        mListView.setOnItemClickListener(this);
    }

    /**
     * 按分组展开子项，并标记分组标题和分隔线
     */
    private void handleList() {
        // index counts rows within one group and is reset after each group, so every group marks
        // its first child with ShowTitle and its last with ShowLine. Example: three children mark
        // child 0 and child 2. Groups with null children add no rows.
        int index = 0;
        List<BusinessBean> indexList = new ArrayList<BusinessBean>();
        if (data != null) {
            for (BusinessBean bean : data) {
                String itemName = bean.BusinessName;
                if (bean.list1 == null) {
                    continue;
                }
                for (BusinessBean item : bean.list1) {
                    if (index == 0) {
                        item.ShowTitle = true;
                    }
                    if (index == bean.list1.size() - 1) {
                        item.ShowLine = true;
                    }
                    item.ItemName = itemName;
                    index++;
                    indexList.add(item);
                }
                index = 0;
            }

            // The flattened rows replace the groups, and each row carries its group's name in
            // ItemName.
            data = indexList;
        }
    }

    @Override
    protected void setAdpter() {
        // The adapter is built on mListData, which the base clears and refills in place.
        mAdapter = new TabMarketing5Adapter(this, mListView, mListData);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void setListView() {
        mListView.setDivider(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 当前点击的id
        businessId = mListData.get(position).ID;
        BusinessBean bean = mListData.get(position);
        // A row with no children is a leaf and opens its page with the row name as title.
        if (bean.list1 == null || bean.list1.size() == 0) {
            Intent intent = new Intent(this, LogicWebViewActivity.class);
            intent.putExtra("URL", String.valueOf(bean.ZipURL));
            intent.putExtra("TITLE", bean.BusinessName);
            startActivity(intent);
        } else {
            // A row with children opens another instance. The path is copied so that the child's
            // changes never reach this instance's list.
            Intent intent = new Intent(this, TabMarketing5Activity.class);
            intent.putExtra(INTENT_CURRENT_ID, businessId);
            intent.putIntegerArrayListExtra(INTENT_PARENT_POSITIONS, new ArrayList<Integer>(deepPosition));
            intent.putExtra(INTENT_POSITION, position);
            startActivity(intent);
        }
    }
}
