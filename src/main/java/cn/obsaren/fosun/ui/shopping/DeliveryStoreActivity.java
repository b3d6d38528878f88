/*
 * Lets the user pick a store for in-store pickup and returns it to the caller. initData starts two
 * posts, one for the store list and one for the province, city and district area data, and
 * handleAction tells the two responses apart by their request codes. The store response fills
 * storeInfos, preselects the store the caller passed in, and redraws the list. The area response
 * builds lookup maps and only then makes the province and city pickers clickable. A row tap moves
 * the selection, the confirm button sends the selected store back with RESULT_OK, and the back
 * button returns RESULT_CANCELED.
 */
package cn.obsaren.fosun.ui.shopping;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.fosun.adapter.AdapterBase;
import cn.obsaren.fosun.adapter.ArrayListAdapter;
import cn.obsaren.fosun.entity.AddressListData;
import cn.obsaren.fosun.entity.AladinResultEntity;
import cn.obsaren.fosun.entity.CityInfo;
import cn.obsaren.fosun.entity.DistrictInfo;
import cn.obsaren.fosun.entity.ProvinceInfo;
import cn.obsaren.fosun.entity.StoreDetailInfo;
import cn.obsaren.fosun.entity.StoreDetailInfoList;
import cn.obsaren.fosun.entity.WapResultEntity;
import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.ui.base.BaseActivity;
import cn.obsaren.fosun.ui.product.URLUtils;
import cn.obsaren.fosun.utils.StringUtil;
import cn.obsaren.fosun.utils.TextViewUtil;
import cn.obsaren.fosun.utils.ViewUtil;
import cn.obsaren.zanduoduo.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 到店提货配送页面
 */
public class DeliveryStoreActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private static final Logger LOG = LoggerFactory
            .getLogger(DeliveryStoreActivity.class);
    /**
     * 获取门店列表
     */
    private static final int ADDRESS_LIST_STORE_RESULT = 105;
    /**
     * 获取地址信息
     */
    private static final int ADDRESS_GET_RESULT = 4102;
    private LinearLayout leftback;
    /**
     * Backing list of the store adapter; it is cleared and refilled in place on each store
     * response, so the adapter keeps pointing at the same list object.
     */
    private List<StoreDetailInfo> storeInfos = new ArrayList<StoreDetailInfo>();
    private ArrayListAdapter storesAdapter = null;
    /**
     * Store the caller passed under the StoreDetailInfo extra, used only to preselect the row
     * whose store name matches it; when it is null the first row stays selected.
     */
    private StoreDetailInfo getInfo;
    /**
     * Read from the clintId extra and sent with the store list request.
     */
    private String clientId;
    /**
     * Index into storeInfos of the highlighted store, which the confirm button returns; it starts
     * at 0, moves on row taps and on a name match, and is not reset when the list is reloaded.
     */
    private int defaultSelect = 0;
    /**
     * Name and id of the province and city last chosen in the pickers; provinceId decides which
     * cities the city picker lists.
     */
    private String provinceStr;
    private String provinceId;
    private String cityStr;
    private String cityId;
    private TextView provinceText;
    private TextView cityText;

    /**
     * Filled from the area response and read by the pickers, so the pickers are only usable after
     * that response, which is why their click listeners are attached there.
     */
    private List<ProvinceInfo> provinceList;
    /**
     * Province id to its cities, and city id to its districts, as built by the two create methods.
     */
    private Map<String, List<CityInfo>> provinceToCityMap;
    private Map<String, List<DistrictInfo>> cityToDistrictMap;

    @Override
    protected void initWhat() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.delivery_store_main;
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
    protected void initData() {
        // Requires the launching intent to carry extras; getExtras returns null otherwise and the
        // next line would throw.
        Bundle bundle = getIntent().getExtras();
        getInfo = (StoreDetailInfo) bundle.getSerializable("StoreDetailInfo");
        clientId = bundle.getString("clintId");
        // Both requests start together, so their responses can arrive in either order and are told
        // apart in handleAction by the codes 105 and 4102.
        String body = URLUtils.getStoreListByItem(clientId);
        netBehavior.startPost4StringSpecial(Configuration.getProperty("post_detail"), ADDRESS_LIST_STORE_RESULT, body);
        body = URLUtils.getAreaList();
        netBehavior
                .startPost4StringSpecial(
                        Configuration.getProperty("post_member_url"),
                        ADDRESS_GET_RESULT, body);
        // One progress dialog covers both requests, and handleAction cancels it on whichever
        // response arrives first.
        DialogUtils.showProgressDialog(this, "正在获取门店数据...");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    protected void initView() {
        TextViewUtil.setText(this, R.id.public_title_center, "到店提货");
        ViewUtil.setViewVisibility(this, R.id.public_title_left_text, View.GONE);
        ViewUtil.setViewVisibility(this, R.id.public_title_right, View.GONE);
        leftback = (LinearLayout) findViewById(R.id.ll_left_back);
        leftback.setOnClickListener(this);
        ViewUtil.setViewOnClickListener(this, R.id.txt_ok, this);
        ListView lstStores = (ListView) findViewById(R.id.lst_pays);
        // Each row shows name, phone and address, and gets the selected background only when its
        // position equals defaultSelect, so changing defaultSelect and calling
        // notifyDataSetChanged moves the highlight.
        storesAdapter = new ArrayListAdapter<StoreDetailInfo>(this,
                R.layout.delivery_store_item, storeInfos) {
            @Override
            public void fillView(ViewGroup group, View v,
                                 StoreDetailInfo item, int position) {
                TextViewUtil.setText(v, R.id.txt_name, item.getStoreName());
                TextViewUtil.setText(v, R.id.txt_tel, item.getTel());
                TextViewUtil.setText(v, R.id.txt_address, item.getAddress());
                if (defaultSelect == position) {
                    ViewUtil.setViewBackgroundResource(v, R.id.ll_item,
                            (R.drawable.address_item_bg_selected));
                } else {
                    ViewUtil.setViewBackgroundResource(v, R.id.ll_item,
                            (R.drawable.address_item_bg_default));
                }
            }
        };
        lstStores.setAdapter(storesAdapter);
        // Row taps go to onItemClick, which only changes the selection.
        lstStores.setOnItemClickListener(this);

        // These labels are not made clickable here; handleAction attaches their listeners once the
        // area data exists.
        provinceText = (TextView) findViewById(R.id.province_text);
        cityText = (TextView) findViewById(R.id.city_text);
    }

    @Override
    protected void afterViewInit() {
    }

    @Override
    public void handleAction(Message msg) {
        DialogUtils.cancelProgressDialog();
        String result = StringUtil.getString(msg.obj, "");
        switch (msg.what) {
            case ADDRESS_LIST_STORE_RESULT:
                if (result != null) {
                    try {
                        Gson gson = new Gson();
                        WapResultEntity<StoreDetailInfoList> baseEntity = gson
                                .fromJson(
                                        result,
                                        new TypeToken<WapResultEntity<StoreDetailInfoList>>() {
                                        }.getType());
                        // This envelope carries its code as a string, so it is compared to "200";
                        // the area envelope below uses an integer code.
                        String resultCode = baseEntity.getResultCode();
                        if (StringUtil.equals("200", resultCode)) {
                            StoreDetailInfoList list = baseEntity.getT();
                            List<StoreDetailInfo> t = list.getInfoList();
                            if (t != null) {
                                // The rows are replaced only when the payload holds a non-null
                                // list; otherwise the current rows stay.
                                storeInfos.clear();
                                storeInfos.addAll(t);
                                // Preselect by store name, where the first entry with a non-empty
                                // name equal to the caller's store wins. For names A, B, C and a
                                // passed-in B, the loop stops with index 1. With no match,
                                // defaultSelect keeps its previous value.
                                if (getInfo != null) {
                                    int index = 0;
                                    for (StoreDetailInfo sdi : storeInfos) {
                                        if (!TextUtils.isEmpty(sdi
                                                .getStoreName())
                                                && sdi.getStoreName().equals(
                                                getInfo.getStoreName())) {
                                            defaultSelect = index;
                                            break;
                                        }
                                        index++;
                                    }
                                }
                                storesAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        // Any parse failure or missing field is printed and the response is
                        // dropped.
                        e.printStackTrace();
                    }
                }
                break;

            case ADDRESS_GET_RESULT:
                try {
                    // Empty responses are ignored without a message.
                    if (!StringUtils.isEmpty(result)) {
                        Gson gson = new Gson();
                        AladinResultEntity<AddressListData> baseEntity = gson
                                .fromJson(
                                        result,
                                        new TypeToken<AladinResultEntity<AddressListData>>() {
                                        }.getType());
                        // On success, all three lookups are built from the same payload before the
                        // pickers become clickable. On any other code, the server's message is
                        // shown and the pickers stay inert.
                        if (200 == baseEntity.getResultCode()) {
                            AddressListData resultData = baseEntity.getT();
                            if (resultData != null) {
                                provinceList = createProvince(resultData);
                                provinceToCityMap = createProvinceToCityMap(resultData);
                                cityToDistrictMap = createCityToDistrictMap(resultData);

                                provinceText.setOnClickListener(this);
                                cityText.setOnClickListener(this);
                                ViewUtil.setViewOnClickListener(this, R.id.province_img, this);
                                ViewUtil.setViewOnClickListener(this, R.id.city_img, this);
                            }
                        } else {
                            ToastUtil.postShow(getActivity(),
                                    baseEntity.getMessage());
                        }
                    }
                } catch (Exception e) {
                    // Parse failures are logged, and the finally block closes the progress dialog
                    // in every outcome.
                    LOG.error("网络响应：", e);
                } finally {
                    DialogUtils.cancelProgressDialog();
                }
                break;
            default:
                break;
        }
    }
	/*
	 * 数据封装部分
	 */

    private List<ProvinceInfo> createProvince(AddressListData resultData) {
        // Provinces are used as delivered, in the server's order.
        return resultData.getProvinces();
    }

    /**
     * Groups cities under their province by matching each city's parent id against the province's
     * cityId field. For province id 11 and cities with parent ids 11, 11 and 12, key 11 gets the
     * first two. A province with no cities maps to an empty list, and cities whose parent matches
     * no province are left out. Every pair is compared, so the cost grows with provinces times
     * cities.
     */
    private Map<String, List<CityInfo>> createProvinceToCityMap(
            AddressListData resultData) {
        List<ProvinceInfo> provinces = resultData.getProvinces();
        List<CityInfo> citys = resultData.getCities();
        Map<String, List<CityInfo>> provinceToCityMap = new HashMap<String, List<CityInfo>>();
        for (ProvinceInfo province : provinces) {
            String provinceId = province.getCityId();
            List<CityInfo> putCitys = new ArrayList<CityInfo>();
            for (CityInfo city : citys) {
                if (provinceId.equals(city.getParentId())) {
                    putCitys.add(city);
                }
            }
            provinceToCityMap.put(provinceId, putCitys);
        }
        return provinceToCityMap;
    }

    /**
     * Same grouping one level down: each district goes under the city whose id equals the
     * district's cityId, and every city gets an entry, which is empty when it has no districts.
     */
    private Map<String, List<DistrictInfo>> createCityToDistrictMap(
            AddressListData resultData) {
        List<CityInfo> citys = resultData.getCities();
        List<DistrictInfo> districts = resultData.getDistricts();
        Map<String, List<DistrictInfo>> cityToDistrictMap = new HashMap<String, List<DistrictInfo>>();
        for (CityInfo city : citys) {
            String cityId = city.getCityId();
            List<DistrictInfo> putDistricts = new ArrayList<DistrictInfo>();
            for (DistrictInfo district : districts) {
                if (cityId.equals(district.getCityId())) {
                    putDistricts.add(district);
                }
            }
            cityToDistrictMap.put(cityId, putDistricts);
        }
        return cityToDistrictMap;
    }

    /**
     * 显示省份弹框
     */
    private void showProvinceDialog() {
        // A new dialog is built on every open, so no dialog state survives between openings.
        final Dialog dialog = new Dialog(this, R.style.noTitleDialog);
        dialog.setContentView(R.layout.address_popwindow_layout);
        ListView listView = (ListView) dialog
                .findViewById(R.id.pop_window_list);
        final AddressProvinceAdapter provinceAdapter = new AddressProvinceAdapter(
                this, provinceList);
        listView.setAdapter(provinceAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Choosing a province also selects that province's first city. If the province has
                // no cities, the earlier city choice is kept.
                ProvinceInfo bean = provinceAdapter.getItem(position);
                provinceStr = bean.getCityName();
                provinceId = bean.getCityId();
                provinceText.setText(provinceStr);
                List<CityInfo> cityList = provinceToCityMap
                        .get(provinceId);
                if (cityList != null && cityList.size() > 0) {
                    cityStr = cityList.get(0).getCityName();
                    cityId = cityList.get(0).getCityId();
                    cityText.setText(cityStr);
                }
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * 显示城市弹框
     */
    private void showCityDialog() {
        final Dialog dialog = new Dialog(this, R.style.noTitleDialog);
        dialog.setContentView(R.layout.address_popwindow_layout);
        ListView listView = (ListView) dialog
                .findViewById(R.id.pop_window_list);
        // Lists the cities of the province last picked; before any province is picked, provinceId
        // is null and the map is looked up with a null key.
        List<CityInfo> cityList = provinceToCityMap
                .get(provinceId);
        final AddressCityAdapter cityAdapter = new AddressCityAdapter(this,
                cityList);
        listView.setAdapter(cityAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only the city changes here; the province stays as chosen.
                CityInfo bean = cityAdapter.getItem(position);
                cityStr = bean.getCityName();
                cityText.setText(cityStr);
                cityId = bean.getCityId();
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * 省份适配器
     */
    public class AddressProvinceAdapter extends
            AdapterBase<ProvinceInfo> {
        private Context context;

        /**
         * Supplies the rows of the province dialog; province names are read through getCityName,
         * the same accessor cities use.
         */
        public AddressProvinceAdapter(Context context,
                                      List<ProvinceInfo> list) {
            this.context = context;
            this.setList(list);
        }

        /**
         * A fresh row is inflated on every call and convertView is not reused; each row shows only
         * the entry's name.
         */
        @Override
        protected View getExView(int position, View convertView,
                                 ViewGroup parent) {

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.address_select_dialog_item, null);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            name.setText(this.getItem(position).getCityName());
            return convertView;
        }

    }

    /**
     * 城市适配器
     */
    public class AddressCityAdapter extends AdapterBase<CityInfo> {
        private Context context;

        /**
         * Same row layout and name binding as the province adapter, for CityInfo entries.
         */
        public AddressCityAdapter(Context context, List<CityInfo> list) {
            this.context = context;
            this.setList(list);
        }

        @Override
        protected View getExView(int position, View convertView,
                                 ViewGroup parent) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.address_select_dialog_item, null);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            name.setText(this.getItem(position).getCityName());
            return convertView;
        }

    }

    @Override
    public void onClick(View v) {
        // The province and city labels share their handlers with the arrow images beside them;
        // these ids reach this method only after the area response has attached the listeners.
        switch (v.getId()) {
            case R.id.province_text:
            case R.id.province_img:
                showProvinceDialog();
                break;
            case R.id.city_text:
            case R.id.city_img:
                showCityDialog();
                break;
            // Reads the entry at defaultSelect, so storeInfos must already hold that index.
            // Otherwise, for example while the store list is still empty, nothing is returned.
            case R.id.txt_ok:
                if (defaultSelect >= storeInfos.size()) {
                    ToastUtil.postShow(getActivity(), "暂无可选门店");
                    break;
                }
                // The chosen store goes back to the caller under the store extra, with RESULT_OK.
                Intent intent = new Intent();
                intent.putExtra("store", storeInfos.get(defaultSelect));
                setResult(Activity.RESULT_OK, intent);
                terminate(v);
                break;
            case R.id.ll_left_back:
                // Back returns RESULT_CANCELED with no data.
                setResult(Activity.RESULT_CANCELED);
                terminate(v);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        // A tap only moves the highlight; the store is returned only when txt_ok is pressed.
        defaultSelect = position;
        storesAdapter.notifyDataSetChanged();
    }
}
