/*
 * Checks with Robolectric that PayTypeView, when given a second pay-type list, drops the first
 * list's cells and reports each click with the position and schema from the new list.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.pelsanex.pay.mobile.message.paramlist.PaytypeSchema;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayTypeViewTest {

	/**
	 * Builds one PaytypeSchema per account number, in argument order, with a description made from
	 * that number; types(12, 17) gives two schemas whose PayAccount values are 12 and 17.
	 */
	private static List<PaytypeSchema> types(int... accounts) {
		List<PaytypeSchema> list = new ArrayList<PaytypeSchema>();
		for (int account : accounts) {
			PaytypeSchema t = new PaytypeSchema();
			t.PayAccount = account;
			t.PayAccountDesc = "方式" + account;
			list.add(t);
		}
		return list;
	}

	@Test
	public void aNewListReplacesTheGridAndItsClickPositions() {
		PayTypeView view = new PayTypeView(RuntimeEnvironment.getApplication());
		view.setPayTypeList(types(1, 2, 7, 8));
		view.setPayTypeList(types(12, 17));
		final StringBuilder clicked = new StringBuilder();
		view.setOnItemClickListener(new PayTypeView.OnPayTypeClickListener() {
			public void onItemClick(View v, int position, PaytypeSchema payType) {
				clicked.append(position).append(':').append(payType.PayAccount);
			}
		});
		// 分隔线、一行三格、分隔线：第二格是 17
		((ViewGroup) view.getChildAt(1)).getChildAt(1).performClick();
		// Under the first list the same cell would have held account 2, so "1:17" shows that both
		// the cells and the positions passed to the listener came from the second list.
		assertEquals("1:17", clicked.toString());
	}
}
