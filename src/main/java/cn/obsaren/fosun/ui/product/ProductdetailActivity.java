/*
 * Shows one product's detail page and lets the user buy it or add it to the cart. initData turns
 * the "$"-separated targetContent extra into item, customer and event ids, then requests the item
 * detail. A successful reply fills the spec popup and puts the detail fragment into the content
 * frame. The buy and add-to-cart buttons record the wanted action in wantFlag and open a bottom
 * popup, where the user picks up to two spec levels and a quantity. Confirm checks the picks, then
 * either hands a one-item list to the order screen or sends an add-to-cart request. The back key
 * first returns from the info fragment to the detail fragment before it finishes the activity.
 */
package cn.obsaren.fosun.ui.product;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.obsaren.fosun.adapter.PropertyGridViewAdapter;
import cn.obsaren.fosun.entity.MallItemInfo;
import cn.obsaren.fosun.entity.ProductDetailEntity;
import cn.obsaren.fosun.entity.ProductDetailEntity.ProductDetailContent;
import cn.obsaren.fosun.entity.PropListEntity;
import cn.obsaren.fosun.entity.Sku;
import cn.obsaren.fosun.entity.WapResultEntity;
import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.ui.base.BaseActivity;
import cn.obsaren.fosun.ui.shopping.OrderScanActivity;
import cn.obsaren.fosun.ui.shopping.ShoppingCartActivity;
import cn.obsaren.fosun.ui.widget.MyGridView;
import cn.obsaren.fosun.ui.widget.PathAnimation;
import cn.obsaren.fosun.utils.DensityUtil;
import cn.obsaren.fosun.utils.ImageLoaderUtil;
import cn.obsaren.fosun.utils.PreferencesUtil;
import cn.obsaren.fosun.utils.ShareUtil;
import cn.obsaren.zanduoduo.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsanor.lib.ui.BaseFragment;
import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ProductdetailActivity extends BaseActivity implements View.OnClickListener {

	// Per screen: a second product page (opened from the cart) must add its own fragments.
	private BaseFragment curFragment;
	/**
	 * Transition flags for commitCurrentFragment. FRAGMENT_EMPTY matches neither animation branch,
	 * so the transaction runs with no custom animation.
	 */
	private static final int FRAGMENT_GO = 1001;// 进入fragment效果
	private static final int FRAGMENT_BACK = 1002;// 返回
	private static final int FRAGMENT_EMPTY = 1003;// 无动画效果

	private TextView prodetail_pop_proLast, prodetail_pop_itamname, prodetail_prop1Name, prodetail_prop2Name,
			prodetail_pop_salesPrice, but_Tobuy, but_Addcart, prodetail_pop_confirm, prodetail_pop_count,
			carNumber, mCopyCartNum;
	private ImageView prodetail_pop_img, prodetail_pop_plus, prodetail_pop_add, img_cart;
	private MyGridView prodetail_grid1, prodetail_grid2;
	private LinearLayout prodetailBuyLayout, prop1Layout, prop2Layout;
	private FrameLayout contentLayout;
	private View mainLayout, retryLayout, loadingLayout, mShadowView;

	private ScaleAnimation ani_contentView_In, ani_contentView_Out;
	private TranslateAnimation ani_publictitle_Up, ani_publictitle_Dowm;
	private PopupWindow mPopupWindow;
	/** 规格存在判别 */
	boolean hasProp1, hasProp2;
	/** 当前活动fragment */
	private BaseFragment detailFragment, infoFragment;
	/** 数据实体 */
	private ProductDetailContent resultContent;
	private List<PropListEntity> prop2List;
	/**
	 * clickSku is the sku that the default lookup or a grid click points at. selectSku is the
	 * entry from the item's sku list that setSelectSku resolves and writes the chosen spec names
	 * into. It is reset to null when a new first-level value is picked and a second level follows.
	 */
	public Sku clickSku, selectSku;// 选中规格，需要确定规格
	public String skuprop1DetailName, skuprop2DetailName;// 规格名称
	/** 需要操作：立即下单或加入购物车 **/
	private int wantFlag = -1, buyCount;
	private static final int WANT_TO_BUY = 201;
	private static final int WANT_TO_ADDCART = 202;
	/**
	 * Request codes passed to startGet4String and matched against msg.what in handleAction. Each
	 * case there parses its own reply shape.
	 */
	private static final int RESULT_PRODETAIL_DATA = 101;
	private static final int REAULT_ADDCAR_RESULT = 103;
	private static final int RESULT_PROP2_LIST = 104;
	private static final int RESULT_PANI_PRODETAIL_DATA = 105;

	/**
	 * True while the info fragment is current. mFinish reads it to decide between going back to
	 * the detail fragment and finishing.
	 */
	private boolean hasShowInfo = false;
	/** 数据请求条件：顾客ID、商品ID、活动ID */
	private String clientId, itemId, eventId;

	/** 样式 */
	private String mStyle;

	private AnimationSet ani_carNumber;

	/** 购物车图标（布局中的原图） */
	private Drawable cartIcon;

	@Override
	protected int getLayoutId() {
		return R.layout.acti_product_detail;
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

	}

	@Override
	protected void initData() {
		// Without a style extra the page acts as a plain product. "panicbuy" and "groupbuy" also
		// make initData read eventid and make initView swap the bottom bar.
		if (getIntent().hasExtra("style")) {
			mStyle = getIntent().getStringExtra("style");
		} else {
			mStyle = "product";
		}
		Map<String, String> paramsMap = new HashMap<String, String>();
		// targetContent is a "$"-separated list of key=value pairs. For example,
		// "itemid=12$customerid=7" gives itemid→"12" and customerid→"7". Each piece splits at its
		// first "=", so a value may itself contain "=". A piece with no "=" makes indexOf return
		// -1, and substring then throws. When a key repeats, the later value wins.
		String[] params = getIntent().getStringExtra("targetContent").split("\\$");
		for (int i = 0; i < params.length; i++) {
			String key = params[i].substring(0, params[i].indexOf("="));
			String value = params[i].substring(params[i].indexOf("=") + 1);
			paramsMap.put(key, value);
		}
		itemId = paramsMap.get("itemid");
		clientId = paramsMap.get("customerid");
		if (mStyle.equals("panicbuy") || mStyle.equals("groupbuy")) {// 限时抢购
			eventId = paramsMap.get("eventid");
		}
		loadData();
	}

	private void loadData() {
		// With no network, no request is sent and no reply arrives, so the screen stays as it was
		// until retry.
		if (CommonUtils.isNetworkAvailable(this)) {
			Map<String, Object> specialMap = new HashMap<String, Object>();
			specialMap.put("itemId", itemId);
			specialMap.put("action", "getItemDetail");
			String url = ProductUrlUtil.generateReqContentSpecialUrl(Configuration.getProperty("post_detail"),
					"getItemDetail", specialMap);
			 // The reply comes back to handleAction under RESULT_PRODETAIL_DATA.
			 netBehavior.startGet4String(url, RESULT_PRODETAIL_DATA);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closing the popup here also runs its dismiss listener, so the content scales back. The
		// cart count is reread from preferences so it reflects any change made while this screen
		// was in the background.
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
		showCartNum();
	}

	@SuppressLint("CutPasteId")
	@SuppressWarnings("deprecation")
	@Override
	protected void initView() {
		// 规格弹框
		@SuppressWarnings("deprecation")
		Display display = getWindowManager().getDefaultDisplay();
		// The popup is later sized to half the display height; for example, 1920px gives 960.
		int windowHeight = display.getHeight();

		loadingLayout = findViewById(R.id.product_loading);
		mainLayout = findViewById(R.id.prodetail_main);
		retryLayout = findViewById(R.id.product_retry);
		retryLayout.setOnClickListener(this);
		contentLayout = (FrameLayout) findViewById(R.id.product_detail_content);
		mShadowView = findViewById(R.id.product_detail_shadow);
		prodetailBuyLayout = (LinearLayout) findViewById(R.id.prodetail_buy_layout);
		but_Tobuy = (TextView) prodetailBuyLayout.findViewById(R.id.prodetail_tobuy);
		but_Tobuy.setOnClickListener(this);
		but_Addcart = (TextView) prodetailBuyLayout.findViewById(R.id.prodetail_tocar);
		but_Addcart.setOnClickListener(this);
		img_cart = (ImageView) prodetailBuyLayout.findViewById(R.id.pro_detail_car);
		img_cart.setOnClickListener(this);
		cartIcon = img_cart.getDrawable();
		carNumber = (TextView) findViewById(R.id.pro_detail_car_number);
		carNumber.bringToFront();
		mCopyCartNum = (TextView) findViewById(R.id.copy_cart_num);
		View popView = getLayoutInflater().inflate(R.layout.prodetail_prop_popwindow, null);
		// The last argument makes the popup focusable, so it takes key and touch input while
		// shown.
		mPopupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		prodetail_pop_img = (ImageView) popView.findViewById(R.id.prodretail_pop_proImg);
		prodetail_pop_itamname = (TextView) popView.findViewById(R.id.prodretail_pop_proName);
		prodetail_pop_salesPrice = (TextView) popView.findViewById(R.id.prodretail_pop_proSalesprice);
		prodetail_pop_proLast = (TextView) popView.findViewById(R.id.prodretail_pop_proLast);
		prodetail_pop_count = (TextView) popView.findViewById(R.id.prodetail_pop_count);
		prodetail_pop_confirm = (TextView) popView.findViewById(R.id.prodetail_pop_confirm);
		prodetail_pop_confirm.setOnClickListener(this);
		try {
			// buyCount is seeded from the count text in the popup layout and falls back to 1 if
			// that text is not a number. It is then written back so the text and the field agree.
			buyCount = Integer.parseInt(prodetail_pop_count.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
			buyCount = 1;
		}
		prodetail_pop_count.setText(buyCount + "");
		prodetail_pop_plus = (ImageView) popView.findViewById(R.id.prodetail_pop_countPlus);
		prodetail_pop_plus.setOnClickListener(this);
		prodetail_pop_add = (ImageView) popView.findViewById(R.id.prodetail_pop_countAdd);
		prodetail_pop_add.setOnClickListener(this);
		popView.findViewById(R.id.prodetail_pop_close).setOnClickListener(this);
		prop1Layout = (LinearLayout) popView.findViewById(R.id.prodetail_prop1_layout);
		prop2Layout = (LinearLayout) popView.findViewById(R.id.prodetail_prop2_layout);
		prodetail_prop1Name = (TextView) popView.findViewById(R.id.prodetail_pop_prop1Name);
		prodetail_grid1 = (MyGridView) popView.findViewById(R.id.prodetail_prop1_grid);
		prodetail_prop2Name = (TextView) popView.findViewById(R.id.prodetail_pop_prop2Name);
		prodetail_grid2 = (MyGridView) popView.findViewById(R.id.prodetail_prop2_grid);
		mPopupWindow.setHeight((int) (windowHeight * 0.5));
		mPopupWindow.setTouchable(true);
		// Outside touch together with a non-null background drawable lets a tap outside the popup
		// dismiss it.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setAnimationStyle(R.style.anim_prodetail_prop_pop);
		// Every dismiss runs this: the close button, an outside tap, a successful add to cart, or
		// onResume. Each one reverses the shrink and hides the shadow.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				contentLayout.startAnimation(ani_contentView_Out);
				mShadowView.setVisibility(View.GONE);
			}
		});
		initAnimation();
		
		View productBuyView = findViewById(R.id.prodetail_buy_layout);
		View panicBuyView = findViewById(R.id.prodetail_panic_layout);
		TextView panicBuy = (TextView) findViewById(R.id.panic_tobuy);
		TextView panicShare = (TextView) findViewById(R.id.panic_toshare);
		panicBuy.setOnClickListener(this);
		panicShare.setOnClickListener(this);
		// The panic bar's buy button goes through the same WANT_TO_BUY path as the normal buy
		// button. Any style other than the three listed leaves both bars as the layout sets them.
		if (mStyle.equals("product")) {
			productBuyView.setVisibility(View.VISIBLE);
			panicBuyView.setVisibility(View.GONE);
		} else if (mStyle.equals("panicbuy")) {
			productBuyView.setVisibility(View.GONE);
			panicBuyView.setVisibility(View.VISIBLE);
			panicBuy.setText(R.string.panic_buy_hint);
		} else if (mStyle.equals("groupbuy")) {
			productBuyView.setVisibility(View.GONE);
			panicBuyView.setVisibility(View.VISIBLE);
			panicBuy.setText(R.string.group_buy_hint);
		}
	}

	private void initAnimation() {
		// The content shrinks to 85% around a point at half its width and 20% of its height.
		// fillAfter keeps it shrunk while the popup is open. ani_contentView_Out grows it from
		// 0.85 back to 1 in 300ms.
		ani_contentView_In = new ScaleAnimation(1.0f, 0.85f, 1.0f, 0.85f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.2f);
		ani_contentView_In.setDuration(400);
		ani_contentView_In.setFillAfter(true);
		ani_contentView_In.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});

		ani_contentView_Out = new ScaleAnimation(0.85f, 1f, 0.85f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.2f);
		ani_contentView_Out.setFillAfter(true);
		ani_contentView_Out.setDuration(300);
		ani_contentView_Out.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

	}

	private void popPropView() {
		// Showing only when the popup is not already up keeps repeated taps from restarting the
		// shrink or showing it twice.
		if (mPopupWindow != null && !mPopupWindow.isShowing()) {
			contentLayout.startAnimation(ani_contentView_In);
			mPopupWindow.showAtLocation((View) findViewById(R.id.prodetail_main), Gravity.BOTTOM, 0, 0);
			mShadowView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void afterViewInit() {

	}

	@Override
	@SuppressWarnings("deprecation")
	public void handleAction(Message msg) {
		// Every reply hides the loading view, including the cart and spec-list replies.
		String result = (String) msg.obj;
		loadingLayout.setVisibility(View.GONE);
		switch (msg.what) {
		case RESULT_PRODETAIL_DATA:
			// A null body, a non-200 code, or any exception (including one thrown inside refView)
			// shows the retry view. The main layout becomes visible only after refView has filled
			// the views.
			if (result != null) {
				try {
					Gson gson = new Gson();
					ProductDetailEntity baseEntity = gson.<ProductDetailEntity> fromJson(result,
							new TypeToken<ProductDetailEntity>() {
							}.getType());
					if (baseEntity.getCode() == 200) {
						resultContent = baseEntity.getContent();
						refView();
						mainLayout.setVisibility(View.VISIBLE);
					} else {
						resultContent = null;
						retryLayout.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					retryLayout.setVisibility(View.VISIBLE);
					e.printStackTrace();
				}
			} else {
				retryLayout.setVisibility(View.VISIBLE);
			}
			break;
		// Only code "200" acts; other codes and parse errors are only logged. On success the popup
		// closes, the stored cart count goes up by one, and the fly-in animation plays. Its end
		// redraws the badge.
		case REAULT_ADDCAR_RESULT:
			try {
				JSONObject obj = new JSONObject(result);
				if (obj.getString("code").equals("200")) {
					ToastUtil.postShow(this, "添加购物车成功");
					mPopupWindow.dismiss();
					setCartNum();
					showCartAnim();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Works like RESULT_PRODETAIL_DATA, but the reply is a WapResultEntity with a string
		// result code and the content in getT.
		case RESULT_PANI_PRODETAIL_DATA:// 限时抢购
			try {
				Gson gson = new Gson();
				WapResultEntity<ProductDetailContent> baseEntity = gson.<WapResultEntity<ProductDetailContent>> fromJson(
						result, new TypeToken<WapResultEntity<ProductDetailContent>>() {
						}.getType());
				if ("200".equals(baseEntity.getResultCode())) {
					resultContent = baseEntity.getT();
					refView();
					mainLayout.setVisibility(View.VISIBLE);
				} else {
					resultContent = null;
					retryLayout.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				retryLayout.setVisibility(View.VISIBLE);
				e.printStackTrace();
				Log.d("bin-" + toString(), "e =" + e);
			}
			break;
		// The reply's "content" object carries prop2List and prop2Name. If parsing fails, the
		// second grid stays as it was.
		case RESULT_PROP2_LIST:
			try {
				JSONObject content = new JSONObject(result).getJSONObject("content");
				prop2List = new Gson().fromJson(content.getJSONArray("prop2List").toString(),
						new TypeToken<List<PropListEntity>>() {
						}.getType());
				prodetail_prop2Name.setText(content.getString("prop2Name") + ":");
				refPropw2View();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	private void refView() {
		// A new detail fragment is built on each successful load and committed without animation.
		detailFragment = ProductdetailFragment.getInstance(this);
		commitCurrentFragment(detailFragment,FRAGMENT_EMPTY);
		if (resultContent.getImageList() != null && resultContent.getImageList().size() > 0) {
			ImageLoaderUtil.displayImageByUrl(prodetail_pop_img, resultContent.getImageList().get(0).getImageURL());
		}
		prodetail_pop_itamname.setText(resultContent.getItemName());
		prodetail_pop_itamname.setText(resultContent.getItemName());
		// A Sku carrying only the default skuId is the lookup key. indexOf compares with
		// Sku.equals, and if nothing matches, get(-1) throws into handleAction's catch, which
		// shows the retry view.
		Sku s = new Sku();
		s.setSkuId(resultContent.getSkuInfo().getSkuId());
		clickSku = resultContent.getSkuList().get(resultContent.getSkuList().indexOf(s));
		List<PropListEntity> propList = resultContent.getProp1List();
		// Whether the item has specs is judged from the first sku's skuProp1. If it is empty, the
		// first grid is hidden and the default sku becomes selectSku at once, so the price shows.
		// Otherwise hasProp2 is set from isProp2 == "1". The first grid preselects the default
		// prop1DetailId, and hasProp2 tells it whether clicks must fetch a second level.
		String skuProp1 = resultContent.getSkuList().get(0).getSkuProp1();
		if (TextUtils.isEmpty(skuProp1)) {
			hasProp1 = false;
			prop1Layout.setVisibility(View.GONE);
			setSelectSku();
		} else {
			hasProp1 = true;
			hasProp2 = "1".equals(resultContent.getIsProp2());
			prodetail_prop1Name.setText(resultContent.getProp1Name() + ":");
			prop1Layout.setVisibility(View.VISIBLE);
			prodetail_grid1.setAdapter(new PropGridViewAdapter(this, propList, resultContent.getSkuInfo()
					.getProp1DetailId(), hasProp2, 1));
		}
	}

	private void refPropw2View() {
		// The second grid appears only after the prop2 list arrives. It is built with hasNextProp
		// false, so clicks there fix the sku directly.
		prop2Layout.setVisibility(View.VISIBLE);
		prodetail_grid2.setAdapter(new PropGridViewAdapter(this, prop2List, resultContent.getSkuInfo()
				.getProp2DetailId(), false, 2));
	}

	/**
	 * Grid adapter tied to this activity's selection state. A click on a level that has a
	 * following level records the name and requests the next list; any other click goes to
	 * toSetSelectSku.
	 */
	class PropGridViewAdapter extends PropertyGridViewAdapter {

		public PropGridViewAdapter(Context mcomtext, List<PropListEntity> list, String defaluPropId,
				boolean hasNextProp, int propStepNumber) {
			super(mcomtext, list, defaluPropId, hasNextProp, propStepNumber);
		}

		@Override
		protected void onItemClick(PropListEntity propEntity) {
			if (hasNextProp) {
				if (propStepNumber == 1) {
					skuprop1DetailName = propEntity.getProp1DetailName();
					// Picking a new first-level value clears the second-level name and selectSku.
					// Confirm then demands a fresh second choice.
					skuprop2DetailName = null;
					selectSku = null;
				} else if (propStepNumber == 2) {
					skuprop2DetailName = propEntity.getProp1DetailName();
				}
				getNextSkuPropList(resultContent.getItemId(), propEntity.getProp1DetailId());
			} else {
				toSetSelectSku();
			}
		}

		@Override
		protected void toSetSelectSku() {
			if (propStepNumber == 1) {
				skuprop1DetailName = skupropName;
			} else if (propStepNumber == 2) {
				skuprop2DetailName = skupropName;
			}
			// Copies the adapter's clickSku into the activity before setSelectSku looks it up in
			// the sku list.
			ProductdetailActivity.this.clickSku = clickSku;
			setSelectSku();
		}

	}

	public ProductDetailContent getResultContent() {
		return resultContent;
	}

	public String getClientId() {
		// A null or empty client id is returned as "".
		return TextUtils.isEmpty(clientId) ? "" : clientId;
	}

	public String getItemId() {
		return itemId;
	}

	Handler handler = new Handler() {

	};

	/**
	 * index is passed to ProductInfoFragment. The fragment slides in, and hasShowInfo lets back
	 * return to the detail fragment.
	 */
	public void changetoInfoView(int index) {
		infoFragment = ProductInfoFragment.getInstance(this, resultContent.getItemId(), index);
		commitCurrentFragment(infoFragment, FRAGMENT_GO);
		hasShowInfo = true;
	}

	@SuppressLint("CommitTransaction")
	private void commitCurrentFragment(BaseFragment showFragment, int flag) {
		// Nothing happens if the fragment is already current. An added fragment is shown and
		// hidden rather than added again, so its views are kept. The show branch can call
		// hide(curFragment) because an added fragment was committed earlier, so curFragment is
		// already set. curFragment is updated last so that hide targets the outgoing fragment.
		if (showFragment != curFragment) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			if (flag == FRAGMENT_GO) {
				fragmentTransaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
			} else if (flag == FRAGMENT_BACK) {
				fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
			if (showFragment.isAdded()) {
				fragmentTransaction.show(showFragment).hide(curFragment).commit();
			} else {
				// The first fragment is added with nothing to hide.
				if (curFragment == null) {
					fragmentTransaction.add(R.id.product_detail_content, showFragment).commit();
				} else {
					fragmentTransaction
							.add(R.id.product_detail_content, showFragment)
							.hide(curFragment)
							.commit(); // 隐藏当前的fragment，add下一个到Activity中
				}
			}
			curFragment = showFragment;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry sends the detail request again and swaps the retry view for the loading view.
		case R.id.product_retry:
			loadData();
			retryLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.prodetail_pop_close:
			mPopupWindow.dismiss();
			break;
		case R.id.prodetail_pop_countPlus:
			// The count never drops below 1. The other button raises it with no upper bound here.
			if (buyCount > 1) {
				buyCount -= 1;
				prodetail_pop_count.setText(buyCount + "");
			}
			break;
		case R.id.prodetail_pop_countAdd:
			buyCount += 1;
			prodetail_pop_count.setText(buyCount + "");
			break;
		case R.id.prodetail_pop_confirm:
			// The toast reuses the spec label text, which already ends in ":". A missing
			// first-level pick is reported before the second.
			if (hasProp1 && TextUtils.isEmpty(skuprop1DetailName)) {
				ToastUtil.postShow(this, "请选择" + prodetail_prop1Name.getText().toString());
				return;
			}
			if (hasProp2 && TextUtils.isEmpty(skuprop2DetailName)) {
				ToastUtil.postShow(this, "请选择" + prodetail_prop2Name.getText().toString());
				return;
			}
			// Dispatches on the action recorded when the popup opened; with -1 nothing happens.
			switch (wantFlag) {
			case WANT_TO_BUY:
				toBuyNow();
				break;
			case WANT_TO_ADDCART:
				toAddinCar();
				break;
			}
			break;
		case R.id.prodetail_tobuy:
		case R.id.panic_tobuy:
			wantFlag = WANT_TO_BUY;
			popPropView();
			break;
		case R.id.prodetail_tocar:
			wantFlag = WANT_TO_ADDCART;
			popPropView();
			break;
		case R.id.pro_detail_shoppingcar: // 购物车
		case R.id.pro_detail_car:
			Intent intent = new Intent(ProductdetailActivity.this, ShoppingCartActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.panic_toshare:
			// The share link is root_url followed by
			// "/HtmlApps/html/public/shop/goods_detail.html?customerId=C&goodsId=G&salesUserId=U&channelId=6".
			// It needs resultContent, so it works only after a successful load.
			String customerId = SessionApp.getInstance().getCustomerId();
			String salesuserId = SessionApp.getInstance().getUserId_2();
			String goodsId = resultContent.getItemId();
			String root_url = Configuration.getProperty("root_url");
			StringBuilder stringBuilder = new StringBuilder(String.valueOf(root_url));
			stringBuilder.append("/HtmlApps/html/public/shop/goods_detail.html?");
			stringBuilder.append("customerId=").append(customerId).append("&goodsId=").append(goodsId)
					.append("&salesUserId=").append(salesuserId).append("&channelId=6");
			String url = stringBuilder.toString();
			String title = resultContent.getItemName();
			String desc = "我发现一个不错的商品，赶紧来看看吧";
			String logoUrl = getFirstImageUrl();
			ShareUtil.showShare(ProductdetailActivity.this, title, desc, logoUrl, url, "");
			break;
		default:
			break;
		}
	}

	// 发起立即购买请求.
	private void toBuyNow() {
		// No request is sent here. A one-item list is stored in SessionApp under "commitList",
		// then OrderScanActivity is started.
		wantFlag = -1;
		MallItemInfo itemInfo = new MallItemInfo();
		itemInfo.setMallItemID(resultContent.getItemId());
		itemInfo.setName(resultContent.getItemName());
		itemInfo.setStoreID(resultContent.getStoreInfo().getStoreId());
		itemInfo.setImageUrl(getFirstImageUrl());
		itemInfo.setSku(selectSku);
		itemInfo.setCount(buyCount);
		itemInfo.setClientID(clientId);
		List<MallItemInfo> commitList = new ArrayList<MallItemInfo>();
		commitList.add(itemInfo);
		SessionApp.getInstance().putByCustom("commitList", commitList);
		startActivity(new Intent(this, OrderScanActivity.class));
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	// 发起添加购物车请求.
	@SuppressWarnings("deprecation")
	private void toAddinCar() {
		// beginData and endData are sent empty. skuId is sent only when a sku has been resolved,
		// and qty is the popup count. The reply arrives as REAULT_ADDCAR_RESULT.
		wantFlag = -1;
		Map<String, Object> specialMap = new HashMap<String, Object>();
		specialMap.put("beginData", "");
		specialMap.put("endData", "");
		if (selectSku != null) {
			specialMap.put("skuId", selectSku.getSkuId());
		}
		specialMap.put("qty", buyCount);
		if (CommonUtils.isNetworkAvailable(this)) {
			String url = ProductUrlUtil.generateReqContentSpecialUrl(Configuration.getProperty("post_detail"),
					"setShoppingCart", specialMap);
			 netBehavior.startGet4String(url, REAULT_ADDCAR_RESULT);
		}
	}

	private void showCartAnim() {
		// Clearing first lets quick repeated adds restart the flight.
		mCopyCartNum.clearAnimation();
		// 动画集合
		ani_carNumber = new AnimationSet(true);
		// 旋转动画
		RotateAnimation ra = new RotateAnimation(0, 360 * 3, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(800);
		ra.setInterpolator(new DecelerateInterpolator());
		// 路径动画
		View view = findViewById(R.id.pro_detail_shoppingcar);
		int startX = (int) (DensityUtil.getWidthInPx(this) / 2f);
		// The badge copy spins three turns over 800ms while PathAnimation moves it over 600ms. It
		// starts at the horizontal screen centre, 20dp above the bottom of the main view, and ends
		// near the badge, 48dp above that bottom. For a 1080px-wide screen, startX is 540. endX
		// adds the cart container's left edge to the badge's own left offset, plus 2dp.
		int endX = view.getLeft() + carNumber.getLeft() + DensityUtil.dip2px(this, 2);
		View mainView = findViewById(R.id.prodetail_main);
		int startY = mainView.getHeight() - DensityUtil.dip2px(this, 20);
		int endY = mainView.getHeight() - DensityUtil.dip2px(this, 48);
		PathAnimation pa = new PathAnimation(startX, endX, startY, endY);
		pa.setDuration(600);
		pa.setInterpolator(new DecelerateInterpolator());
		// 加入动画集合
		ani_carNumber.addAnimation(ra);
		ani_carNumber.addAnimation(pa);
		// 显示数量
		mCopyCartNum.setVisibility(View.VISIBLE);
		// 动画屬性
		ani_carNumber.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mCopyCartNum.setVisibility(View.GONE);
				showCartNum();
			}
		});
		mCopyCartNum.startAnimation(ani_carNumber);
	}

	private void setCartNum() {
		// The count is kept per user under the user id plus "_shoppingCartNum". Each successful
		// add raises it by one whatever the quantity; for example, 3 stored for "u1" becomes 4
		// under "u1_shoppingCartNum".
		int shoppingCartNum = PreferencesUtil.getInt(this, SessionApp.getInstance().getUserId_2() + "_shoppingCartNum");
		PreferencesUtil.put(this, SessionApp.getInstance().getUserId_2() + "_shoppingCartNum", shoppingCartNum + 1);
	}

	private void showCartNum() {
		int shoppingCartNum = PreferencesUtil.getInt(this, SessionApp.getInstance().getUserId_2() + "_shoppingCartNum");
		// At zero the empty-cart icon is shown and the badge text is left as it was. Otherwise the
		// layout's original icon comes back with the count.
		if(shoppingCartNum == 0){
			img_cart.setImageResource(R.drawable.shoppingcar_enpty);
		}else{
			img_cart.setImageDrawable(cartIcon);
			carNumber.setText(String.valueOf(shoppingCartNum));
		}
	}

	public void getNextSkuPropList(String itemId, String propDetailId) {
		// The spec-list URL is post_9016 plus url_Data plus a body built from clientId, the item
		// and the chosen first-level detail id. The reply arrives as RESULT_PROP2_LIST.
		String url = Configuration.getProperty("post_9016") + Configuration.getProperty("url_Data");
		Map<String, Object> specialMap = new HashMap<String, Object>();
		specialMap.put("itemId", itemId);
		specialMap.put("propDetailId", propDetailId);
		String body = URLUtilsNew.creatBodyString("", clientId, specialMap, "get");
		if (CommonUtils.isNetworkAvailable(this)) {
			 netBehavior.startGet4String(url + body, RESULT_PROP2_LIST);
		}
	}

	public void setSelectSku() {
		// Looks clickSku up in the sku list through equals, so it needs a matching entry. The
		// names are written into that list entry itself, which changes the sku held in
		// resultContent. The price is then refreshed.
		selectSku = resultContent.getSkuList().get(resultContent.getSkuList().indexOf(clickSku));
		selectSku.setSkuProp1(skuprop1DetailName);
		selectSku.setSkuProp2(skuprop2DetailName);
		refPriceView();
	}

	private void refPriceView() {
		// The price is shown prefixed with "￥".
		prodetail_pop_salesPrice.setText("￥" + selectSku.getSalesPrice());
	}

	private String getFirstImageUrl() {
		// Returns "" when there are no images; the result serves as the share logo and the order
		// image.
		if (resultContent.getImageList() != null && resultContent.getImageList().size() > 0) {
			return resultContent.getImageList().get(0).getImageURL();
		}
		return "";
	}

	/** 处理返回键操作、跟返回键相同 */
	public boolean mFinish() {
		// From the info fragment, back slides to the detail fragment and the activity stays open.
		// Otherwise onDestroy is called directly on both fragments, they are cleared and the
		// activity finishes. The result is true in every case, so the back key is consumed.
		if (hasShowInfo) {
			commitCurrentFragment(detailFragment,FRAGMENT_BACK);
			hasShowInfo = false;
		} else {
			if (detailFragment != null) {
				detailFragment.onDestroy();
				detailFragment = null;
			}
			if (infoFragment != null) {
				infoFragment.onDestroy();
				infoFragment = null;
			}
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onResult = false;
		switch (keyCode) {
		// Back is routed to mFinish; every other key goes to the base handling.
		case KeyEvent.KEYCODE_BACK:
			onResult = mFinish();
			break;
		default:
			onResult = super.onKeyDown(keyCode, event);
			break;
		}
		return onResult;
	}
}
