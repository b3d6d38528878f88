/*
 * Tests the shopping cart opened from a product page, and checkout through the customer QR screen.
 * cart() reuses ShopTest.product and waits for three items; row() reaches one view inside a row
 * that has been laid out. Quantity, tick and delete steps are checked against the stub cart
 * Shop.cart and the shown total. Checkout uses Members to simulate the member's scan and
 * SessionApp to see what reaches the confirm screen.
 */
package cn.obsaren.fosun.ui.product;

import static cn.obsaren.Screens.next;
import static cn.obsaren.Screens.waitFor;
import static cn.obsaren.fosun.ui.product.ShopTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cn.obsaren.Screens;
import cn.obsaren.fosun.entity.MallItemInfo;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.ui.shopping.OrderCommitActivity;
import cn.obsaren.fosun.ui.shopping.OrderScanActivity;
import cn.obsaren.fosun.ui.shopping.ShoppingCartActivity;
import cn.obsaren.stub.Members;
import cn.obsaren.stub.Shop;
import cn.obsaren.stub.StubServer;
import cn.obsaren.zanduoduo.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CartTest {

	/** The cart opened from a product page, once its items have loaded. */
	public static ShoppingCartActivity cart() {
		ProductdetailActivity detail = ShopTest.product("I004");
		detail.findViewById(R.id.pro_detail_car).performClick();
		ShoppingCartActivity cart = next(detail, ShoppingCartActivity.class);
		ListView list = (ListView) cart.findViewById(R.id.listView);
		waitFor(() -> list.getCount() == 3);
		// Idling after the count reaches three lets the rows be laid out, since row() reads
		// ListView children, which exist only for laid-out positions.
		shadowOf(Looper.getMainLooper()).idle();
		return cart;
	}

	public static View row(ShoppingCartActivity cart, int position, int id) {
		ListView list = (ListView) cart.findViewById(R.id.listView);
		// getChildAt counts visible children, so it matches the adapter position only while the
		// list is scrolled to the top, and it returns null past the last visible row.
		return list.getChildAt(position).findViewById(id);
	}

	@Test
	public void changesQuantitiesTicksItemsAndDeletesOne() {
		ShoppingCartActivity cart = cart();
		// No item is ticked yet, so the total is zero.
		assertEquals("￥0.00", text(cart, R.id.total_price));
		row(cart, 0, R.id.add).performClick();
		// Add raises the first item's quantity on the server to 3. Once it is ticked the total is
		// 267.00, which is 3 × 89.00; minus then brings it to 2 × 89.00 = 178.00.
		waitFor(() -> Shop.cart("u001").toString().contains("\"qty\":3"));
		row(cart, 0, R.id.select_flag).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("￥267.00", text(cart, R.id.total_price));
		row(cart, 0, R.id.minus).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("￥178.00", text(cart, R.id.total_price));

		// Deleting the third row removes SKU-I004 from the stub cart and leaves two rows.
		row(cart, 2, R.id.delete).performClick();
		waitFor(() -> !Shop.cart("u001").toString().contains("SKU-I004"));
		assertEquals(2, ((ListView) cart.findViewById(R.id.listView)).getCount());

		row(cart, 1, R.id.shopping_car_item_img).performClick();
		Intent detail = shadowOf(cart).getNextStartedActivity();
		assertEquals(ProductdetailActivity.class.getName(), detail.getComponent().getClassName());
		// targetContent names the store and item, joined by $, in the same format the store's
		// product links use.
		assertEquals("customerid=c001$itemid=I002", detail.getStringExtra("targetContent"));
	}

	@Test
	public void checkoutShowsTheCustomerQrThenConfirmsTheTickedItemsForTheMember() {
		ShoppingCartActivity cart = cart();
		// Only the second item is ticked, so it alone should reach the confirm screen.
		row(cart, 1, R.id.select_flag).performClick();
		cart.findViewById(R.id.txt_order_commit).performClick();
		OrderScanActivity qr = next(cart, OrderScanActivity.class);
		// The stub must have recorded both the QR request and its scan parameter before a scan can
		// be simulated for member V001.
		waitFor(() -> Members.lastParaTmp() != null && StubServer.count("getDimensionalCodeByVipInfo") > 0);
		Members.scan(Members.lastParaTmp(), "V001");
		waitFor(() -> shadowOf(qr).peekNextStartedActivity() != null);
		OrderCommitActivity confirm = next(qr, OrderCommitActivity.class);
		// After the scan the session holds the member id, and commitList holds only the ticked
		// item, I002.
		assertEquals("V001", SessionApp.VipID);
		@SuppressWarnings("unchecked")
		List<MallItemInfo> items = (List<MallItemInfo>) SessionApp.getInstance_2().getByCustom("commitList");
		assertEquals(1, items.size());
		assertEquals("I002", items.get(0).getMallItemID());
		assertTrue(confirm.findViewById(R.id.lst_commodity).isShown());
	}
}
