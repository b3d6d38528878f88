/*
 * Product detail screen with three tabs (introduction, parameters and comments), shown as pages of
 * a ViewPager with a matching tab header. One instance is kept in a static field, and getInstance
 * stores the host activity, item id and starting tab in static fields too; a later call on a live
 * instance just switches tabs. initData starts the comment request and takes the product content
 * from the host activity. initView builds the three pages and the header, and afterViewInit
 * renders the introduction and parameter HTML into WebViews. Comment responses return through
 * handleAction, which appends them to the list the adapter reads.
 */
package cn.obsaren.fosun.ui.product;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.fosun.adapter.AdapterBase;
import cn.obsaren.fosun.entity.ProdetailCommitEntity;
import cn.obsaren.fosun.entity.ProductDetailEntity;
import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.utils.ImageLoaderUtil;
import cn.obsaren.zanduoduo.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsanor.lib.ui.BaseFragment;
import com.melsanor.lib.util.CommonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductInfoFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Message code for the comment response, matched in handleAction.
	 */
	private static final int RESULT_COMMIT = 3001;
	/**
	 * Single shared instance; cleared in onDestroy so the next getInstance builds a fresh
	 * fragment.
	 */
	private static ProductInfoFragment instance;
	private static ProductdetailActivity mactivity;
	private static ProductDetailEntity.ProductDetailContent mresultContent;

	/**
	 * Header views and the pager are static so the static changeTab can reach them; they hold
	 * whatever the latest initView found.
	 */
	private static TextView mtitle;
	private static TextView tv_tab_info, tv_tab_params, tv_tab_commit;
	private static ImageView img_tab_info, img_tab_params, img_tab_commit;
	/**
	 * Tab to show first: 0 introduction, 1 parameters, 2 comments.
	 */
	private static int mIndex;
	private String itemId;
	private String infoContent;
	private List<ProdetailCommitEntity.CommitItemEntity> commitList;
	private CommitAdapter commitAdapter;

	private static ViewPager mViewpager;
	private List<View> viewList;
	private static String mItemId;
	private int pageIndex = 1;

	private WebView wv_content_info, wv_content_param;
	private TextView tv_content_getmore;
	private ListView lv_content_commit;


	/**
	 * Updates the static activity, index and item id on every call. On the first call, or after
	 * onDestroy, it only creates the fragment, and the tab is applied later in initView. Otherwise
	 * it calls changeTab at once, which needs the views from an earlier initView.
	 */
	public static ProductInfoFragment getInstance(ProductdetailActivity mactivity, String itemId, int index) {
		ProductInfoFragment.mactivity = mactivity;
		ProductInfoFragment.mIndex = index;
		ProductInfoFragment.mItemId = itemId;
		if (instance == null) {
			instance = new ProductInfoFragment();
		} else {
			changeTab(mIndex);
		}
		return instance;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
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
		return R.layout.frag_product_detail_info;
	}

	@Override
	protected void initData() {
		// commitList must exist before initView builds the adapter that shares it; loadCommitData
		// only starts the request, and results land in this list later.
		commitList = new ArrayList<ProdetailCommitEntity.CommitItemEntity>();
		loadCommitData();
		// afterViewInit reads mresultContent, so the host activity must have its product content
		// ready by this point.
		mresultContent = mactivity.getResultContent();
	}

	@Override
	protected void initView(View root) {
		mtitle = (TextView) root.findViewById(R.id.public_title_center);
		mtitle.setTextColor(Color.parseColor("#000000"));
		root.findViewById(R.id.public_title_left).setOnClickListener(this);
		((ImageView) root.findViewById(R.id.public_title_right)).setImageResource(R.drawable.img_share);
		root.findViewById(R.id.proinfo_tab_info).setOnClickListener(this);
		root.findViewById(R.id.proinfo_tab_params).setOnClickListener(this);
		root.findViewById(R.id.proinfo_tab_commit).setOnClickListener(this);

		tv_tab_info = (TextView) root.findViewById(R.id.proinfo_tab_info_tv);
		tv_tab_params = (TextView) root.findViewById(R.id.proinfo_tab_params_tv);
		tv_tab_commit = (TextView) root.findViewById(R.id.proinfo_tab_commit_tv);

		img_tab_info = (ImageView) root.findViewById(R.id.proinfo_tab_info_img);
		img_tab_params = (ImageView) root.findViewById(R.id.proinfo_tab_params_img);
		img_tab_commit = (ImageView) root.findViewById(R.id.proinfo_tab_commit_img);

		// Each tab page is inflated on its own; the "get more" link starts hidden.
		View view_content_info = mactivity.getLayoutInflater().inflate(R.layout.proinfo_tabcontent_info, null);
		wv_content_info = (WebView) view_content_info.findViewById(R.id.proinfo_content_info);
		tv_content_getmore = (TextView) view_content_info.findViewById(R.id.proinfo_content_info_getmore);
		tv_content_getmore.setVisibility(View.GONE);
		tv_content_getmore.setOnClickListener(this);

		View view_content_params = mactivity.getLayoutInflater().inflate(R.layout.proinfo_tabcontent_params, null);
		wv_content_param = (WebView) view_content_params.findViewById(R.id.prodetail_contene_param);

		View view_content_commit = mactivity.getLayoutInflater().inflate(R.layout.proinfo_tabcontent_commit, null);
		lv_content_commit = (ListView) view_content_commit.findViewById(R.id.proinfo_content_commit);
		commitAdapter = new CommitAdapter(mactivity);
		lv_content_commit.setAdapter(commitAdapter);

		// Page order is info, params, commit, matching the indices used by changeTab and onClick.
		viewList = new ArrayList<View>();
		viewList.add(view_content_info);
		viewList.add(view_content_params);
		viewList.add(view_content_commit);

		mViewpager = (ViewPager) root.findViewById(R.id.proinfo_viewpager);
		mViewpager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return viewList.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The bounds check skips removal for a position past the end of viewList.
				if (viewList.size() >= position + 1)
					((ViewPager) container).removeView(viewList.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				((ViewPager) container).addView(viewList.get(position));
				// The page view itself is returned as the key object, which is why
				// isViewFromObject compares by identity.
				return viewList.get(position);
			}
		});

		// Swiping to a page calls changeTab so the header follows the pager.
		mViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				changeTab(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		mViewpager.setCurrentItem(mIndex);
		changeTab(mIndex);
	}

	@Override
	protected void afterViewInit() {

		// Both WebViews rely on mresultContent, set in initData.
		loadWebviewContent(wv_content_info, mresultContent.getItemIntroduce());
		loadWebviewContent(wv_content_param, mresultContent.getItemParaIntroduce());
	}

	@Override
	public void handleAction(Message msg) {
		String result = (String) msg.obj;
		Log.d("bin-" + toString(), "info  result = " + result);
		switch (msg.what) {
		case RESULT_COMMIT:
			try {
				Gson g = new Gson();
				Type type = new TypeToken<ProdetailCommitEntity>() {}.getType();
				ProdetailCommitEntity commitEntity = g.fromJson(result, type);
				// This response counts as success only with code 200. A parse failure or a null
				// entity throws inside the try and is only logged, leaving the list as it was.
				if (commitEntity.getResultCode() == 200) {
					List<ProdetailCommitEntity.CommitItemEntity> list = commitEntity.getData();
					if (list != null && list.size() > 0) {
						// New comments are appended rather than replacing the old ones. commitList
						// is the same list the adapter holds as mList, so notifyDataSetChanged is
						// enough to show them.
						commitList.addAll(list);
						commitAdapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	// 获取评论列表
	private void loadCommitData() {

		// Asks for the first page of 10 comments for the item id held by the host activity. The
		// URL is the configured member URL followed by the body string URLUtilsNew builds, and
		// nothing is sent without a network.
		String url2 = Configuration.getProperty("post_member_url");
		Map<String, Object> specialMap = new HashMap<String, Object>();

		String itemid = mactivity.getItemId();
		specialMap.put("ItemID", itemid);
		specialMap.put("PageIndex", 1);
		specialMap.put("PageSize", 10);

		String	body2 = URLUtilsNew.creatBodyString("GetItemComments", "", specialMap, "");
		if (CommonUtils.isNetworkAvailable(mactivity)) {
			netBehavior.startGet4String((url2 + body2), RESULT_COMMIT);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.proinfo_tab_info:
			changeTab(0);
			break;
		case R.id.proinfo_tab_params:
			changeTab(1);
			break;
		case R.id.proinfo_tab_commit:
			changeTab(2);
			break;
		case R.id.public_title_left:
			// The back button in the header closes the host activity through mFinish.
			mactivity.mFinish();
			break;
		}
	}

	/**
	 * Moves the pager to index and highlights that tab. The chosen tab gets orange text, a visible
	 * marker and the matching title; the others get grey text and hidden markers. For example,
	 * index 1 shows the parameters title, orange params text and only img_tab_params. An index
	 * outside 0 to 2 moves the pager but leaves the header unchanged. setCurrentItem may fire
	 * onPageSelected, which calls back here with the same index and repaints the same state.
	 */
	private static void changeTab(int index) {
		mViewpager.setCurrentItem(index);
		if (index == 0) {
			mtitle.setText(mactivity.getString(R.string.tab_detail));
			tv_tab_info.setTextColor(mactivity.getResources().getColor(R.color.orange));
			tv_tab_params.setTextColor(mactivity.getResources().getColor(R.color.color_grey_33));
			tv_tab_commit.setTextColor(mactivity.getResources().getColor(R.color.color_grey_33));
			img_tab_info.setVisibility(View.VISIBLE);
			img_tab_params.setVisibility(View.GONE);
			img_tab_commit.setVisibility(View.GONE);
		} else if (index == 1) {
			mtitle.setText(mactivity.getString(R.string.tab_params));
			tv_tab_params.setTextColor(mactivity.getResources().getColor(R.color.orange));
			tv_tab_info.setTextColor(mactivity.getResources().getColor(R.color.color_grey_33));
			tv_tab_commit.setTextColor(mactivity.getResources().getColor(R.color.color_grey_33));
			img_tab_info.setVisibility(View.GONE);
			img_tab_params.setVisibility(View.VISIBLE);
			img_tab_commit.setVisibility(View.GONE);
		} else if (index == 2) {
			mtitle.setText(mactivity.getString(R.string.tab_commit));
			tv_tab_commit.setTextColor(mactivity.getResources().getColor(R.color.orange));
			tv_tab_info.setTextColor(mactivity.getResources().getColor(R.color.color_grey_33));
			tv_tab_params.setTextColor(mactivity.getResources().getColor(R.color.color_grey_33));
			img_tab_info.setVisibility(View.GONE);
			img_tab_params.setVisibility(View.GONE);
			img_tab_commit.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Wraps product HTML in a page and shows it in webview; empty or null content becomes a grey
	 * placeholder line.
	 */
	private void loadWebviewContent(final WebView webview, String infoContent) {
		String infoUrl = infoContent;
		if (TextUtils.isEmpty(infoUrl)) {
			infoUrl = "<font color=\"#cccccc\"> 暂无信息</font></br>";
		}

		// Line breaks in the text become HTML breaks, and overflow:hidden styles are removed so
		// that content is not clipped.
		infoUrl = infoUrl.replaceAll("\n", "</br>");
		infoUrl = infoUrl.replaceAll("\r\n", "</br>");
		infoUrl = infoUrl.replaceAll("\r\n\t", "</br>");
		infoUrl = infoUrl.replaceAll("overflow:hidden;", "");

		String info = "<html><body>" + infoUrl + "</body><html>";

		// Network images are blocked while the page loads so the text renders first; once progress
		// reaches 100 they are allowed again.
		webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webview.getSettings().setBlockNetworkImage(true);
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		webview.loadDataWithBaseURL(null, info, "text/html", "UTF-8", // 编码格式
				null);
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress >= 100) {
					webview.getSettings().setBlockNetworkImage(false);
				}
				super.onProgressChanged(view, newProgress);
			}

		});
	}

	private void loadParamsContent() {

	}

	private void loadCommitContent() {

	}

	// 评论界面的适配器
	class CommitAdapter extends AdapterBase<ProdetailCommitEntity.CommitItemEntity> {
		Context mcontext;
		LayoutInflater minflater;

		/**
		 * Shares the fragment's commitList as mList instead of copying it, so rows follow whatever
		 * handleAction appends once notifyDataSetChanged runs.
		 */
		public CommitAdapter(Context context) {
			mList = commitList;
			mcontext = context;
			minflater = LayoutInflater.from(context);
		}

		@Override
		protected View getExView(int position, View convertView, ViewGroup parent) {
			Viewhoder holder;
			// A new row inflates the layout and caches its four views in a holder on the tag; a
			// recycled row reuses that holder and skips the lookups.
			if (convertView == null) {
				holder = new Viewhoder();
				convertView = minflater.inflate(R.layout.item_prodetail_info_commit, null);
				holder.commit_img = (ImageView) convertView.findViewById(R.id.item_ptodetail_commit_img);
				holder.commit_username = (TextView) convertView.findViewById(R.id.item_prodetail_commit_name);
				holder.commit_content = (TextView) convertView.findViewById(R.id.item_prodetail_commit_content);
				holder.commit_time = (TextView) convertView.findViewById(R.id.item_prodetail_commit_time);
				convertView.setTag(holder);
			} else {
				holder = (Viewhoder) convertView.getTag();
			}

			ProdetailCommitEntity.CommitItemEntity commit = mList.get(position);
			// The avatar is loaded from its URL through ImageLoaderUtil; name, text and time are
			// set as given.
			ImageLoaderUtil.displayImageByUrl(holder.commit_img, commit.getCommentUserImageUrl());
			holder.commit_username.setText((commit.getCommentUserName()));
			holder.commit_content.setText(commit.getCommentContent());
			holder.commit_time.setText(commit.getCommentTime());
			return convertView;
		}

		/**
		 * Holds one row's views so recycled rows need no findViewById calls.
		 */
		class Viewhoder {
			public ImageView commit_img;
			public TextView commit_username;
			public TextView commit_content;
			public TextView commit_time;
		}
	}

}
