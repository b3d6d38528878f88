package cn.obsaren.fosun.ui.product;

import static cn.obsaren.Screens.next;
import static cn.obsaren.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.Screens;
import cn.obsaren.customer.ui.MainHomeActivity;
import cn.obsaren.fosun.ui.shopping.OrderScanActivity;
import cn.obsaren.fosun.ui.shopping.ShoppingCartActivity;
import cn.obsaren.stub.Shop;
import cn.obsaren.stub.StubServer;
import cn.obsaren.zanduoduo.R;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	public static String text(Activity a, int id) {
		// Also used by CartTest for its total price.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The store page from the home tab's store tile. */
	static ProductWebViewActivity store() {
		MainHomeActivity home = Screens.logIn();
		home.findViewById(R.id.tab_store).performClick();
		return next(home, ProductWebViewActivity.class);
	}

	/** The user taps a link on the store page. */
	static void tap(ProductWebViewActivity store, String url) {
		WebView web = (WebView) store.findViewById(R.id.webview);
		// The boolean result is ignored; the effects are read from started intents, toasts or the
		// clipboard.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	/** A product link as the store page writes it: store, item, title and picture. */
	static String link(String itemId) {
		return "link://product$detail$customerid=c001$itemid=" + itemId
				+ "$title=%E7%89%9B%E4%BB%94%E8%A3%A4$image=http://127.0.0.1:18080/img/" + itemId + ".png";
	}

	/** The product opened from its link on the store page, once it has loaded. */
	public static ProductdetailActivity product(String itemId) {
		ProductWebViewActivity store = store();
		tap(store, link(itemId));
		ProductdetailActivity detail = next(store, ProductdetailActivity.class);
		// The name view is null-checked before its text is read, and the wait ends once the name
		// is non-empty.
		waitFor(() -> detail.findViewById(R.id.pro_detail_proName) != null && !text(detail, R.id.pro_detail_proName).isEmpty());
		return detail;
	}

	@Test
	public void storeLinksOpenShareOrCopyTheProductOrOpenAnotherPage() {
		ProductWebViewActivity store = store();
		assertTrue(shadowOf((WebView) store.findViewById(R.id.webview)).getLastLoadedUrl()
				.startsWith("http://127.0.0.1:18080/HtmlApps/html/public/shop/index.html?customerId=c001"));

		tap(store, link("I002"));
		Intent detail = shadowOf(store).getNextStartedActivity();
		assertEquals(ProductdetailActivity.class.getName(), detail.getComponent().getClassName());
		// targetContent is the part of the link after product$detail$.
		assertTrue(detail.getStringExtra("targetContent").startsWith("customerid=c001$itemid=I002$"));

		tap(store, "link://share$detail$customerid=c001$itemid=I002$title=%E7%89%9B%E4%BB%94%E8%A3%A4$image=http://127.0.0.1:18080/img/i002.png");
		// The share link starts a chooser, and the real share intent is carried inside it as
		// EXTRA_INTENT.
		Intent share = shadowOf(store).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("牛仔裤"));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("goodsId=I002"));

		tap(store, "link://copy$detail$customerid=c001$itemid=I002");
		// The copy link gives a toast and puts a link containing goodsId and customerId on the
		// clipboard.
		assertEquals("已将商品链接复制到剪贴板", ShadowToast.getTextOfLatestToast());
		ClipboardManager clipboard = (ClipboardManager) store.getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("goodsId=I002&customerId=c001"));

		// A plain http URL is not handled in place; it opens a new ProductWebViewActivity, with
		// the URL in the url extra.
		tap(store, "http://127.0.0.1:18080/HtmlApps/html/public/shop/list.html");
		Intent page = shadowOf(store).getNextStartedActivity();
		assertEquals(ProductWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/HtmlApps/html/public/shop/list.html", page.getStringExtra("url"));
	}

	@Test
	public void theProductShowsItsPicturesAndInfoAndAPickedSizeGoesIntoTheCart() {
		ProductdetailActivity detail = product("I002");
		assertEquals("修身牛仔裤", text(detail, R.id.pro_detail_proName));
		assertTrue(text(detail, R.id.pro_detail_salePrice).contains("199"));

		ViewPager pictures = (ViewPager) detail.findViewById(R.id.pro_detail_viewpager);
		// Clicking the first picture starts the gallery; the gallery is built from that intent and
		// moved to page 1.
		pictures.getChildAt(0).performClick();
		Intent viewer = shadowOf(detail).getNextStartedActivity();
		assertEquals(CommonImageViewpagerActivity.class.getName(), viewer.getComponent().getClassName());
		Activity gallery = Robolectric.buildActivity(CommonImageViewpagerActivity.class, viewer).setup().get();
		ViewPager pages = (ViewPager) gallery.findViewById(R.id.common_image_viewpager);
		pages.setCurrentItem(1);
		assertEquals(1, pages.getCurrentItem());

		detail.findViewById(R.id.prodetail_tocar).performClick();
		// The add-to-cart popup is found through the application shadow's latest popup window.
		View popup = shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView();
		GridView sizes = (GridView) popup.findViewById(R.id.prodetail_prop1_grid);
		// Idling lets the grid's adapter fill before a cell is built from it.
		shadowOf(Looper.getMainLooper()).idle();
		// A cell built fresh with getView is clicked on its name view. Picking position 2 changes
		// the price to one containing 209, and confirming puts an entry containing I002-32 into
		// the cart.
		sizes.getAdapter().getView(2, null, sizes).findViewById(R.id.name).performClick();
		assertTrue(((TextView) popup.findViewById(R.id.prodretail_pop_proSalesprice)).getText().toString().contains("209"));
		popup.findViewById(R.id.prodetail_pop_confirm).performClick();
		waitFor(() -> Shop.cart("u001").toString().contains("I002-32"));

		detail.findViewById(R.id.pro_detail_car).performClick();
		assertEquals(ShoppingCartActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		detail.findViewById(R.id.pro_detail_commit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView comments = (ListView) detail.findViewById(R.id.proinfo_content_commit);
		waitFor(() -> comments.getCount() == 1);
	}

	@Test
	public void aPickedColourOffersItsSizesAndThePickedSizeGoesIntoTheCart() {
		ProductdetailActivity detail = product("I001");
		detail.findViewById(R.id.prodetail_tocar).performClick();
		View popup = shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.prodetail_pop_confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming before any value is picked shows a prompt toast instead of adding to the
		// cart.
		assertEquals("请选择颜色:", ShadowToast.getTextOfLatestToast());

		GridView colours = (GridView) popup.findViewById(R.id.prodetail_prop1_grid);
		// Picking the value at position 1 of the first grid loads three choices into the second
		// grid, which is why that adapter is waited for.
		colours.getAdapter().getView(1, null, colours).findViewById(R.id.name).performClick();
		GridView sizes = (GridView) popup.findViewById(R.id.prodetail_prop2_grid);
		waitFor(() -> sizes.getAdapter() != null && sizes.getAdapter().getCount() == 3);
		assertEquals("尺码:", ((TextView) popup.findViewById(R.id.prodetail_pop_prop2Name)).getText().toString());
		sizes.getAdapter().getView(2, null, sizes).findViewById(R.id.name).performClick();
		// Choosing the third size shows a price containing 99, and confirming adds SKU-I001-BXL.
		assertTrue(((TextView) popup.findViewById(R.id.prodretail_pop_proSalesprice)).getText().toString().contains("99"));
		popup.findViewById(R.id.prodetail_pop_confirm).performClick();
		waitFor(() -> Shop.cart("u001").toString().contains("SKU-I001-BXL"));
	}

	@Test
	public void buyNowOpensTheCustomerQrForThePickedItem() {
		ProductdetailActivity detail = product("I004");
		detail.findViewById(R.id.prodetail_tobuy).performClick();
		shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.prodetail_pop_confirm).performClick();
		// Buy now, confirmed with no values picked, goes straight to the customer QR screen.
		assertEquals(OrderScanActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}
}
