/*
 * Builds the card pay screen inside the given RelativeLayout. setController has to run before
 * refresh or any handler message, because those use payController and hubView. It stores the
 * controller, reads the cashdesk params, takes the balance from the pricing response, adds the
 * PayHubView and lists pay types. Other screens appear as a single sub page over the hub. They are
 * opened through handler messages and closed by back or after a charge. Price and balance come
 * from MyApplication's shared fields.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.activity.tab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.baidu.android.pay.util.PayUtil;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.ActivityCallback;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.PayController;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayHandler;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.PayConfigHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay.aliwappay.AliWapPayView;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait.PayHubView;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait.TitleViewBar;
import com.pelsanex.pay.mobile.message.paramlist.PaytypeSchema;
import com.pelsanex.pay.mobile.message.respones.GetChargeListMsgResponse;
import com.pelsanex.plat.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 卡支付页：支付 Hub，以及其上的子页（充值、卡支付表单、支付宝 WAP、帮助）
 */
@SuppressLint("HandlerLeak")
public class CardTabView {
	// 神州付卡类型 0 移动 1 联通 2 电信 的面值配置
	private static final String[] CARD_KEYS = { PayConfigHelper.SZX_PAY_KEY, PayConfigHelper.UNICOM_PAY_KEY, PayConfigHelper.TELECOM_PAY_KEY };

	public Activity activity;
	public PayController payController;
	public String payParams;
	/**
	 * Created with no looper argument, so it binds to the constructing thread's looper; build this
	 * object on a thread that has one.
	 */
	public Handler handler;
	/**
	 * The same object as handler.
	 */
	public Handler uiHandler;
	public PayUtil.PayInfoChangedListener payInfoListener;

	private RelativeLayout rootLayout;
	private PayHubView hubView;
	/**
	 * The one sub page shown over the hub, or null when the hub is on top.
	 */
	private View subPage;

	public CardTabView(Activity activity, RelativeLayout root) {
		this.activity = activity;
		rootLayout = root;
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// what 2 opens the charge page. 5 opens the pay form with msg.obj as the
				// PaytypeSchema. 7 shows msg.obj as a view. 8 loads msg.obj as a URL in a WebView.
				// Other codes are ignored.
				switch (msg.what) {
				case 2:
					showChargePage();
					break;
				case 5:
					showCardForm(false, (PaytypeSchema) msg.obj);
					break;
				case 7:
					showSubPage((View) msg.obj);
					break;
				case 8:
					WebView web = new WebView(activity);
					// A plain WebViewClient keeps link navigation inside this WebView.
					web.setWebViewClient(new WebViewClient());
					web.loadUrl((String) msg.obj);
					showSubPage(newPage(web));
					break;
				}
			}
		};
		uiHandler = handler;
	}

	public void setController(PayController controller) {
		payController = controller;
		payParams = PayConfigHelper.getInstance(activity).getEbPayConfig().cashdeskParams;
		// 批价应答中余额支付（7）的 Amount 即余额
		for (PaytypeSchema schema : MyApplication.getInstance().mPricingMessageResponse.getPaytypeList()) {
			// If several entries have PayAccount 7, the last one sets the balance.
			if (schema.PayAccount == 7) {
				MyApplication.getInstance().setBalance(schema.Amount);
			}
		}
		hubView = new PayHubView(activity, this);
		rootLayout.addView(hubView);
		hubView.setPricingInfo(MyApplication.getInstance().mPricingMessageResponse);
		showPayTypes(false);
	}

	// 一屏最多 9 格：超过时显示前 8 种和“更多”
	private void showPayTypes(boolean all) {
		List<PaytypeSchema> types = payController.getAvailablePayTypes();
		// Example: with 12 types, the first 8 plus "更多" make 9 cells; with exactly 9 types, all
		// are shown.
		if (!all && types.size() > 9) {
			// The copy lets the extra entry be added without touching the controller's list.
			types = new ArrayList<PaytypeSchema>(types.subList(0, 8));
			PaytypeSchema more = new PaytypeSchema();
			more.PayAccountDesc = "更多";
			types.add(more);
		}
		hubView.setPayTypeList(types);
		refresh();
	}

	public void showMorePayTypes() {
		showPayTypes(true);
	}

	public void refresh() {
		// Recomputed on each call from the shared pricing response, and the balance from
		// MyApplication.mBalance.
		hubView.setPrice("" + PayHandler.calcOrgPrice(MyApplication.getInstance().mPricingMessageResponse));
		hubView.setBalance(payController.toBeanText(MyApplication.getInstance().mBalance));
	}

	/**
	 * 返回键：先离开子页，在 Hub 上返回 false
	 */
	public boolean handleBack() {
		if (subPage == null) {
			return false;
		}
		// An AliWapPayView is not removed here; it stays as subPage until closeSubPage is called.
		if (subPage instanceof AliWapPayView) {
			((AliWapPayView) subPage).leave();
		} else {
			closeSubPage();
		}
		return true;
	}

	public void closeSubPage() {
		rootLayout.removeView(subPage);
		subPage = null;
	}

	private void showSubPage(View page) {
		// Removes the current sub page first, so at most one is shown.
		rootLayout.removeView(subPage);
		subPage = page;
		// The white background hides the hub underneath.
		page.setBackgroundColor(Color.WHITE);
		rootLayout.addView(page, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 子页：带返回键的标题栏加内容
	 */
	private LinearLayout newPage(View content) {
		LinearLayout page = new LinearLayout(activity);
		page.setOrientation(LinearLayout.VERTICAL);
		TitleViewBar title = new TitleViewBar(activity);
		title.setTabActivity(this);
		title.setChargeVisible(false);
		page.addView(title);
		page.addView(content);
		return page;
	}

	/**
	 * For charges: on completion it closes the sub page and refreshes price and balance.
	 */
	private ActivityCallback chargeDone() {
		return new ActivityCallback() {
			@Override
			public void onComplete() {
				closeSubPage();
				refresh();
			}
		};
	}

	private void showChargePage() {
		// The page is built only after loadChargeList calls onLoaded; a missing response or list
		// shows nothing.
		payController.loadChargeList(new ActivityCallback() {
			@Override
			public void onLoaded() {
				GetChargeListMsgResponse charge = MyApplication.getInstance().mGetChargeListMsgResponse;
				if (charge == null || charge.PaytypeList == null) {
					return;
				}
				LinearLayout content = new LinearLayout(activity);
				content.setOrientation(LinearLayout.VERTICAL);
				final EditText amountEdit = new EditText(activity);
				amountEdit.setHint("充值金额（元）");
				amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
				content.addView(amountEdit);
				for (final PaytypeSchema type : charge.PaytypeList) {
					Button button = new Button(activity);
					button.setText(type.getPayAccountDesc());
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String yuan = amountEdit.getText().toString();
							// PayAccount 2 and 8 open the card form without reading the amount;
							// every other type needs a positive amount. The amount is in yuan
							// times 100, so "50" is sent as 5000. Type 12 goes to payByHanxin, and
							// the rest go to PayHandler.pay with chargeDone.
							if (type.PayAccount == 2 || type.PayAccount == 8) {
								showCardForm(true, type);
							} else if (TextUtils.isEmpty(yuan) || Integer.parseInt(yuan) <= 0) {
								Toast.makeText(activity, "请输入充值金额", Toast.LENGTH_SHORT).show();
							} else if (type.PayAccount == 12) {
								PayHandler.payByHanxin(true, activity, type, MyApplication.getInstance().mPricingMessageResponse, 12, Integer.parseInt(yuan) * 100);
							} else {
								PayHandler.pay(true, CardTabView.this, type, MyApplication.getInstance().mPricingMessageResponse, type.PayAccount,
										Integer.parseInt(yuan) * 100, chargeDone());
							}
						}
					});
					content.addView(button);
				}
				showSubPage(newPage(content));
			}
		});
	}

	/**
	 * 卡支付表单：卡号、密码和配置中的面值（支付时不小于应付金额）
	 */
	private void showCardForm(final boolean isCharge, final PaytypeSchema type) {
		// fee is 0 for a charge and mFinalPrice for a pay, and it is passed to every config lookup
		// below.
		int fee = isCharge ? 0 : MyApplication.getInstance().mFinalPrice;
		PayConfigHelper config = PayConfigHelper.getInstance(activity);
		final List<String> cardTypes = new ArrayList<String>();
		final List<String> denos = new ArrayList<String>();
		List<String> labels = new ArrayList<String>();
		// cardTypes, denos and labels stay aligned by index, so one spinner position picks all
		// three. Each map key indexes CARD_KEYS, so keys have to be 0 to 2.
		if (type.PayAccount == 2) {
			Map<Integer, String> typeMap = config.getCardTypeMap(fee);
			if (typeMap != null) {
				for (Map.Entry<Integer, String> entry : typeMap.entrySet()) {
					for (String deno : config.getCardPriceList(CARD_KEYS[entry.getKey()], fee)) {
						cardTypes.add("" + entry.getKey());
						denos.add(deno);
						// Integer division: with value "X" and deno "5050", the label is "X50元".
						labels.add(entry.getValue() + Integer.parseInt(deno) / 100 + "元");
					}
				}
			}
		} else if (config.getDenominationValues(fee) != null) {
			denos.addAll(config.getDenominationValues(fee));
			labels.addAll(config.getDenominationLabels(fee));
			for (int i = 0; i < denos.size(); i++) {
				cardTypes.add("");
			}
		}
		// With no denominations, only a toast is shown and no form opens.
		if (denos.isEmpty()) {
			Toast.makeText(activity, "暂无可用的卡面值", Toast.LENGTH_SHORT).show();
			return;
		}
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		final EditText cardEdit = new EditText(activity);
		cardEdit.setHint("卡号");
		final EditText pswEdit = new EditText(activity);
		pswEdit.setHint("密码");
		pswEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		final Spinner denoSpinner = new Spinner(activity);
		denoSpinner.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, labels));
		Button payButton = new Button(activity);
		payButton.setText("确认支付");
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String cardId = cardEdit.getText().toString().trim();
				String cardPsw = pswEdit.getText().toString().trim();
				if (TextUtils.isEmpty(cardId) || TextUtils.isEmpty(cardPsw)) {
					Toast.makeText(activity, "请输入卡号和密码", Toast.LENGTH_SHORT).show();
					return;
				}
				// This position indexes the three parallel lists built above.
				int i = denoSpinner.getSelectedItemPosition();
				PayHandler.payWithCard(isCharge, activity, type, MyApplication.getInstance().mPricingMessageResponse, type.PayAccount,
						cardId, cardPsw, cardTypes.get(i), Integer.parseInt(denos.get(i)), isCharge ? chargeDone() : new ActivityCallback() {
							@Override
							public void onComplete() {
								payController.onPaySuccess();
							}
						});
			}
		});
		content.addView(cardEdit);
		content.addView(pswEdit);
		content.addView(denoSpinner);
		content.addView(payButton);
		showSubPage(newPage(content));
	}
}
