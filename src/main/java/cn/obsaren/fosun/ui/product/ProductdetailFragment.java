/*
 * Shows one product's detail page inside ProductdetailActivity, using content the activity has
 * already fetched. It fills the name, price, sales-count and nearby-store views and builds an
 * image ViewPager from the image list. A runnable posted on the fragment's Handler advances the
 * pager every 3 seconds. It pauses while the pager is touched or when an image opens the
 * full-screen viewer, and is posted again on resume and on touch release. Clicks switch the
 * activity's info views, show a chat notice or share the product. refView reads resultContent, so
 * initData must have run before afterViewInit.
 */
package cn.obsaren.fosun.ui.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.fosun.entity.ProductDetailEntity;
import cn.obsaren.fosun.entity.Sku;
import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.ui.widget.DampScrollView;
import cn.obsaren.fosun.utils.ImageLoaderUtil;
import cn.obsaren.fosun.utils.ShareUtil;
import cn.obsaren.fosun.utils.TextViewUtil;
import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.ui.BaseFragment;
import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.StringUtils;
import com.melsanor.lib.util.ToastUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductdetailFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Request code passed to startActivityForResult when a pager image opens the full-screen
	 * viewer.
	 */
	private static final int RESULT_COMMON_VIEWPAGER = 201;
	private static final int RESULT_COLLECT = 202;// 收藏与取消收藏
	/**
	 * Holds the most recently created fragment; onDestroy clears it.
	 */
	private static ProductdetailFragment instance;
	private ProductdetailActivity mactivity;
	private DampScrollView mScrollView;// 带阻尼滚动效果的scrollView
	private ViewPager mViewPager;// 显示图片的ViewPager
	private boolean vp_isTouch = false;// viewpager是否被手指触摸
	private int index_Viewpager = 0;// ViewPager当前显示的index
	private List<View> mpagerList;// viewpager图片List
	private RelativeLayout dampviewLayout;
	private TextView prodetail_itemName;// 商品名称
	private TextView prodetail_salesPrice;// 商品价格
	private TextView prodetail_oldPrice;// 商品原价格
	private TextView prodetail_salesCount;// 商品销售件数

	private LinearLayout prodetail_sroreLayout;// 商品门店信息
	private TextView store_name;// 门店名称
	private ImageView store_avatar;// 门店头像
	private TextView store_distance;// 门店距离

	private LinearLayout prodetail_commitLayout;// 评论Layout
	private LinearLayout detailcommit_oneLayout;// 一条评论Layout
	private ImageView commit_img;// 评论的头像
	private TextView commit_username;// 评论者
	private TextView commit_content;// 评论的内容
	private TextView commit_time;// 评论的时间

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler();
	private ProductDetailEntity.ProductDetailContent resultContent;// 服务器返回的内容主体
	private List<String> urlList;// 商品pic链接List

	/**
	 * A new fragment each call; each fragment keeps the activity it was created for.
	 */
	public static ProductdetailFragment getInstance(ProductdetailActivity activity) {
		// The last one may still belong to another open product page.
		instance = new ProductdetailFragment();
		instance.mactivity = activity;
		return instance;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Replaces the activity given to getInstance with the one actually attached. The cast
		// throws ClassCastException if the host is any other activity.
		mactivity = (ProductdetailActivity) activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Removing before posting stops this path from queuing a second step on top of one already
		// pending.
		handler.removeCallbacks(vpRunable);
		handler.postDelayed(vpRunable, 3000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the pending step so it cannot run after the fragment is destroyed.
		handler.removeCallbacks(vpRunable);
		instance = null;
	}

	@Override
	protected void initWhat() {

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
	protected int getLayoutId() {
		return R.layout.frag_productdetail;
	}

	@Override
	protected void initData() {
		// Keeps the activity's content object; refView and the click handlers read it from here.
		resultContent = mactivity.getResultContent();
	}

	@Override
	protected void initView(View rootView) {
		// 获取屏幕宽度
		Display display = mactivity.getWindowManager().getDefaultDisplay();
		int windowWidth = display.getWidth();
		rootView.findViewById(R.id.prodetail_title_left).setOnClickListener(
				this);

		mScrollView = (DampScrollView) rootView
				.findViewById(R.id.pro_detail_scrollview);
		dampviewLayout = (RelativeLayout) rootView
				.findViewById(R.id.pro_detail_dampview);
		ViewGroup.LayoutParams lp_pagerImg = dampviewLayout.getLayoutParams();
		// For example, a 1080-pixel-wide screen gives 1080 * 3 / 4 = 810 pixels; integer division
		// drops any remainder.
		lp_pagerImg.height = windowWidth * 3 / 4;
		dampviewLayout.setLayoutParams(lp_pagerImg);// 图片区域的高等于屏幕宽的3/4
		mViewPager = (ViewPager) rootView
				.findViewById(R.id.pro_detail_viewpager);
		mScrollView.setView(dampviewLayout);
		prodetail_itemName = (TextView) rootView
				.findViewById(R.id.pro_detail_proName);
		prodetail_salesPrice = (TextView) rootView
				.findViewById(R.id.pro_detail_salePrice);
		prodetail_oldPrice = (TextView) rootView
				.findViewById(R.id.pro_detail_oldPrice);
		prodetail_salesCount = (TextView) rootView
				.findViewById(R.id.pro_detail_salesCount);

		// 商品详情图文描述
		rootView.findViewById(R.id.pro_detail_detail).setOnClickListener(this);
		// 商品规格参数
		rootView.findViewById(R.id.pro_detail_params).setOnClickListener(this);
		// 商品评论
		rootView.findViewById(R.id.pro_detail_commit).setOnClickListener(this);

		// 门店信息和聊天
		rootView.findViewById(R.id.store_info).setOnClickListener(this);
		store_name = (TextView) rootView.findViewById(R.id.store_name);
		store_avatar = (ImageView) rootView.findViewById(R.id.store_avatar);
		store_distance = (TextView) rootView.findViewById(R.id.store_distance);
		rootView.findViewById(R.id.store_inchat).setOnClickListener(this);

		rootView.findViewById(R.id.prodetail_toshare).setOnClickListener(this);
		prodetail_commitLayout = (LinearLayout) rootView
				.findViewById(R.id.pro_detail_commit);
		// The single comment row and its views are looked up inside the comment section's subtree
		// only.
		detailcommit_oneLayout = (LinearLayout) prodetail_commitLayout
				.findViewById(R.id.pro_detail_commit_one);
		commit_img = (ImageView) detailcommit_oneLayout
				.findViewById(R.id.item_ptodetail_commit_img);
		commit_username = (TextView) detailcommit_oneLayout
				.findViewById(R.id.item_prodetail_commit_name);
		commit_content = (TextView) detailcommit_oneLayout
				.findViewById(R.id.item_prodetail_commit_content);
		commit_time = (TextView) detailcommit_oneLayout
				.findViewById(R.id.item_prodetail_commit_time);
		prodetail_sroreLayout = (LinearLayout) rootView
				.findViewById(R.id.pro_detail_store_layout);
	}

	@Override
	protected void afterViewInit() {
		refView();
	}

	private void refView() {
		refProDetailImg();

		// ACTION_DOWN and ACTION_MOVE pause auto-scroll; any other action, such as UP or CANCEL,
		// resumes it after 3 seconds. Returning false leaves the swipe for the ViewPager to
		// handle.
		mViewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_MOVE) {
					vp_isTouch = true;
					handler.removeCallbacks(vpRunable);
				} else {
					vp_isTouch = false;
					handler.postDelayed(vpRunable, 3000);
				}
				return false;
			}
		});
		prodetail_itemName.setText(resultContent.getItemName());
		// A Sku carrying only the current id serves as a search key. indexOf compares with
		// Sku.equals; if no entry is equal, it returns -1 and get throws
		// IndexOutOfBoundsException.
		Sku sku = new Sku();
		sku.setSkuId(resultContent.getSkuInfo().getSkuId());
		sku = resultContent.getSkuList().get(
				resultContent.getSkuList().indexOf(sku));// 取与当前Sku信息对应的Sku
		prodetail_salesPrice.setText("￥ " + sku.getSalesPrice());
		// The original price is shown, struck through, only when it is above 0; 0 or a negative
		// price hides it.
		if (sku.getPrice() > 0) {
			prodetail_oldPrice.setVisibility(View.VISIBLE);
			prodetail_oldPrice.setText("￥ " + sku.getPrice());
			TextViewUtil.setTextCenterLine(prodetail_oldPrice);// 添加删除线
		} else {
			prodetail_oldPrice.setVisibility(View.GONE);
		}
		// For example, a sales quantity of 12 reads 售出12笔.
		prodetail_salesCount.setText("售出" + resultContent.getSalesQty() + "笔");
		ProductDetailEntity.NearbyStoreEntity nearbyStore = resultContent.getNearbyStore();
		// Without a nearby store the whole store section is hidden. With one, the avatar loads
		// only for a non-empty image URL; otherwise the view keeps whatever image it already had.
		if (nearbyStore != null) {
			prodetail_sroreLayout.setVisibility(View.VISIBLE);
			store_name.setText(nearbyStore.getStoreName());
			store_distance
					.setText(nearbyStore.getDistance() + "");
			if (!StringUtils.isEmpty(nearbyStore.getImageURL())) {
				ImageLoaderUtil.displayImageByUrl(store_avatar,
						nearbyStore.getImageURL());
			}
		} else {
			prodetail_sroreLayout.setVisibility(View.GONE);
		}
	}

	private void refProDetailImg() {
		// Both lists are rebuilt together, so page i shows urlList entry i. That is why the image
		// click can pass index_Viewpager as the start index into urlList.
		urlList = new ArrayList<String>();
		mpagerList = new ArrayList<View>();
		List<ProductDetailEntity.ImageInfo> imageList = resultContent.getImageList();
		for (ProductDetailEntity.ImageInfo info : imageList) {
			ImageView imgOne = new ImageView(mactivity);
			imgOne.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imgOne.setClickable(true);
			ImageLoaderUtil.displayImageByUrl(imgOne, info.getImageURL());
			urlList.add(info.getImageURL());
			imgOne.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stops auto-scroll before leaving for the viewer. The starting image is the
					// pager's current index, which is the page being tapped.
					handler.removeCallbacks(vpRunable);
					Intent intent = new Intent(mactivity,
							CommonImageViewpagerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("urlList",
							(Serializable) urlList);
					bundle.putInt("urlIndex", index_Viewpager);
					intent.putExtras(bundle);
					startActivityForResult(intent, RESULT_COMMON_VIEWPAGER);
				}
			});
			mpagerList.add(imgOne);
		}
		mViewPager.setAdapter(new ProductPagerAdapter(mpagerList));
		mViewPager.setOnPageChangeListener(new ProductOnPageChangeListener(
				mpagerList.size()));
		mViewPager.getAdapter().notifyDataSetChanged();
		// Clears a leftover touch flag, because run() drops the step without reposting while
		// vp_isTouch is true.
		if (vp_isTouch) {
			vp_isTouch = !vp_isTouch;
		}
		handler.removeCallbacks(vpRunable);
		handler.postDelayed(vpRunable, 3000);
	}

	@Override
	public void handleAction(Message msg) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.prodetail_title_left:
			mactivity.finish();
			break;
		case R.id.pro_detail_detail:
			// Each of the three rows passes its own index to changetoInfoView: 0 for the
			// description, 1 for the parameters, 2 for the comments.
			mactivity.changetoInfoView(0);
			break;
		case R.id.pro_detail_params:
			mactivity.changetoInfoView(1);
			break;
		case R.id.pro_detail_commit:
			mactivity.changetoInfoView(2);
			break;
		case R.id.store_info:
			String storeId = resultContent.getNearbyStore().getStoreId();
			if (storeId != null && !"".equals(storeId)) {
				Bundle bundle = new Bundle();
				bundle.putString("targetContent", "customerid="
						+ mactivity.getClientId());
			}
			break;
		case R.id.store_inchat:
			ToastUtil.postShow(mactivity, "联系客服，敬请期待");
			break;
		case R.id.prodetail_toshare:
			// The share uses the first image as its logo, so a missing, null or empty first URL
			// ends the click without sharing.
			if (urlList == null || urlList.size() <= 0 || urlList.get(0) == null || "".equals(urlList.get(0))) {// 没有图片
				return;
			}
			String customerId = SessionApp.getInstance_2().getCustomerId();
			String salesuserId = SessionApp.getInstance_2().getUserId_2();
			String goodsId = resultContent.getItemId();
			String root_url = Configuration.getProperty("root_url");
			String url = root_url
					+ "/HtmlApps/html/public/shop/goods_detail.html?"
					+ "customerId="
					+ customerId
					+ "&goodsId"
					+ "=" + goodsId
					+ "&salesUserId"
					+ "=" + salesuserId + "&channelId=6";

			String title = resultContent.getItemName();
			String desc = "我发现一个不错的商品，赶紧来看看吧";
			String logoUrl = urlList.get(0);
			ShareUtil.showShare(mactivity, title, desc, logoUrl, url, "");
			break;

		default:
			break;
		}
	}

	/**
	 * Requests setItemKeep with the item id and keepStatus "1" to collect or "0" to cancel. It
	 * shows a progress dialog and starts a GET tagged RESULT_COLLECT; with no network it returns
	 * without any request or message.
	 */
	private void collectOrCancel(boolean isCollect) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ItemID", resultContent.getItemId());
		if (isCollect) {
			map.put("keepStatus", "1");
		} else {
			map.put("keepStatus", "0");
		}
		String url = Configuration.getProperty("post_9016")
				+ Configuration.getProperty("url_Data");
		String urlPrefix = URLUtilsNew.createPrefixReqcontent("",
				"setItemKeep");
		String url_body = URLUtils.getWapJSONBody(map);
		if (CommonUtils.isNetworkAvailable(getActivity())) {
			try {
				DialogUtils.showProgressDialog(getActivity(),
						getString(R.string.loadingTitle));
				netBehavior.startGet4String(url + urlPrefix
						+ URLEncoder.encode(url_body, "UTF-8"), RESULT_COLLECT);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Serves the prebuilt views from mpagerList as pages, adding each one to the ViewPager and
	 * removing it again rather than inflating new views.
	 */
	class ProductPagerAdapter extends PagerAdapter {
		List<View> mlist;
		private int mcount;

		public ProductPagerAdapter(List<View> list) {
			this.mlist = list;
			this.mcount = list.size();
		}

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the view itself, so an identity comparison matches them.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mlist.get(position
					% mlist.size()));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mlist.get(position % mlist.size()));
			return mlist.get(position);
		}
	}

	// 自动轮播图片，每3秒切换一次，手指触摸时暂停
	private Runnable vpRunable = new Runnable() {

		@Override
		public void run() {
			// While touched, the step ends without reposting; the touch listener posts a new one
			// when the finger lifts.
			if (vp_isTouch) {
				handler.removeCallbacks(vpRunable);
			} else {
				// With no images the runnable returns without reposting, which ends the loop. With
				// 3 images, index 2 becomes (2 + 1) % 3 = 0, wrapping back to the first page.
				if (mViewPager.getAdapter().getCount() != 0) {
					index_Viewpager = (index_Viewpager + 1)
							% mViewPager.getAdapter().getCount();
					mViewPager.setCurrentItem(index_Viewpager);
					handler.postDelayed(vpRunable, 3000);
				}
			}
		}
	};

	class ProductOnPageChangeListener implements ViewPager.OnPageChangeListener {
		int mtotalCount = 0;

		public ProductOnPageChangeListener(int totalCount) {
			this.mtotalCount = totalCount;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			// Follows manual swipes too, so the next auto step continues from the page the user
			// left and an image click opens that page.
			index_Viewpager = index;
		}
	}

}
