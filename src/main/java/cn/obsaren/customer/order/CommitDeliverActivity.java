/*
 * Screen for confirming shipment of an order. The user chooses whether to deliver, picks a courier
 * from a fixed list or types one into a footer field, and enters or scans a tracking number.
 * Tapping a row stores its position in defaultSelect and redraws the list so the mark follows it.
 * The right header button reads that position and the number field and returns them to the caller
 * as result extras. A scan opens the capture screen, and its decoded text fills the number field
 * on return.
 */
package cn.obsaren.customer.order;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.obsaren.fosun.adapter.ArrayListAdapter;
import cn.obsaren.fosun.ui.base.BaseActivity;
import cn.obsaren.fosun.ui.scanner.CaptureActivity;
import cn.obsaren.fosun.utils.ImageViewUtil;
import cn.obsaren.fosun.utils.TextViewUtil;
import cn.obsaren.fosun.utils.ToastUtil;
import cn.obsaren.zanduoduo.R;

import java.util.ArrayList;

/*
 * 
 * 确认发货
 */
public class CommitDeliverActivity extends BaseActivity  implements View.OnClickListener,AdapterView.OnItemClickListener{
	/**
	 * These message ids come from baseBehavior.nextWhat() in initWhat; because they are static,
	 * each new instance overwrites them.
	 */
	private static int WHAT_GET_COMPANYLIST;
	private static int WHAT_SET_DELIVER;

	/**
	 * This request code is matched in onActivityResult to recognise the scanner's reply.
	 */
	private static final int REQUEST_FOR_EXPRESS_CODE = 0x10;
	private String getOrderID,orderStatus;
    private ArrayListAdapter<Company> expressAdapter;
    private ArrayList<Company> arrayList;
	private TextView text_right;
	private EditText express_manual, edit_express_no;
	private LinearLayout layout_express;
	private RadioButton do_deliver, do_not_deliver;
	private TextView scan_express_code;
	/**
	 * Position of the marked row: 0 marks the first courier on opening, and arrayList.size()
	 * stands for the typed footer entry.
	 */
	private int defaultSelect=0;
	private ListView express_list;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_commit_deliver;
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
	protected void initWhat() {
		WHAT_GET_COMPANYLIST = baseBehavior.nextWhat();
		WHAT_SET_DELIVER = baseBehavior.nextWhat();
	}

	@Override
	protected void initData() {
		// Both values come from the launching intent and are null when the extra is absent.
		getOrderID = getIntent().getStringExtra("getOrderID");
		orderStatus = getIntent().getStringExtra("orderStatus");
        arrayList =new ArrayList<Company>();
		arrayList.add(new Company("123","EMS快递"));
		arrayList.add(new Company("123","申通快递"));
		arrayList.add(new Company("123","圆通快递"));
		arrayList.add(new Company("123","中通快递"));
		arrayList.add(new Company("123","汇通快递"));
		arrayList.add(new Company("123","天天快递"));
		arrayList.add(new Company("123","韵达快递"));
		arrayList.add(new Company("123","顺丰快递"));
		arrayList.add(new Company("123","宅急送快递"));
		arrayList.add(new Company("123","CCES快递"));
		arrayList.add(new Company("123","邮政小包"));
		arrayList.add(new Company("123","中国邮政平邮"));
		arrayList.add(new Company("123","星晨急便"));
		arrayList.add(new Company("123","大田物流"));
		arrayList.add(new Company("123","德邦物流"));

		expressAdapter = new ArrayListAdapter<Company>(this, R.layout.express_item,arrayList) {
			@Override
			public void fillView(ViewGroup viewGroup, View view, Company item, int position) {

				TextViewUtil.setText(view, R.id.express_name, item.companyName);
				if(defaultSelect==position){
					ImageViewUtil.setViewBackgroundResource(view, R.id.express_select, R.drawable.shopping_car_yes);
				}else{
					ImageViewUtil.setViewBackgroundResource(view, R.id.express_select, null);

				}
			}
		};
	}

	@Override
	protected void initView() {
		findViewById(R.id.activity_header_rl_left).setOnClickListener(this);
		((TextView)findViewById(R.id.activity_header_tv_center)).setText("物流信息");
		text_right = (TextView)findViewById(R.id.text_right);
		text_right.setText("发货");
		text_right.setVisibility(View.VISIBLE);
		scan_express_code = ((TextView) findViewById(R.id.scan_express_code));
		do_deliver = ((RadioButton) findViewById(R.id.do_deliver));
		do_not_deliver = ((RadioButton) findViewById(R.id.do_not_deliver));
		edit_express_no = ((EditText) findViewById(R.id.edit_express_no));
		layout_express = ((LinearLayout) findViewById(R.id.layout_express));
		initListView();
		do_deliver.setOnClickListener(this);
		do_not_deliver.setOnClickListener(this);
		text_right.setOnClickListener(this);
		scan_express_code.setOnClickListener(this);

	}
	
	@Override
	protected void afterViewInit(){
}

	private void initListView() {
		express_list = (ListView) findViewById(R.id.express_list);
		// The footer sits after the 15 courier rows, so it takes position 15 in click callbacks
		// and in getItemAtPosition.
		View footerView = getLayoutInflater().inflate(R.layout.edit_layout,null);
		express_manual = (EditText) footerView.findViewById(R.id.express_manual);
		express_list.addFooterView(footerView);
		// This needs expressAdapter, which initData creates. With no header views, list positions
		// equal adapter positions.
		express_list.setAdapter(expressAdapter);
		express_list.setOnItemClickListener(this);
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK && requestCode == REQUEST_FOR_EXPRESS_CODE) {
			// The scanner returns its text in the decodeString extra. A cancelled scan changes
			// nothing, because resultCode is then not RESULT_OK.
			String returnString = intent.getStringExtra("decodeString");
			edit_express_no.setText(returnString);

		}
	}

	@Override
	public void handleAction(Message msg) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.do_deliver:
			layout_express.setVisibility(View.VISIBLE);
			break;
		case R.id.do_not_deliver:
			// INVISIBLE hides the courier section but keeps its space in the layout.
			layout_express.setVisibility(View.INVISIBLE);
			break;
		case R.id.scan_express_code:
			jumpActivityForResult(CaptureActivity.class,REQUEST_FOR_EXPRESS_CODE);
			break;
		case R.id.activity_header_rl_left:
			setResult(RESULT_CANCELED);
			terminate(v);
			break;
		case R.id.text_right:
			// Only a blank number blocks sending, and only when delivering. The value
			// sent is trimmed.
			if ("".equals(edit_express_no.getText().toString().trim()) && do_deliver.isChecked()) {
				ToastUtil.showToast(this, "请输入物流单号", ToastUtil.LENGTH_SHORT);
				return;
			}
			Intent intent = new Intent();
			// When not delivering, RESULT_OK is still returned, but with no expressNo or
			// expressCom extras.
			if (do_deliver.isChecked()) {
					intent.putExtra("expressNo", edit_express_no.getText().toString().trim());
					// The footer row, after the listed couriers, stands for the typed one.
					intent.putExtra("expressCom", defaultSelect < arrayList.size()
							? ((Company)express_list.getItemAtPosition(defaultSelect)).companyName
							: express_manual.getText().toString().trim());
			}
			setResult(RESULT_OK, intent);
			terminate(v);
			finish();
			break;
		}
	}

	// >>>>>>>>>>>>>>>>>>>>>>>> ListView Select Action <<<<<<<<<<<<<<<<<<<<<<<
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Example: tapping the footer sets 15, which matches no courier row, so no row shows the
		// mark and the typed name is sent.
		defaultSelect=position;
		expressAdapter.notifyDataSetChanged();
	}

}
