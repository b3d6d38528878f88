package cn.obsaren.fosun.ui.communication;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.customer.entity.PirvateCharUser;
import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.util.DataConversion;
import com.melsanor.lib.util.DateUtils;
import com.melsanor.lib.util.ImageManager;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Adapter for the chat list rows. Each row's delete view passes its position back to the hosting
 * ChatListActivity.
 */
public class ChatListAdapter extends ArrayAdapter<PirvateCharUser>{

	private ViewHolder holder = null;
	Activity mActivity;

	private float downX;
	private float upX;
	PirvateCharUser mBean;

	public ChatListAdapter(Activity mActivity, ListView mListView,
			List<PirvateCharUser> mListData) {
		super(mActivity, 0, mListData);
		this.mActivity = mActivity;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		// Rows are inflated and their child views looked up once. A recycled row gets its holder
		// back from the view tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mActivity.getLayoutInflater().inflate(
					R.layout.listview_item_chatlist, null);
			holder.mivImage = (ImageView) convertView
					.findViewById(R.id.listview_chatlist_rl_iv_image);
			holder.mivPrompt = (TextView) convertView
					.findViewById(R.id.listview_chatlist_rl_iv_prompt);
			holder.mtvName = (TextView) convertView
					.findViewById(R.id.listview_chatlist_rl_tv_titleName);
			holder.mtvContent = (TextView) convertView
					.findViewById(R.id.listview_chatlist_rl_tv_content);
			holder.mtvTime = (TextView) convertView
					.findViewById(R.id.listview_chatlist_rl_tv_time);
			holder.mbtDelete =(TextView)convertView.findViewById(R.id.listview_chatlist_tv_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		mBean = getItem(position);

		if (null != mBean) {
			holder.mtvName.setText(mBean.userName);
			ImageManager.from(mActivity).displayImage(holder.mivImage, mBean.userImageUrl, R.drawable.default_user);

			// The unread badge is shown, with NewMsgCount as its text, only while ExsistNewMsg is
			// set.
			if (mBean.ExsistNewMsg) {
				holder.mivPrompt.setVisibility(View.VISIBLE);
				holder.mivPrompt.setText(mBean.NewMsgCount+"");
			} else {
				holder.mivPrompt.setVisibility(View.GONE);
			}
			
			if(StringUtils.isNotBlank(mBean.lastMsgBy) && StringUtils.isNotBlank(mBean.lastMsg)) {
				holder.mtvContent.setText(mBean.lastMsgBy+":"+mBean.lastMsg);
			}
			
			// A fresh listener is bound on every call so that a recycled row deletes the item at
			// its current position, not the one it was first built for.
			holder.mbtDelete.setOnClickListener(new DeleteClickListener(position));
			// lastTime is in seconds
			long time = DataConversion.parseLong(mBean.lastTime, 0L) * 1000L;
			holder.mtvTime.setText(DateUtils.getDate2NowDispalyZh3(time));
		}
		return convertView;
	}

	public class ViewHolder {
		public ImageView mivImage;
		public TextView mivPrompt;
		public TextView mtvName;
		public TextView mtvContent;
		public TextView mtvTime;
		public TextView mtvJobTitle;
		public TextView mbtDelete;
	}
	
	public class DeleteClickListener implements View.OnClickListener{
		private int position;
		
		public DeleteClickListener(int position){
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			// This requires the adapter to have been built with a ChatListActivity. Any other
			// Activity throws ClassCastException when delete is tapped.
			ChatListActivity activity = (ChatListActivity) mActivity;
			activity.deleteChat(position);
		}
	}
}
