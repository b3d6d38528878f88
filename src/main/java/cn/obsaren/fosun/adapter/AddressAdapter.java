/*
 * Adapter for the consignee address list: each row shows the region, the detail address, the
 * contact and the phone, plus edit, delete and set-default buttons. Every click comes back to
 * onClick, which reads the row position stored in the view's tag. Delete and set-default go
 * through a confirm dialog. Confirming set-default stores the address id in preferences and moves
 * the default label. Confirming delete asks the hosting AddressListActivity to delete, and the row
 * is removed only when handleAction receives the server reply. When the adapter is opened from the
 * order commit flow, tapping a row also marks it as the selected address and stores its id.
 */
package cn.obsaren.fosun.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obsaren.fosun.entity.ConsigneeAddressEntity;
import cn.obsaren.fosun.ui.shopping.AddressEditActivity;
import cn.obsaren.fosun.ui.shopping.AddressListActivity;
import cn.obsaren.fosun.utils.PreferencesUtil;
import cn.obsaren.zanduoduo.R;

import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.ToastUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 收货地址列表
 */
public class AddressAdapter extends AdapterBase<ConsigneeAddressEntity> implements View.OnClickListener, View.OnLongClickListener {

    private static final Logger LOG = LoggerFactory.getLogger(AddressAdapter.class);

    /**
     * Request code used when opening the edit screen, so the hosting activity can recognise the
     * result.
     */
    private static final int EDIT_ADDRESS = 0x102;

    /**
     * Preference keys: the logged-in or the not-logged-in variant is picked by isLogin, which the
     * constructor sets to true.
     */
    private static String SELECT_ADDRESS = "SELECTED_ADDRESS";

    private static String UNLOGIN_SELECT_ADDRESS = "UNLOGIN_SELECTED_ADDRESS";

    private static String ADDRESS_DEFAULT = "ADDRESS_DEFAULT";

    private static String UNLOGIN_ADDRESS_DEFAULT = "UNLOGIN_ADDRESS_DEFAULT";

    private Dialog dialog;

    /**
     * Row currently selected for delivery; -1 means none. It is drawn highlighted only when
     * isFromShoppingCommit is true.
     */
    private int index = -1;

    /**
     * Row labelled as the default address; it becomes -1 when that row is deleted.
     */
    private int defaultIndex = 0;

    /**
     * Last clicked row, shared by onClick, deleteAddress and handleAction, so the row removed on a
     * successful reply is the one the confirm dialog was opened for.
     */
    private int position = 0;

    /**
     * When true, rows get a click listener and the selected-row highlight.
     */
    private boolean isFromShoppingCommit = false;

    /**
     * Records which action the confirm dialog was opened for, since both actions share the same
     * yes button.
     */
    private boolean isSetDefault = false;

    private boolean isLogin = false;

    private Context mcomtext;

    public AddressAdapter(Context context, List<ConsigneeAddressEntity> list, boolean _isFromShoppingCommit) {
        mcomtext = context;
        this.setList(list);
        isFromShoppingCommit = _isFromShoppingCommit;
        isLogin = true;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getDefaultIndex() {
        return defaultIndex;
    }

    public void setDefaultIndex(int defaultIndex) {
        this.defaultIndex = defaultIndex;
    }

    @Override
    protected View getExView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Listeners are attached only when a row view is first inflated; recycled rows keep them,
        // and only the tags below are refreshed on each bind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mcomtext).inflate(R.layout.address_list_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.address_name);
            holder.nameDetail = (TextView) convertView.findViewById(R.id.address_name_detail);
            holder.peopleName = (TextView) convertView.findViewById(R.id.address_people_name);
            holder.peopleTel = (TextView) convertView.findViewById(R.id.address_people_tel);
            holder.item = (LinearLayout) convertView.findViewById(R.id.address_item);
            holder.selectDefault = (TextView) convertView.findViewById(R.id.address_default);
            holder.edit = (LinearLayout) convertView.findViewById(R.id.address_edit);
            holder.delete = (LinearLayout) convertView.findViewById(R.id.address_delete);
            holder.edit.setOnClickListener(this);
            holder.delete.setOnClickListener(this);
            holder.selectDefault.setOnClickListener(this);
            if (isFromShoppingCommit) {
                holder.item.setOnClickListener(this);
            }
            holder.item.setOnLongClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null entry leaves the recycled row showing its previous contents.
        ConsigneeAddressEntity bean = mList.get(position);
        if (bean != null) {
            if (isFromShoppingCommit) {
                if (index == position) {
                    holder.item.setBackgroundResource(R.drawable.address_item_bg_selected);
                } else {
                    holder.item.setBackgroundResource(R.drawable.address_item_bg_default);
                }
            } else {
                holder.item.setBackgroundResource(R.drawable.address_item_bg_default);
            }
            if (defaultIndex == position) {
                holder.selectDefault.setText("默认");
            } else {
                holder.selectDefault.setText("设置默认");
            }
            holder.name.setText(String.valueOf(bean.getProvince()) + " " + bean.getCityName() + " "
                    + bean.getDistrictName());
            holder.nameDetail.setText(bean.getAddress());
            holder.peopleName.setText(bean.getLinkMan());
            holder.peopleTel.setText(bean.getLinkTel());
            // Every clickable view carries its row index, so the single shared onClick can tell
            // which address was acted on.
            holder.item.setTag(position);
            holder.edit.setTag(position);
            holder.delete.setTag(position);
            holder.selectDefault.setTag(position);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView name;

        TextView nameDetail;

        TextView peopleName;

        TextView peopleTel;

        TextView selectDefault;

        LinearLayout item;

        LinearLayout edit;

        LinearLayout delete;
    }

    @Override
    public void onClick(View v) {
        // Every view routed here, including the dialog buttons, has an Integer row tag set; a view
        // without one would fail on this cast.
        position = (Integer) v.getTag();
        String dialogTitle;
        String dialogMsg;
        switch (v.getId()) {
            case R.id.address_edit:
                jumpToActivity(mList.get(position));
                break;
            case R.id.address_delete:
                isSetDefault = false;
                dialogTitle = "确认删除";
                dialogMsg = "是否确认删除此地址";
                showAddressDeleteDialog(position, dialogTitle, dialogMsg);
                break;
            case R.id.address_default:
                isSetDefault = true;
                dialogTitle = "设置默认";
                dialogMsg = "是否设置为默认";
                showAddressDeleteDialog(position, dialogTitle, dialogMsg);
                break;
            // Yes button of the confirm dialog: isSetDefault decides whether it saves the default
            // or starts a delete.
            case R.id.address_delete_yes:
                dialog.dismiss();
                if (isSetDefault) {
                    PreferencesUtil.put(mcomtext, isLogin ? ADDRESS_DEFAULT : UNLOGIN_ADDRESS_DEFAULT, mList.get(
                            position)
                            .getVipAddressID());
                    setDefaultIndex(position);
                    notifyDataSetChanged();
                } else {
                    deleteAddress();
                }
                break;
            case R.id.address_delete_no:
                dialog.dismiss();
                break;
            // Reachable only when isFromShoppingCommit is true, since only then is the row
            // listener set.
            case R.id.address_item:
                index = position;
                PreferencesUtil.put(mcomtext, isLogin ? SELECT_ADDRESS : UNLOGIN_SELECT_ADDRESS, mList.get(position)
                        .getVipAddressID());
                notifyDataSetChanged();
                break;
            default:
                break;
        }

    }

    /**
     * 删除地址
     */
    private void deleteAddress() {
        ((AddressListActivity) mcomtext).deleteAddress(mList.get(position).getVipAddressID());
    }

    /**
     * Expects msg.obj to hold the JSON reply to the delete request. An empty reply changes
     * nothing, and the finally block cancels the progress dialog in every case.
     */
    public void handleAction(Message msg) {
        try {
            String result = (String) msg.obj;
            if (!StringUtils.isEmpty(result)) {
                JSONObject reader = new JSONObject(result);
                String code = reader.getString("code");
                if ("200".equals(code)) {
                    // Removing a row moves every later row down by one, so indexes above it are
                    // decremented and an index on it is cleared. Example, deleting position 1:
                    // defaultIndex 3 becomes 2, defaultIndex 1 becomes -1, and defaultIndex 0
                    // stays 0.
                    mList.remove(position);
                    if (defaultIndex == position) {
                        defaultIndex = -1;
                    } else if (defaultIndex > position) {
                        defaultIndex--;
                    }
                    if (index == position) {
                        index = -1;
                    } else if (index > position) {
                        index--;
                    }
                    notifyDataSetChanged();
                    ToastUtil.postShow(mcomtext, "删除成功");
                } else {
                    ToastUtil.postShow(mcomtext, "删除失败，请重试");
                }
            }
        } catch (Exception e) {
            LOG.error("网络响应：", e);
        } finally {
            DialogUtils.cancelProgressDialog();
        }
    }

    /**
     * 跳转到编辑页面
     */
    private void jumpToActivity(ConsigneeAddressEntity bean) {
        // The casts below require the adapter's context to be an AddressListActivity, which
        // receives the edit result under EDIT_ADDRESS.
        Intent intent = new Intent(mcomtext, AddressEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ConsigneeAddressEntity", bean);
        bundle.putInt("address_type", 2);
        intent.putExtras(bundle);
        ((AddressListActivity) mcomtext).startActivityForResult(intent, EDIT_ADDRESS);
        ((AddressListActivity) mcomtext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed.
        return false;
    }

    /**
     * 长按弹出对话框
     */
    private void showAddressEditDialog(int position) {
        // Its buttons reuse the row button ids and carry the row tag, so onClick handles them
        // exactly like the row buttons.
        dialog = new Dialog(mcomtext, R.style.noTitleDialog);
        dialog.setContentView(R.layout.address_edit_dialog_layout);
        TextView edit = (TextView) dialog.findViewById(R.id.address_edit);
        TextView delete = (TextView) dialog.findViewById(R.id.address_delete);
        TextView defaultView = (TextView) dialog.findViewById(R.id.address_default);
        edit.setOnClickListener(this);
        delete.setOnClickListener(this);
        defaultView.setOnClickListener(this);
        edit.setTag(position);
        delete.setTag(position);
        defaultView.setTag(position);
        dialog.show();
    }

    /**
     * 删除地址对话框
     */
    private void showAddressDeleteDialog(int position, String titleStr, String msgStr) {
        // Each call replaces the dialog field; the yes and no buttons carry the row index, so
        // onClick re-reads the same position when either is pressed.
        dialog = new Dialog(mcomtext, R.style.noTitleDialog);
        dialog.setContentView(R.layout.address_delete_dialog_layout);
        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView dialogMsg = (TextView) dialog.findViewById(R.id.address_edit);
        TextView deleteYes = (TextView) dialog.findViewById(R.id.address_delete_yes);
        TextView deleteNo = (TextView) dialog.findViewById(R.id.address_delete_no);
        dialogTitle.setText(titleStr);
        dialogMsg.setText(msgStr);
        deleteYes.setOnClickListener(this);
        deleteNo.setOnClickListener(this);
        deleteYes.setTag(position);
        deleteNo.setTag(position);
        dialog.show();
    }
}
