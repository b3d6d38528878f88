/*
 * Binds EventComment items to discussion rows, reusing recycled row views through a ViewHolder
 * stored in each view's tag.
 */
package cn.obsaren.fosun.ui.events;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.customer.entity.EventComment;
import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.util.ImageManager;

import java.util.List;

public class DiscussAapter extends ArrayAdapter<EventComment>
{

    Activity mActivity;
    /**
     * Holds the item bound by the latest getView call and is overwritten on each call.
     */
    EventComment mBean;

    public DiscussAapter(Activity mContext, ListView mListView, List<EventComment> mListData)
    {
        // Passes resource 0 because getView inflates its own layout. ArrayAdapter keeps the given
        // list, so changes to it show after notifyDataSetChanged.
        super(mContext, 0, mListData);
        mActivity = mContext;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // Only a fresh row inflates its layout and looks up its four views; a recycled row gets
        // them back from its tag.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = mActivity.getLayoutInflater().inflate(R.layout.listview_item_discuss, null);
            holder.mivImage = (ImageView) convertView.findViewById(R.id.listview_item_discuss_iv_image);
            holder.mtvName = (TextView) convertView.findViewById(R.id.listview_item_discuss_tv_name);
            holder.mtvContent = (TextView) convertView.findViewById(R.id.listview_item_discuss_tv_content);
            holder.mtvTime = (TextView) convertView.findViewById(R.id.listview_item_discuss_tv_time);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        mBean = getItem(position);

        // A null item leaves a recycled row showing what it last displayed.
        if (mBean != null)
        {
            ImageManager.from(mActivity).displayImage(holder.mivImage, mBean.UserImageUrl, R.drawable.default_user);
            holder.mtvName.setText(mBean.UserName);
            holder.mtvContent.setText(mBean.Content);
            holder.mtvTime.setText(mBean.CreateTime);
        }

        return convertView;
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    public class ViewHolder
    {
        public ImageView mivImage;
        public TextView mtvName;
        public TextView mtvContent;
        public TextView mtvTime;
    }

}
