/*
 * Reads payment settings from a PrefsStore and turns them into typed answers: card price lists and
 * limits, selectable denominations, and bundles of payment-gateway parameters. Card prices are
 * stored per card type as '#'-separated integers, and denominations under one key as ':'-separated
 * integers. Each public method re-reads its key on every call, so results follow the store's
 * current content. getInstance builds a new helper on each call and replaces the static reference.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.payplugin;

import android.content.Context;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.LogUtil;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.PrefsStore;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class PayConfigHelper {

	private PrefsStore configStore;

	private final static String ALI_PARTNER_KEY = "ali_partner";
	private final static String ALI_SELLER_KEY = "ali_seller";
	private final static String ALI_RSA_PRIVATE_KEY = "ali_rsa_private";
	private final static String ALI_ALIPAY_PUBLIC_KEY = "ali_alipay_public";
	private final static String AIPAY_KEY = "aipaykey";

	//网银参数
	public final static String PARTNER_ID_KEY = "partentId";
	public final static String EB_PAY_KEY = "ebPayKey";
	public final static String RETURN_URL_KEY = "returnUrl";
	public final static String CASHDESK_PARAMS_KEY = "cashdeskParams";
	
	/*
	 * 神州付 - 移动卡
	 */
	public final static String SZX_PAY_KEY = "shenzhoufu_pay_szx";
	/*
	 * 神州付 - 联通卡
	 */
	public final static String UNICOM_PAY_KEY = "shenzhoufu_pay_unicom";
	/*
	 * 神州付 - 电信卡
	 */
	public final static String TELECOM_PAY_KEY = "shenzhoufu_pay_telecom";
	
	/*
	 * 面值
	 */
	private final static String GAOYANG_DENOMINATION_KEY = "gaoyang_denomination";
	
	/*
	 * 支付宝回调地址
	 */
	private final static String ALI_ALIPAY_CALLBACK_KEY = "ali_alipay_callback";
	
	/*
	 * 支付宝WAP相关参数
	 */
	private final static String ALI_WAP_PARTNER_KEY = "ali_wappartner";
	private final static String ALI_WAP_SELLER_KEY = "ali_wapseller";
	private final static String ALI_WAP_RSA_PRIVATE_KEY = "ali_waprsa_private";
	private final static String ALI_WAP_ALIPAY_PUBLIC_KEY = "ali_wapalipay_public";
	private final static String ALI_WAP_CALLBACK_URL_KEY = "ali_wappay_callback_url";
	private final static String ALI_WAP_MD5_SECRET_KEY = "ali_wappay_md5_key";
	private final static String ALI_WAP_SIGN_TYPE_KEY = "ali_wappay_sign_type";
	
	public final static String FASTPAY_MIN_FEE_KEY = "fastpay_min_fee";

    private PayConfigHelper(Context context) {
        configStore = new PrefsStore(context);
    }

    private PayConfigHelper() {

    }

    private static PayConfigHelper instance=null;

    /**
     * Discards any previous instance and returns a new one bound to context, so two calls never
     * return the same object.
     */
    public static synchronized PayConfigHelper getInstance(Context context){
        instance=null;
        instance = new PayConfigHelper(context);
        return instance;
    }

	public String getAliPayCallback() {
		LogUtil.trace("PayConfigHelper", "getAliPayCallBack()", "AliPay callback = " + configStore.getString(ALI_ALIPAY_CALLBACK_KEY, ""));
		return configStore.getString(ALI_ALIPAY_CALLBACK_KEY, "");
	}

	/**
	 * GET supported card type configurations.
	 * 
	 * @param key: card type
	 * @param i: first element of i[] set low limit of returned price list.
	 * @return price list range
	 */
	public ArrayList<String> getCardPriceList(String key, int... i) {
		// With no argument the limit is -1, which keeps every non-negative price.
		int limit = -1;
		if (i != null && i.length > 0)
			limit = i[0];

		String denomination = configStore.getString(key, "");
		LogUtil.trace("PayConfigHelper", "getShenZhouFuPayList()", "shenzhoufu support card type = " + key + " spport price " + denomination);
		ArrayList<String> result = null;
		// Returns null, not an empty list, when the key is unset or empty.
		if (!(denomination == null || "".equals(denomination))) {
			result = new ArrayList<String>();
			String[] array = denomination.split("#");
			for (String entry : array) {
				// Parsed without a catch, so a non-numeric piece, including the empty one produced
				// by '##', throws NumberFormatException to the caller; '1000#5000' with limit 3000
				// gives ["5000"].
				int denom = Integer.parseInt(entry);
				if (denom >= limit)
					result.add(entry);
			}
		}
		return result;
	}
	
	/**
	 * get card Type mapping from card Type ID to card Type name matching the
	 * specified fee.
	 * 
	 * @param fee
	 */
	public Map<Integer, String> getCardTypeMap(int fee) {
		// TreeMap keeps the card types ordered by id 0, 1, 2.
		Map<Integer, String> result = new TreeMap<Integer, String>();
		String szx = findCardChannel(PayConfigHelper.SZX_PAY_KEY, fee);
		String unicom = findCardChannel(PayConfigHelper.UNICOM_PAY_KEY, fee);
		String telecom = findCardChannel(PayConfigHelper.TELECOM_PAY_KEY, fee);

		if (!(szx == null || "".equals(szx))) {
			result.put(0, "移动卡");
		}
		if (!(unicom == null || "".equals(unicom))) {
			result.put(1, "联通卡");
		}
		if (!(telecom == null || "".equals(telecom))) {
			result.put(2, "电信卡");
		}

		// Null rather than an empty map when no card type can cover the fee.
		if (result.isEmpty()) {
			result = null;
		}
		return result;
	}
	
	/**
	 * Returns key as a non-null marker when some configured price is at least fee, else null:
	 * '1000#5000' with fee 3000 matches at 5000, and with fee 6000 gives null. An unparseable
	 * entry reached before a match also gives null.
	 */
	private String findCardChannel(String key, int fee) {
		String result = key;
		String denomination = configStore.getString(key, "");
		if (!(denomination == null || "".equals(denomination))) {
			String[] array = denomination.split("#");
			for (String entry : array) {
				try {
					if (entry == null)
						continue;
					int approvedFee = Integer.parseInt(entry);
					if (fee <= approvedFee)
						return result;
				} catch (Exception ignored) {
					result = null;
					break;
				}
			}
		}
		result = null;
		return result;
	}

	/**
	 * 获取最大面值
	 * 
	 * @return 最大面值
	 */
	public int getMaxDenomination() {
		// Unparseable pieces are skipped; the result is 0 when nothing valid is configured.
		String denomination = configStore.getString(GAOYANG_DENOMINATION_KEY, "");
		int max = 0;
		if (!(denomination == null || "".equals(denomination))) {
			String[] array = denomination.split(":");
			for (String entry : array) {
				try {
					if (entry == null)
						continue;
					int onefee = Integer.parseInt(entry);
					if (max < onefee) {
						max = onefee;
					}
				} catch (Exception e) {
					// do nothing
				}
			}
		}
		return max;
	}
	
	/**
	 * Largest price across the three card types, or 0 when none of them is configured.
	 */
	public int getMaxShenzhoufuPrice() {
		int maxPrice = maxPriceOf(PayConfigHelper.SZX_PAY_KEY);
		int next = maxPriceOf(PayConfigHelper.UNICOM_PAY_KEY);
		if (next > maxPrice)
			maxPrice = next;

		next = maxPriceOf(PayConfigHelper.TELECOM_PAY_KEY);
		if (next > maxPrice)
			maxPrice = next;
		return maxPrice;
	}
	
	public int getMinShenzhoufuPrice() {
		int minPrice = minPriceOf(PayConfigHelper.SZX_PAY_KEY);
		int next = minPriceOf(PayConfigHelper.UNICOM_PAY_KEY);
		// A 0 from minPriceOf means the type has no prices, so it never wins: per-type minima 0,
		// 3000 and 1000 give 1000, and three zeros give 0.
		if (next > 0 && (minPrice == 0 || next < minPrice)) // 0 为未配置该卡种
			minPrice = next;
		
		next = minPriceOf(PayConfigHelper.TELECOM_PAY_KEY);
		if (next > 0 && (minPrice == 0 || next < minPrice))
			minPrice = next;
		return minPrice;
	}
	
	
	private int maxPriceOf(String key) {
		String denomination = configStore.getString(key, "");
		int max = 0;
		if (!(denomination == null || "".equals(denomination))) {
			String[] array = denomination.split("#");
			for (String entry : array) {
				try {
					int price = Integer.parseInt(entry);
					if (price > max) {
						max = price;
					}
				} catch (Exception ignored) {
				}
			}
		}
		return max;
	}
	
	private int minPriceOf(String key) {
		String denomination = configStore.getString(key, "");
		int min = 0;
		if (!(denomination == null || "".equals(denomination))) {
			String[] array = denomination.split("#");
			for (String entry : array) {
				try {
					int price = Integer.parseInt(entry);
					// min == 0 doubles as nothing-seen-yet, so a configured price of 0 is replaced
					// by the next valid entry.
					if (min == 0 || price < min) {
						min = price;
					}
				} catch (Exception ignored) {
				}
			}
		}
		return min;
	}

	/**
	 * Compares text, not numbers: entry '0500' does not match 500, unlike hasDenomination, which
	 * parses each entry.
	 */
	public boolean isDenominationSupported(int denomination) {
		String priceString = configStore.getString(GAOYANG_DENOMINATION_KEY, "");
		boolean result = false;
		if (!(priceString == null || "".equals(priceString))) {
			String[] array = priceString.split(":");
			for (String entry : array) {
				if (entry == null)
					continue;
				if (entry.equals("" + denomination)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * 
	 * @param i: optional. if i[] is set and a denomination from list is less than element 0, 
	 * this element will not be fetched and returned.
	 * @return selectable fee list
	 */
	public ArrayList<String> getDenominationLabels(int... i) {
		int limit = -1;
		if (i != null && i.length > 0)
			limit = i[0]; 
		ArrayList<String> result = new ArrayList<String>();
		String datas = configStore.getString(GAOYANG_DENOMINATION_KEY, "");
		if (!(datas == null || "".equals(datas))) {
			String[] array = datas.split(":");
			for (String entry : array) {
				try {
					if (entry == null)
						continue;
					int fee = Integer.parseInt(entry);
					if (limit <= fee)
						result.add(fee / 100 + "元");
				} catch (Exception ignored) {
					result = null;
					break;
				}
			}
		}
		else result = null;
		return result;
	}
	
	/**
	 * Same filtering and null rules as getDenominationLabels, but returns the raw entry strings.
	 */
	public ArrayList<String> getDenominationValues(int... i) {
		int limit = -1;
		if (i != null && i.length > 0)
			limit = i[0]; 
		ArrayList<String> result = new ArrayList<String>();
		String datas = configStore.getString(GAOYANG_DENOMINATION_KEY, "");
		if (!(datas == null || "".equals(datas))) {
			String[] array = datas.split(":");
			for (String entry : array) {
				try {
					if (entry == null)
						continue;
					int value = Integer.parseInt(entry);
					if (limit <= value)
						result.add(entry);
				} catch (Exception ignored) {
					result = null;
					break;
				}
			}
		}
		else result = null;
		return result;
	}
	
	/**
	 * 当前配置是否存在指定面额
	 * 
	 * @param fee
	 * @return 是否存在
	 */
	public boolean hasDenomination(int fee) {
		// Scanning stops at the first unparseable entry, so a match after it is not found.
		String datas = configStore.getString(GAOYANG_DENOMINATION_KEY, "");
		boolean result = false;
		if (!(datas == null || "".equals(datas))) {
			String[] array = datas.split(":");
			for (String entry : array) {
				try {
					if (entry == null)
						continue;
					if (fee == Integer.parseInt(entry)) {
						result = true;
						break;
					}
				} catch (Exception ignored) {
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 获取支付宝配置
	 */
	public AliPayConfig getAliPayConfig() {
		// Each field comes from its own key with an empty-string default, except the WAP callback,
		// MD5 key and sign type, which fall back to fixed values ('MD5' for the sign type).
		AliPayConfig ap = new AliPayConfig();
		ap.aliPartner = configStore.getString(ALI_PARTNER_KEY, "");
		ap.aliSeller = configStore.getString(ALI_SELLER_KEY, "");
		ap.aliRsaPrivate = configStore.getString(ALI_RSA_PRIVATE_KEY, "");
		ap.aliAlipayPublic = configStore.getString(ALI_ALIPAY_PUBLIC_KEY, "");
		ap.aipayKey = configStore.getString(AIPAY_KEY, "");

		// Partner, seller and key values are traced through LogUtil.mask with 7.
		LogUtil.trace("PayConfigHelper", "getAliPay()", "AliPay aliPartner = " + LogUtil.mask(ap.aliPartner, 7));
		LogUtil.trace("PayConfigHelper", "getAliPay()", "AliPay aliSeller = " + LogUtil.mask(ap.aliSeller, 7));
		LogUtil.trace("PayConfigHelper", "getAliPay()", "AliPay aliRSAPrivate = " + LogUtil.mask(ap.aliRsaPrivate, 7));
		LogUtil.trace("PayConfigHelper", "getAliPay()", "AliPay aliAliPayPublic = " + LogUtil.mask(ap.aliAlipayPublic, 7));
		
		//WAP
		ap.wapPartner = configStore.getString(ALI_WAP_PARTNER_KEY, "");
		ap.wapSeller = configStore.getString(ALI_WAP_SELLER_KEY, "");
		ap.wapRsaPrivate = configStore.getString(ALI_WAP_RSA_PRIVATE_KEY, "");
		ap.wapAlipayPublic = configStore.getString(ALI_WAP_ALIPAY_PUBLIC_KEY, "");
		ap.wapCallbackUrl = configStore.getString(ALI_WAP_CALLBACK_URL_KEY, "http://www.paygate.example/");	//服务器地址
		ap.wapMd5Key = configStore.getString(ALI_WAP_MD5_SECRET_KEY, "YOUR_WAP_MD5_KEY");
		ap.wapSignType = configStore.getString(ALI_WAP_SIGN_TYPE_KEY, "MD5");
		
		System.out.println("p = " + configStore.getString(ALI_WAP_PARTNER_KEY, ""));
		System.out.println("p1 = " + configStore.getString(ALI_WAP_CALLBACK_URL_KEY, ""));
		System.out.println("p2 = " + configStore.getString(ALI_WAP_SIGN_TYPE_KEY, ""));
		
		return ap;
	}

	/**
	 * Non-static inner class, so each instance holds a reference to the helper that built it; its
	 * fields are filled only by getAliPayConfig.
	 */
	public class AliPayConfig {
		public String aliPartner;
		public String aliSeller;
		public String aliRsaPrivate;
		public String aliAlipayPublic;
		public String aipayKey;
		public String wapCallbackUrl;
		public String wapMd5Key;
		public String wapSignType;
		public String wapPartner;
		public String wapSeller;
		public String wapRsaPrivate;
		public String wapAlipayPublic;
	}

	/**
	 * 获取网银配置
	 */
	public EbPayConfig getEbPayConfig() {
		EbPayConfig ep = new EbPayConfig();
		ep.partnerId = configStore.getString(PARTNER_ID_KEY, "");
		ep.ebPayKey = configStore.getString(EB_PAY_KEY, "");
		ep.returnUrl = configStore.getString(RETURN_URL_KEY, "");
		ep.cashdeskParams = configStore.getString(CASHDESK_PARAMS_KEY, "");

		return ep;
	}

	/**
	 * Non-static inner class whose four fields are filled from their matching keys by
	 * getEbPayConfig.
	 */
	public class EbPayConfig {
		public String partnerId;
		public String ebPayKey;
		public String returnUrl;
		public String cashdeskParams;
	}
}
