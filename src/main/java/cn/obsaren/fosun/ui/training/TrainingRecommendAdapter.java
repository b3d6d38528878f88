/*
 * Turns each InfoBean in the activity's list into a row with a cover image, a title, and labeled
 * type and summary lines. Each row's views are looked up once and kept in a ViewHolder stored in
 * the view's tag, so recycled rows skip the lookups. The adapter holds the same list the activity
 * fills, so calling notifyDataSetChanged there is enough to redraw the rows.
 */
package cn.obsaren.fosun.ui.training;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.customer.entity.InfoBean;
import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.util.ImageManager;

import java.util.List;

/**
 * 培训推荐列表适配器
 * 
 *
 */
@SuppressLint("NewApi")
public class TrainingRecommendAdapter extends ArrayAdapter<InfoBean>{
	/**消息内容*/
	InfoBean mBean;
	Activity mActivity;
	
	public TrainingRecommendAdapter(Activity activity, ListView mListView,
			List<InfoBean> mListData) {
		// Resource 0 is passed because getView inflates its own row layout.
		super(activity, 0, mListData);
		this.mActivity = activity;

	}
	@SuppressLint({ "InflateParams", "NewApi" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A new row is inflated and its views found once, while a recycled row reuses the holder
		// taken from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mActivity.getLayoutInflater().inflate(R.layout.listview_item_training_recommend, null);
			//图书图片
			holder.mivImage = (ImageView) convertView.findViewById(R.id.item_iv_icon);
			//图书名称
			holder.mtvName = (TextView) convertView.findViewById(R.id.item_tv_title);
			//图书类别
			holder.mtvType = (TextView) convertView.findViewById(R.id.item_tv_type);	
			//推荐理由
			holder.mtvSummary = (TextView) convertView.findViewById(R.id.item_tv_summary);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//消息内容
		mBean = getItem(position);
		// mBean is a field that each call overwrites, so it only ever holds the row currently
		// being drawn.
		if(mBean != null){
			ImageManager.from(mActivity).displayImage( holder.mivImage, mBean.BookImageUrl,R.drawable.circlemarketing_bg);
			//图书标题
			holder.mtvName.setText(mBean.BookTitle);
			//图书类别
			String typeStr = "类别：";
			SpannableStringBuilder typeSSB = new SpannableStringBuilder();
			typeSSB.append(typeStr);
			// The label is bold and the value after it is colored; for 类别： (3 chars) with the type
			// Novel, bold covers 0–3 and the color covers 3–8.
			int start = 0;
			int end = typeStr.length();
			typeSSB.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			typeSSB.append(mBean.BookType);
			start = end;
			end += mBean.BookType.length();
			typeSSB.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.training_summary_text)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.mtvType.setText(typeSSB);
			
			//推荐理由
			String summaryStr = "推荐理由：";
			SpannableStringBuilder summarySSB = new SpannableStringBuilder();
			summarySSB.append(summaryStr);
			// The summary line uses the same spans; 推荐理由： is 5 chars, so the color starts at
			// offset 5.
			start = 0;
			end = summaryStr.length();
			summarySSB.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			summarySSB.append(mBean.BookSummary);
			start = end;
			end += mBean.BookSummary.length();
			summarySSB.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.training_summary_text)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.mtvSummary.setText(summarySSB);
				
		}
		return convertView;

	}	
	public class ViewHolder{
		/**图片*/
		public ImageView mivImage;
		/**标题*/
		public TextView mtvName;		
		/**图书类别*/
		public TextView mtvType;
		/**推荐理由*/
		public TextView mtvSummary;
		
	}
	
}
