/*
 * Exercises the paging of the order-record list. Orders are filed through the pay server with the
 * token and app id the login stored, the list is opened, and drags across it refresh it or load
 * more. The checks rely on pages of twenty, newest first, and match each step on the item count
 * and on the person count shown in the first or last row. The login in @Before must come first,
 * since addOrders reads its credentials from shared preferences.
 */
package com.lannelix.facehr.main;

import static com.lannelix.facehr.TestSupport.login;
import static com.lannelix.facehr.TestSupport.startServer;
import static com.lannelix.facehr.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lannelix.facehr.R;
import com.lannelix.facehr.util.HttpSend;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrderRecordTest {

	private MainActivity main;

	@Before
	public void logIn() {
		startServer();
		main = login("demo", "manager", "123456");
	}

	/** Files unpaid orders for the company through the pay server, as other devices would. */
	private static void addOrders(int count, int persons) throws Exception {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("face_attendance",
				Context.MODE_PRIVATE);
		for (int i = 0; i < count; i++) {
			// Each order expires two years from today and carries the given person capacity, which
			// is what the rows are later matched on.
			HttpSend.get("https://www.payserver.example/Order/Create?Token=" + prefs.getString("FACE_TOKEN", "")
					+ "&AppID=" + prefs.getString("APPID", "") + "&PersonCapacity=" + persons + "&ExpireTime="
					+ LocalDate.now().plusYears(2) + "&PayStatus=0&PayType=wxpay&payTotalFee=1");
		}
	}

	/** A finger drawn down (or up, for a negative distance) across the middle of the view. */
	private static void drag(View view, float distance) {
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Four moves, 100 ms apart, each a quarter of the way: for a distance of 300 the finger
		// passes 75, 150, 225 and 300 below the centre before it lifts at 500 ms.
		for (int i = 1; i <= 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + distance * i / 4, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y + distance, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns null while the row at that adapter position has no view holder, for example before
	 * the list has laid it out, so callers can keep waiting on it.
	 */
	static String row(RecyclerView list, int position, int id) {
		RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
		return holder == null ? null : ((TextView) holder.itemView.findViewById(id)).getText().toString();
	}

	@Test
	public void pagesOfTwentyRefreshAndLoadMoreToTheEnd() throws Exception {
		addOrders(23, 11);
		OrderRecordActivity orders = Robolectric
				.buildActivity(OrderRecordActivity.class, new Intent(main, OrderRecordActivity.class)).setup().get();
		PullLoadMoreRecyclerView pull = orders.findViewById(R.id.pullLoadMoreRecyclerView);
		RecyclerView list = pull.getRecyclerView();
		waitFor(() -> list.getAdapter().getItemCount() == 20 && "11".equals(row(list, 0, R.id.tv_max_person_number)));

		addOrders(1, 77);
		drag(pull, 300);
		// The order with 77 persons shows only after the downward drag refreshes the list; it goes
		// to the top while the count stays at one page.
		waitFor(() -> list.getAdapter().getItemCount() == 20 && "77".equals(row(list, 0, R.id.tv_max_person_number)));

		drag(pull, -5000);
		// 25 rows: the 24 orders filed here and one more already on the server, which shows last
		// with 10 persons.
		waitFor(() -> list.getAdapter().getItemCount() == 25);
		// the last page was short: at the end no more is asked for, and the footer goes at once
		drag(pull, -5000);
		assertEquals(View.GONE, pull.getChildAt(1).getVisibility());
		assertEquals("10", row(list, 24, R.id.tv_max_person_number));
		assertEquals(25, list.getAdapter().getItemCount());
	}
}
