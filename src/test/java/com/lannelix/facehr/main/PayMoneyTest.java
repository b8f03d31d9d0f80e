/*
 * Tests the renewal page opened by a manager: it shows the company's current terms, prices a new
 * expiry date and person count, refuses bad input and pays through WeChat or Alipay. Each test
 * starts once the company name and expiry have loaded; the helpers move the expiry with the year
 * wheel, press the calculate button, and pay while counting dialogs. The payment tests check that
 * an unpaid attempt leaves the terms as they were and that a paid Alipay attempt applies the new
 * terms and lists the order.
 */
package com.lannelix.facehr.main;

import static com.lannelix.facehr.TestSupport.alert;
import static com.lannelix.facehr.TestSupport.click;
import static com.lannelix.facehr.TestSupport.login;
import static com.lannelix.facehr.TestSupport.next;
import static com.lannelix.facehr.TestSupport.press;
import static com.lannelix.facehr.TestSupport.startServer;
import static com.lannelix.facehr.TestSupport.type;
import static com.lannelix.facehr.TestSupport.waitFor;
import static com.lannelix.facehr.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lannelix.facehr.R;
import com.lannelix.facehr.timewheel.WheelView;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayMoneyTest {

	private PayMoneyActivity pay;
	/** The seed's expiry date: a year from today. */
	private String expire;

	@Before
	public void openRenewal() {
		startServer();
		MainActivity main = login("demo", "manager", "123456");
		pay = Robolectric.buildActivity(PayMoneyActivity.class, new Intent(main, PayMoneyActivity.class)).setup().get();
		expire = LocalDate.now().plusYears(1).toString();
		// The expiry and the company name both arrive after the page opens, so tests begin only
		// when both are shown.
		waitFor(() -> expire.equals(text(R.id.tv_expire_time)) && !text(R.id.tv_company_name).isEmpty());
	}

	private String text(int id) {
		return ((TextView) pay.findViewById(id)).getText().toString();
	}

	/** Turns the year wheel of the day picker by some years, takes the date and returns it. */
	private String pickYears(int years) {
		// Tapping the expiry opens the day picker in an alert; turning its year wheel and pressing
		// OK writes the new date back into the field.
		click(pay, R.id.tv_expire_time);
		WheelView year = alert().findViewById(R.id.yearwheel);
		year.setCurrentItem(year.getCurrentItem() + years);
		press(AlertDialog.BUTTON_POSITIVE);
		return text(R.id.tv_expire_time);
	}

	private String calculate() {
		click(pay, R.id.btn_pay_calc);
		waitFor(() -> !text(R.id.tv_pay_money).isEmpty());
		return text(R.id.tv_pay_money);
	}

	/** Pays and waits until the pay request's progress has come and gone. */
	private void payAndWait() {
		// The count is taken before the click, so the wait ends only on a dialog shown by this
		// payment that has since closed; an older dialog that closed earlier could otherwise end
		// it at once.
		int shown = ShadowDialog.getShownDialogs().size();
		click(pay, R.id.btn_pay_confirm);
		waitFor(() -> ShadowDialog.getShownDialogs().size() > shown && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void subscriptionShowsAndANewExpiryDateIsPriced() {
		assertEquals("Demo Company", text(R.id.tv_company_name));
		assertEquals("Expires: " + expire, text(R.id.tv_expire_time_disp));
		assertEquals("Persons allowed: 10 persons, Current persons: 3 persons", text(R.id.tv_max_person_disp));
		assertEquals("10", text(R.id.et_max_person_count));

		String later = pickYears(1);
		// A year on keeps the month and day: only the first four characters, the year, differ.
		assertEquals((LocalDate.parse(expire).getYear() + 1) + expire.substring(4), later);
		// the same 10 persons at 0.1 a day each: the price is the number of days added
		long days = ChronoUnit.DAYS.between(LocalDate.parse(expire), LocalDate.parse(later));
		// The price shows as a double, so 365 added days read "365.0".
		assertEquals(String.valueOf((double) days), calculate());
	}

	@Test
	public void fewerPersonsAnEarlierDateOrNoPriceAreRefused() {
		click(pay, R.id.btn_pay_confirm);
		waitForToast(pay.getString(R.string.msg_re_calc));
		// 9 is below the 10 persons allowed now, so pricing is refused; back at 10, a date a year
		// earlier is refused too.
		type(pay, R.id.et_max_person_count, "9");
		click(pay, R.id.btn_pay_calc);
		waitForToast(pay.getString(R.string.msg_max_person_not_ok));
		type(pay, R.id.et_max_person_count, "10");
		pickYears(-1);
		click(pay, R.id.btn_pay_calc);
		waitForToast(pay.getString(R.string.msg_expire_time_not_ok));
	}

	@Test
	public void payingWithWeChatOrAlipayEndsUnpaid() {
		SharedPreferences prefs = pay.getSharedPreferences("face_attendance", Context.MODE_PRIVATE);
		pickYears(1);
		String price = calculate();

		payAndWait();
		// WeChat, chosen first, got the server's prepay for this price
		assertEquals(price, prefs.getString("PAY_MONEY", ""));
		// Alipay is then tried at the same price; without answerNextPaid, which the next test
		// calls, it also ends unpaid.
		click(pay, R.id.rbtn_zhifubao);
		payAndWait();

		assertNotEquals(pay.getString(R.string.msg_pay_success), ShadowToast.getTextOfLatestToast());
		// The default is true, so this passes only if false was actually stored.
		assertFalse(prefs.getBoolean("PAY_SUCCESS", true));
		assertEquals("Expires: " + expire, text(R.id.tv_expire_time_disp));
	}

	@Test
	public void aPaidAlipayPaymentCreatesTheOrderAndShowsTheNewTerms() {
		type(pay, R.id.et_max_person_count, "12");
		String later = pickYears(1);
		String price = calculate();
		click(pay, R.id.rbtn_zhifubao);
		// Apart from the 12 persons, calling answerNextPaid before the confirm click is what sets
		// this test apart from the unpaid one.
		PayTask.answerNextPaid();
		click(pay, R.id.btn_pay_confirm);

		waitForToast(pay.getString(R.string.msg_pay_success));
		waitFor(() -> ("Expires: " + later).equals(text(R.id.tv_expire_time_disp)));
		assertEquals("Persons allowed: 12 persons, Current persons: 3 persons", text(R.id.tv_max_person_disp));
		click(pay, R.id.btn_pay_confirm);
		waitForToast(pay.getString(R.string.msg_please_do_not_repeat_pay));

		click(pay, R.id.btn_order);
		OrderRecordActivity orders = next(pay, OrderRecordActivity.class);
		RecyclerView list = ((PullLoadMoreRecyclerView) orders.findViewById(R.id.pullLoadMoreRecyclerView)).getRecyclerView();
		// The first row of the order list must be the new order, matched on its 12 persons, then
		// on expiry and price.
		waitFor(() -> "12".equals(OrderRecordTest.row(list, 0, R.id.tv_max_person_number)));
		assertEquals(later, OrderRecordTest.row(list, 0, R.id.tv_expire_time));
		assertEquals(price, OrderRecordTest.row(list, 0, R.id.tv_order_money));
	}
}
