/*
 * Three single-choice lists show all provinces, the cities whose parent id equals the chosen
 * province's id, and the districts of the chosen city. refresh rebuilds all three from the
 * position indexes province, city and district. Tapping a province or city updates its index,
 * redraws at once from the lists held now, then asks the owning AddressEditActivity for that
 * level's data. The set methods store a new list and redraw. The context must be an
 * AddressEditActivity, or the constructor's cast throws.
 */
package cn.obsaren.fosun.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import cn.obsaren.fosun.entity.CityInfo;
import cn.obsaren.fosun.entity.DistrictInfo;
import cn.obsaren.fosun.entity.ProvinceInfo;
import cn.obsaren.fosun.ui.shopping.AddressEditActivity;
import cn.obsaren.zanduoduo.R;

/**
 * Picks a province, a city of it and a district of that city, asking the address screen for a
 * tapped province's cities and a tapped city's districts; OK hands on {district id, province, city,
 * district}.
 */
public class AddressSelectDialog extends Dialog {

	public interface OnAddrSeclectListener {
		void onOk(String[] str);
	}

	private AddressEditActivity owner;
	private OnAddrSeclectListener listener;
	private List<ProvinceInfo> provinces;
	private List<CityInfo> cities;
	private List<DistrictInfo> districts;
	/**
	 * Filtered copies whose order matches the rows on screen; the click and OK handlers index
	 * these, not the full lists.
	 */
	private List<CityInfo> shownCities = new ArrayList<CityInfo>();
	private List<DistrictInfo> shownDistricts = new ArrayList<DistrictInfo>();
	/**
	 * Row positions, not ids. province and city survive a refresh, while district goes back to 0
	 * on each one.
	 */
	private int province;
	private int city;
	private int district;
	private ListView provinceList;
	private ListView cityList;
	private ListView districtList;

	public AddressSelectDialog(Context context, int theme, OnAddrSeclectListener listener, List<CityInfo> cities,
			List<DistrictInfo> districts, List<ProvinceInfo> provinces) {
		super(context, theme);
		owner = (AddressEditActivity) context;
		this.listener = listener;
		this.cities = cities;
		this.districts = districts;
		this.provinces = provinces;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_select_dialog);
		provinceList = (ListView) findViewById(R.id.province_list);
		cityList = (ListView) findViewById(R.id.city_list);
		districtList = (ListView) findViewById(R.id.district_list);
		for (ListView list : new ListView[] { provinceList, cityList, districtList }) {
			list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}
		provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				province = position;
				// A new province goes back to its first city, so the index cannot point past a
				// shorter city list.
				city = 0;
				refresh();
				owner.getCityByProvince(provinces.get(position).getProvince(), true);
			}
		});
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				city = position;
				refresh();
				// The position is looked up after refresh has rebuilt shownCities for the same
				// province, so it still matches the tapped row.
				owner.getDistrictsByDistricID(shownCities.get(position).getCityId(), true);
			}
		});
		districtList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only records the index; the list already checks the tapped row itself, so no
				// redraw is needed.
				district = position;
			}
		});
		findViewById(R.id.address_select_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK does nothing until some districts are shown, so no answer is sent without all
				// three levels.
				if (shownDistricts.isEmpty()) {
					return;
				}
				DistrictInfo chosen = shownDistricts.get(district);
				// The province's name is read through getCityName, the same getter refresh uses
				// for the province rows.
				listener.onOk(new String[] { chosen.getDistrictID(), provinces.get(province).getCityName(),
						shownCities.get(city).getCityName(), chosen.getDistrictName() });
				dismiss();
			}
		});
		refresh();
	}

	public void setProvinceList(List<ProvinceInfo> provinces) {
		this.provinces = provinces;
		refresh();
	}

	public void setCityList(List<CityInfo> cities) {
		this.cities = cities;
		refresh();
	}

	public void setDistrictList(List<DistrictInfo> districts) {
		this.districts = districts;
		refresh();
	}

	/** Shows the provinces, the chosen province's cities and the chosen city's districts. */
	private void refresh() {
		// Setters can run before onCreate has built the views; the data is then only stored, and
		// onCreate's own refresh shows it.
		if (provinceList == null) {
			return;
		}
		List<String> names = new ArrayList<String>();
		if (provinces != null) {
			for (ProvinceInfo p : provinces) {
				names.add(p.getCityName());
			}
		}
		show(provinceList, names, province);
		shownCities.clear();
		names = new ArrayList<String>();
		if (cities != null && provinces != null && !provinces.isEmpty()) {
			for (CityInfo c : cities) {
				// A city belongs to the chosen province when its parent id equals that province's
				// getCityId.
				if (provinces.get(province).getCityId().equals(c.getParentId())) {
					shownCities.add(c);
					names.add(c.getCityName());
				}
			}
		}
		show(cityList, names, city);
		shownDistricts.clear();
		names = new ArrayList<String>();
		if (districts != null && !shownCities.isEmpty()) {
			for (DistrictInfo d : districts) {
				if (shownCities.get(city).getCityId().equals(d.getCityId())) {
					shownDistricts.add(d);
					names.add(d.getDistrictName());
				}
			}
		}
		// Reset on every redraw, so a late setDistrictList or any tap puts the district choice
		// back on the first row.
		district = 0;
		show(districtList, names, district);
	}

	private void show(ListView list, List<String> names, int checked) {
		list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice, names));
		// Nothing is checked in an empty list, where any index would be out of range.
		if (!names.isEmpty()) {
			list.setItemChecked(checked, true);
		}
	}
}
