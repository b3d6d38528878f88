/*
 * Binds EventBean items to event rows, reusing recycled row views through a ViewHolder kept in
 * each view's tag. Each row shows the first image, the title, the start date, a relative-day text
 * and the apply count. It also shows the time block for every event type except "1".
 */
package cn.obsaren.fosun.ui.events;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.customer.entity.EventBean;
import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.util.DataConversion;
import com.melsanor.lib.util.DateUtils;
import com.melsanor.lib.util.ImageManager;

import java.util.List;

public class EventListAdapter extends ArrayAdapter<EventBean>
{

    Activity mActivity;
    /**
     * Overwritten with the item bound by each getView call.
     */
    EventBean mBean;

    public EventListAdapter(Activity mContext, ListView mListView, List<EventBean> mListData)
    {
        // Resource 0 because getView inflates its own layout; the adapter reads the list passed
        // in.
        super(mContext, 0, mListData);
        mActivity = mContext;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = mActivity.getLayoutInflater().inflate(R.layout.listview_item_events, null);
            holder.mivImage = (ImageView) convertView.findViewById(R.id.listview_item_events_iv_image);
            holder.mtvName = (TextView) convertView.findViewById(R.id.listview_item_events_tv_name);
            holder.mtvAfterDays = (TextView) convertView.findViewById(R.id.listview_item_events_tv_afterDays);
            holder.mtvTime = (TextView) convertView.findViewById(R.id.listview_item_events_tv_time);
            holder.mtvApplyNum = (TextView) convertView.findViewById(R.id.listview_item_events_tv_applyNum);
            holder.mrlTime = (RelativeLayout) convertView.findViewById(R.id.listview_item_events_rl_time);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        mBean = getItem(position);

        if (mBean != null)
        {
            // Uses the first image's URL, or null when ImageList is null or empty.
            ImageManager.from(mActivity).displayImage(holder.mivImage, mBean.ImageList != null && mBean.ImageList.size() > 0 ? mBean.ImageList.get(0).ImageUrl : null, R.drawable.defaultloadingimage_2x);
            holder.mtvName.setText(mBean.EventTitle);
            // Overwritten two lines later, so the row ends up showing the getDate2NowDispalyZh
            // text rather than the title.
            holder.mtvAfterDays.setText(mBean.EventTitle);
            // StartTime is turned into a long by parseLong, with 0l as its second argument, then
            // formatted by parseDatelongYYYY_MM_DD.
            holder.mtvTime.setText(DateUtils.parseDatelongYYYY_MM_DD(DataConversion.parseLong(mBean.StartTime, 0l)));
            holder.mtvAfterDays.setText(DateUtils.getDate2NowDispalyZh(mBean.StartTime));
            // Appends the Chinese counter word for people to the count.
            holder.mtvApplyNum.setText(mBean.ApplyCount + "人");
            
            // Comparing from the literal means a null eventsType gives false, so the time block is
            // shown.
            if ("1".equals(mBean.eventsType))
            {
                holder.mrlTime.setVisibility(View.GONE);
            }
            else
            {
                // recycled rows may have been hidden for an earlier item
                holder.mrlTime.setVisibility(View.VISIBLE);
            }

        }

        return convertView;
    }

    /**
     * Caches a row's six child views so recycled rows skip the lookups.
     */
    public class ViewHolder
    {
        public ImageView mivImage;
        public TextView mtvName;
        public TextView mtvAfterDays;
        public TextView mtvApplyNum;
        public TextView mtvTime;
        public RelativeLayout mrlTime;
    }

}
