// Stand-in for the wallet SDK's cashdesk answer: only the bound-card list the app reads.
package com.baidu.android.pay.model;

public class CashdeskResponse {
	public static class Content {
		public Pay pay = new Pay();
	}

	public static class Pay {
		public EasyPay easypay = new EasyPay();
	}

	public static class EasyPay {
		public Object[] bind_card_arr = new Object[0];
	}
}
