/*
 * Builds the order summary bar. init inflates the landscape or portrait layout chosen by
 * AppConfig.isLandscape into this view and caches its children, and callers then fill it through
 * setPrice and setProductInfo. A click on the arrow or the welcome area toggles between the
 * one-line product name and the expanded sub-info panel, and swaps the arrow icon to match.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.AppConfig;
import com.pelsanex.pay.mobile.message.respones.PricingMessageResponse;
import com.pelsanex.plat.MyApplication;

import java.math.BigDecimal;

/**
 * Order Info Bar
 */
public class OrderView extends LinearLayout implements View.OnClickListener {

  private TextView mPriceTextView;
  private TextView mProductTextView;

  private ImageView mArrowView;
  private View mSubOrderInfoView;
  private View mWelcomeView;

  private TextView mProductSubTextView;
  private TextView mAppNameTextView;
  private TextView mMerchanTextView;
  private TextView mHelpPhoneTextView;

  public OrderView(Context context) {
    super(context);
    init();
  }

  public OrderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  /**
   * Both constructors call this, and it must run before the setters because they use the cached
   * fields.
   */
  private void init() {
    if (AppConfig.isLandscape) {
      LayoutInflater.from(this.getContext())
          .inflate(Res.layout(getContext(), "aipay_order_info_h"), this);
    } else {
      LayoutInflater.from(this.getContext())
          .inflate(Res.layout(getContext(), "aipay_order_info_v"), this);
    }

    mWelcomeView = findViewById(Res.id(getContext(), "welcome_page"));
    mPriceTextView = (TextView) findViewById(Res.id(getContext(), "tv_price"));
    mProductTextView = (TextView) findViewById(Res.id(getContext(), "tv_product"));
    mArrowView = (ImageView) findViewById(Res.id(getContext(), "img_arrow"));
    mSubOrderInfoView = findViewById(Res.id(getContext(), "v_sub_info"));
    mProductSubTextView = (TextView) findViewById(Res.id(getContext(), "tv_product_sub"));
    mAppNameTextView = (TextView) findViewById(Res.id(getContext(), "tv_app_name"));
    mMerchanTextView = (TextView) findViewById(Res.id(getContext(), "tv_merchant_name"));
    mHelpPhoneTextView = (TextView) findViewById(Res.id(getContext(), "tv_help_phone"));

    mArrowView.setOnClickListener(this);
    mWelcomeView.setOnClickListener(this);
  }

  /**
   * price is an amount in hundredths, given as a decimal string. For "1990" the divide gives 19.9
   * and setScale(2) renders "19.90". If more than two decimals remain after dividing, as with
   * "1234.5", setScale(2) throws ArithmeticException. A non-numeric string throws
   * NumberFormatException.
   */
  public void setPrice(String price) {
    BigDecimal _price = new BigDecimal(price);
    _price = _price.divide(new BigDecimal(100));

    mPriceTextView.getPaint().setFakeBoldText(true);
    mPriceTextView.setText(_price.setScale(2).toString());
  }

  /**
   * A null response leaves every field unchanged. The charge point name goes to both the collapsed
   * and the expanded product lines, so either state shows it.
   */
  public void setProductInfo(PricingMessageResponse msg) {
    if (msg != null) {
      this.mProductTextView.setText(msg.getChargePointName());
      this.mProductSubTextView.setText(msg.getChargePointName());
      this.mAppNameTextView.setText(msg.getWaresName());
      this.mMerchanTextView.setText(msg.getCpName());
      this.mHelpPhoneTextView.setText(msg.getCpServiceNo());

      // When the app-wide service text is non-empty, it replaces the phone number taken from the
      // response.
      if (!TextUtils.isEmpty(MyApplication.getInstance().mServiceInfo)) {
        mHelpPhoneTextView.setText(MyApplication.getInstance().mServiceInfo);
      }
    }
  }

  @Override
  public void onClick(View v) {
    // The arrow and the welcome view share this handler. Sub-info visibility is the only state, so
    // each click flips between expanded (sub-info shown, product line hidden, collapse arrow) and
    // collapsed.
    if (this.mSubOrderInfoView.getVisibility() == View.GONE) {
      this.mSubOrderInfoView.setVisibility(View.VISIBLE);
      this.mProductTextView.setVisibility(View.GONE);
      this.mArrowView.setImageResource(Res.drawable(getContext(), "aipay_arrow_collapse_order"));
    } else {
      this.mSubOrderInfoView.setVisibility(View.GONE);
      this.mProductTextView.setVisibility(View.VISIBLE);
      this.mArrowView.setImageResource(Res.drawable(getContext(), "aipay_arrow_expand_order"));
    }
  }
}
