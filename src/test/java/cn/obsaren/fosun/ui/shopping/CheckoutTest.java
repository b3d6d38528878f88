/*
 * Runs checkout from the cart to the payment screen against the stub server. confirmation builds
 * the common start: it ticks two cart rows, opens the QR screen, simulates the member's scan on
 * the stub and returns the order confirmation that follows. Each test then enters child screens
 * started for a result (address list, address editor, store list). back replays a child's recorded
 * result onto the parent's original request, so the order matters: peek the request, open the
 * child with next, then call back. The assertions read both the screens and the stub's stored
 * orders, carts and addresses.
 */
package cn.obsaren.fosun.ui.shopping;

import static cn.obsaren.Screens.next;
import static cn.obsaren.Screens.waitFor;
import static cn.obsaren.fosun.ui.product.ShopTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.Screens;
import cn.obsaren.fosun.entity.ConsigneeAddressEntity;
import cn.obsaren.fosun.entity.StoreDetailInfo;
import cn.obsaren.fosun.utils.PreferencesUtil;
import cn.obsaren.fosun.ui.product.CartTest;
import cn.obsaren.stub.Addresses;
import cn.obsaren.stub.Members;
import cn.obsaren.stub.Shop;
import cn.obsaren.stub.StubServer;
import cn.obsaren.zanduoduo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

	/** The order confirmation for the first two cart items, after member V001 scanned the QR. */
	static OrderCommitActivity confirmation() {
		// Rows 0 and 1 are ticked before committing. The first test expects them to total 377.00
		// and expects one other cart line to stay behind.
		ShoppingCartActivity cart = CartTest.cart();
		CartTest.row(cart, 0, R.id.select_flag).performClick();
		CartTest.row(cart, 1, R.id.select_flag).performClick();
		cart.findViewById(R.id.txt_order_commit).performClick();
		OrderScanActivity qr = next(cart, OrderScanActivity.class);
		// The scan can only be simulated once the QR screen has asked the stub for its code and
		// the stub holds the pending parameter that the scan is matched against.
		waitFor(() -> Members.lastParaTmp() != null && StubServer.count("getDimensionalCodeByVipInfo") > 0);
		Members.scan(Members.lastParaTmp(), "V001");
		// The confirmation screen is started asynchronously after the stub sees the scan, so the
		// test waits for it.
		waitFor(() -> shadowOf(qr).peekNextStartedActivity() != null);
		return next(qr, OrderCommitActivity.class);
	}

	/** Hands the screen started for a result its answer, as the screen itself would. */
	static void back(Activity from, Intent asked, Activity screen) {
		// Robolectric records a finished child's result code and data but does not deliver them,
		// so they are copied onto the parent's request here.
		shadowOf(from).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void confirmsTheItemsForAnotherAddressAndOpensPayment() {
		OrderCommitActivity order = confirmation();
		// The default address arrives after the screen opens, so the test waits for its district
		// before checking the list and total.
		waitFor(() -> text(order, R.id.user_address).contains("浦东新区"));
		assertEquals(2, ((ListView) order.findViewById(R.id.lst_commodity)).getCount());
		assertTrue(text(order, R.id.total_price).contains("377.00"));

		order.findViewById(R.id.img_select_address).performClick();
		Intent asked = shadowOf(order).peekNextStartedActivityForResult().intent;
		AddressListActivity addresses = next(order, AddressListActivity.class);
		ListView list = (ListView) addresses.findViewById(R.id.listView);
		waitFor(() -> list.getCount() == 2);
		// Idling lays out the list so that getChildAt returns row views. Without it the row
		// lookups below would find no children.
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(1).findViewById(R.id.address_edit).performClick();
		Intent askedEdit = shadowOf(addresses).peekNextStartedActivityForResult().intent;
		AddressEditActivity edit = next(addresses, AddressEditActivity.class);
		((EditText) edit.findViewById(R.id.address_detail)).setText("文三路90号1号楼\"A\"座");
		// The quotes typed in the detail are checked later in the list and again in the stored
		// order, so they must survive every step unchanged.
		edit.findViewById(R.id.address_input_ok).performClick();
		waitFor(() -> edit.isFinishing());
		back(addresses, askedEdit, edit);
		// The list reloads after the editor returns. Waiting on the adapter item, rather than the
		// old row, makes sure the new text is present.
		waitFor(() -> ((ConsigneeAddressEntity) list.getAdapter().getItem(1)).getAddress().endsWith("\"A\"座"));
		shadowOf(Looper.getMainLooper()).idle();
		// Row 1 is chosen and confirmed, and the result is handed to the order, whose address then
		// shows row 1's district.
		list.getChildAt(1).findViewById(R.id.address_item).performClick();
		addresses.findViewById(R.id.address_input_ok).performClick();
		back(order, asked, addresses);
		assertTrue(text(order, R.id.user_address).contains("西湖区"));

		order.findViewById(R.id.txt_order_commit).performClick();
		// Commit starts the payment screen only after the stub has accepted the order, so the test
		// waits for it.
		waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
		Intent pay = shadowOf(order).getNextStartedActivity();
		assertEquals(CommitSelectActivity.class.getName(), pay.getComponent().getClassName());
		String orderId = pay.getStringExtra("orderId");
		// The new order is read back by the id passed to the payment screen. It is stored with
		// Status "100" and the edited address.
		assertEquals("100", StubServer.text(Shop.shopOrder(orderId), "Status"));
		assertTrue(StubServer.text(Shop.shopOrder(orderId), "DeliveryAddress").contains("西湖区"));
		assertTrue(StubServer.text(Shop.shopOrder(orderId), "DeliveryAddress").endsWith("1号楼\"A\"座"));
		// Only the two ordered lines leave the cart, leaving the single line with SKU-I004.
		waitFor(() -> Shop.cart("u001").size() == 1);
		assertTrue(Shop.cart("u001").toString().contains("SKU-I004"));
	}

	@Test
	public void storePickupListsTheStoresAndTheirProvincesAndCities() {
		OrderCommitActivity order = confirmation();
		// Choosing store pickup opens the store list for a result, and the request carries the
		// client id c001.
		order.findViewById(R.id.rb_distribution_type2).performClick();
		Intent asked = shadowOf(order).peekNextStartedActivityForResult().intent;
		assertEquals("c001", asked.getStringExtra("clintId"));
		DeliveryStoreActivity stores = next(order, DeliveryStoreActivity.class);
		ListView list = (ListView) stores.findViewById(R.id.lst_pays);
		// The province button gets its listener only when the region data is ready, so both that
		// and the three stores are awaited.
		waitFor(() -> list.getCount() == 3 && stores.findViewById(R.id.province_text).hasOnClickListeners());
		shadowOf(Looper.getMainLooper()).idle();

		stores.findViewById(R.id.province_text).performClick();
		ListView provinces = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pop_window_list);
		// Picking province 1 fills the city text. The city popup then lists that province's
		// cities, and its first entry must equal the city shown.
		provinces.performItemClick(null, 1, 1);
		stores.findViewById(R.id.city_text).performClick();
		ListView cities = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pop_window_list);
		assertTrue(cities.getCount() > 0);
		assertEquals(text(stores, R.id.city_text), ((android.widget.TextView) cities.getAdapter().getView(0, null, cities)
				.findViewById(R.id.name)).getText().toString());

		// The store name is read from the adapter item at the tapped position, so it is exactly
		// what the order should display after the result is handed back.
		list.performItemClick(null, 2, 2);
		String picked = ((StoreDetailInfo) list.getAdapter().getItem(2)).getStoreName();
		stores.findViewById(R.id.txt_ok).performClick();
		back(order, asked, stores);
		assertEquals(picked, text(order, R.id.txt_store_name));
	}

	@Test
	public void addressesAreAddedEditedAndDeletedAndCheckoutNeedsOne() {
		OrderCommitActivity order = confirmation();
		order.findViewById(R.id.img_select_address).performClick();
		AddressListActivity addresses = next(order, AddressListActivity.class);
		ListView list = (ListView) addresses.findViewById(R.id.listView);
		waitFor(() -> list.getCount() == 2);

		addresses.findViewById(R.id.address_add_btn).performClick();
		Intent asked = shadowOf(addresses).peekNextStartedActivityForResult().intent;
		AddressEditActivity add = next(addresses, AddressEditActivity.class);
		// The editor fetches the top level of regions when it opens. Each deeper level adds one
		// more call, so the counts of 2 and 3 below mark the city and district loads.
		waitFor(() -> StubServer.count("getDistrictsByDistricID") == 1);
		add.findViewById(R.id.address_input_ok).performClick();
		// Saving at each step checks the validation order: name, then region, then detail.
		assertEquals("亲，请输入收货人名称", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.address_people_name)).setText("王小二");
		((EditText) add.findViewById(R.id.address_people_tel)).setText("13812345678");
		add.findViewById(R.id.address_input_ok).performClick();
		assertEquals("亲，请选择收货人省市县", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.txt_select_1).performClick();
		Dialog area = ShadowDialog.getLatestDialog();
		ListView provinces = (ListView) area.findViewById(R.id.province_list);
		TextView shanghai = (TextView) provinces.getAdapter().getView(0, null, provinces);
		assertEquals("上海市", shanghai.getText().toString());
		// The first province row's text colour is expected to have a red component below 0x80.
		assertTrue(Color.red(shanghai.getCurrentTextColor()) < 0x80);
		provinces.performItemClick(null, 1, 1);
		ListView cities = (ListView) area.findViewById(R.id.city_list);
		waitFor(() -> cities.getCount() == 2 && StubServer.count("getDistrictsByDistricID") == 2);
		cities.performItemClick(null, 0, 0);
		ListView districts = (ListView) area.findViewById(R.id.district_list);
		waitFor(() -> districts.getCount() == 3 && StubServer.count("getDistrictsByDistricID") == 3);
		districts.performItemClick(null, 1, 1);
		area.findViewById(R.id.address_select_ok).performClick();
		// The region text joins province, city and district, each followed by a space, so it ends
		// with one.
		assertEquals("浙江省 杭州市 西湖区 ", text(add, R.id.txt_select_1));
		add.findViewById(R.id.address_input_ok).performClick();
		assertEquals("亲，请输入收货人详细地址", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.address_detail)).setText("人民路1号");
		add.findViewById(R.id.address_input_ok).performClick();
		waitFor(() -> add.isFinishing());
		back(addresses, asked, add);
		waitFor(() -> list.getCount() == 3);
		assertTrue(Addresses.addresses("u001").toString().contains("人民路1号"));
		// The stored address keeps the district's code as well as the street text.
		assertTrue(Addresses.addresses("u001").toString().contains("330106"));

		shadowOf(Looper.getMainLooper()).idle();
		// Confirming this control on row 1 stores that row's address id under ADDRESS_DEFAULT,
		// which the assertion compares against the adapter item.
		list.getChildAt(1).findViewById(R.id.address_default).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.address_delete_yes).performClick();
		assertEquals(((ConsigneeAddressEntity) list.getAdapter().getItem(1)).getVipAddressID(),
				PreferencesUtil.getString(addresses, "ADDRESS_DEFAULT", ""));

		list.getChildAt(0).findViewById(R.id.address_edit).performClick();
		Intent askedEdit = shadowOf(addresses).peekNextStartedActivityForResult().intent;
		AddressEditActivity edit = next(addresses, AddressEditActivity.class);
		((EditText) edit.findViewById(R.id.address_detail)).setText("世纪大道100号");
		edit.findViewById(R.id.address_input_ok).performClick();
		waitFor(() -> edit.isFinishing());
		back(addresses, askedEdit, edit);
		waitFor(() -> ((ConsigneeAddressEntity) list.getAdapter().getItem(0)).getAddress().equals("世纪大道100号"));

		shadowOf(Looper.getMainLooper()).idle();
		// Scrolling to position 2 can change the first visible row, so the child index is offset
		// by getFirstVisiblePosition.
		list.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		View last = list.getChildAt(2 - list.getFirstVisiblePosition());
		last.findViewById(R.id.address_item).performClick();
		// The row is selected and then deleted, which leaves nothing chosen. That is why
		// confirming the list afterwards shows the toast asking for an address.
		last.findViewById(R.id.address_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.address_delete_yes).performClick();
		waitFor(() -> list.getCount() == 2);
		addresses.findViewById(R.id.address_input_ok).performClick();
		assertEquals("亲，请选择一个收货地址", ShadowToast.getTextOfLatestToast());

		shadowOf(Looper.getMainLooper()).idle();
		// Row 0 is deleted twice, and each time the test waits for the count to drop and re-lays
		// out the rows. left is a separate local because the lambda needs an effectively final
		// value.
		for (int remaining = 2; remaining > 0; remaining--) {
			list.getChildAt(0).findViewById(R.id.address_delete).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.address_delete_yes).performClick();
			int left = remaining - 1;
			waitFor(() -> list.getCount() == left);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("[]", Addresses.addresses("u001").toString());

		// The call count before reopening lets the wait detect the new screen's own address fetch
		// rather than an earlier one.
		int lists = StubServer.count("getVipAddressList");
		// A fresh confirmation built from the same intent loads the now empty address list, so
		// commit refuses with a toast.
		OrderCommitActivity again = Robolectric.buildActivity(OrderCommitActivity.class, order.getIntent()).setup().get();
		waitFor(() -> StubServer.count("getVipAddressList") > lists);
		again.findViewById(R.id.txt_order_commit).performClick();
		assertEquals("亲，请先选择收货地址", ShadowToast.getTextOfLatestToast());
	}
}
