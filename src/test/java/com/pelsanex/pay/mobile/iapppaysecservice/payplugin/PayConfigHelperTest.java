/*
 * Tests PayConfigHelper against default SharedPreferences that setUp fills with four denomination
 * strings: one split on ':' and three channel lists split on '#'. The helper turns these into
 * labels, value lists, limits, card channel maps by fee, and the lowest and highest prices across
 * all channels.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.payplugin;

import static org.junit.Assert.*;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayConfigHelperTest {

	private PayConfigHelper helper;

	@Before
	public void setUp() {
		Context ctx = RuntimeEnvironment.getApplication();
		// gaoyang_denomination uses colons while the three channel keys use '#'. commit writes
		// synchronously, so the helper sees the values at once.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
				.putString("gaoyang_denomination", "1000:5000:10000")
				.putString(PayConfigHelper.SZX_PAY_KEY, "1000#3000#5000")
				.putString(PayConfigHelper.UNICOM_PAY_KEY, "2000#10000")
				.putString(PayConfigHelper.TELECOM_PAY_KEY, "5000#20000").commit();
		helper = PayConfigHelper.getInstance(ctx);
	}

	@Test
	public void denominationListsAndLimits() {
		// Of 1000, 5000 and 10000, only the values of at least 3000 are kept, and each is shown
		// divided by 100: 5000 becomes 50元 and 10000 becomes 100元.
		assertEquals(Arrays.asList("50元", "100元"), helper.getDenominationLabels(3000));
		assertEquals(Arrays.asList("1000", "5000", "10000"), helper.getDenominationValues());
		assertEquals(10000, helper.getMaxDenomination());
		assertTrue(helper.hasDenomination(5000));
		// 2000 is not in the colon list, though it appears in the unicom list.
		assertFalse(helper.isDenominationSupported(2000));
		assertEquals(Arrays.asList("3000", "5000"), helper.getCardPriceList(PayConfigHelper.SZX_PAY_KEY, 3000));
	}

	@Test
	public void cardChannelsByFee() {
		// A fee fits a channel when it is no more than that channel's largest value: 5000 fits all
		// three (5000, 10000 and 20000), 6000 fits unicom and telecom, and 15000 fits only
		// telecom. 30000 fits none and gives null, not an empty map.
		assertEquals("{0=移动卡, 1=联通卡, 2=电信卡}", helper.getCardTypeMap(5000).toString());
		assertEquals("{1=联通卡, 2=电信卡}", helper.getCardTypeMap(6000).toString());
		assertEquals("{2=电信卡}", helper.getCardTypeMap(15000).toString());
		assertNull(helper.getCardTypeMap(30000));
	}

	@Test
	public void minAndMaxPricesOverAllConfiguredChannels() {
		assertEquals(20000, helper.getMaxShenzhoufuPrice());
		assertEquals(1000, helper.getMinShenzhoufuPrice());
		Context ctx = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(PayConfigHelper.SZX_PAY_KEY, "").commit();
		// With the SZX list empty, the smallest price across channels becomes unicom's 2000. The
		// instance fetched again reflects the changed preference.
		assertEquals(2000, PayConfigHelper.getInstance(ctx).getMinShenzhoufuPrice());
	}
}
