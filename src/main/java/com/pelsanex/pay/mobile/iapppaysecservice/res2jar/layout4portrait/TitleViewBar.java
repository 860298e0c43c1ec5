/*
 * Title bar with a charge icon and a back button, inflated from a fixed layout. Its clicks do
 * nothing until setTabActivity supplies the CardTabView. The charge icon sends message 2 to the
 * tab handler. The back button lets the tab handle the press first, and otherwise shows an exit
 * confirmation that cancels the payment.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.android.pay.res.Res;
import com.pelsanex.mpay.ifmgr.SDKApi;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.tab.CardTabView;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.ConfirmDialog;
import com.pelsanex.statistics.StatisticsAgent;

/**
 * Title Bar
 */
public class TitleViewBar extends LinearLayout implements View.OnClickListener {
   private CardTabView mTabActivity;
   
   private ImageView mChargeIcon;
   private LinearLayout mBackView;
   
   public TitleViewBar(Context context) {
     super(context);
     init();
   }
   
   public TitleViewBar(Context context, AttributeSet attrs) {
     super(context, attrs);
     init();
   }
   
   private void init() {
     LayoutInflater.from(this.getContext()).inflate(Res.layout(getContext(), "aipay_title_bar"), this);
     
     mChargeIcon = (ImageView) findViewById(Res.id(getContext(), "img_v_charge"));
     mBackView = (LinearLayout) findViewById(Res.id(getContext(), "title_back"));
     
     mChargeIcon.setOnClickListener(this);
     mBackView.setOnClickListener(this);
   }
   
   public void hideBackButton() {
     this.mBackView.setVisibility(View.GONE);
   }
   
   public void setTabActivity(CardTabView tab) {
     this.mTabActivity = tab;
   }

  @Override
  public void onClick(View v) {
    // Both clicks are ignored while no tab is set.
    if (mTabActivity != null) {
      if (v.getId() == Res.id(getContext(), "img_v_charge")) {
        mTabActivity.handler.sendEmptyMessage(2);
      } else if (v.getId() == Res.id(getContext(), "title_back")) {
        // If handleBack returns false, the tab did not consume the back press, so the user is
        // asked whether to leave.
        if (!mTabActivity.handleBack()) {
          showExitConfirm();
        }
      }
    }
  }
  
  public void setChargeVisible(boolean v) {
    if (v) {
      mChargeIcon.setVisibility(View.VISIBLE);
    } else {
      mChargeIcon.setVisibility(View.GONE);
    }
  }
  
  /**
   * Does nothing without a tab. Only the second button is given an action here: it logs event 1104
   * and finishes the payment flow with PAY_CANCEL.
   */
  public void showExitConfirm() {
    if (this.mTabActivity != null) {
      final Activity mActivity = this.mTabActivity.activity;
      
      ConfirmDialog dialog = new ConfirmDialog(mActivity);
      dialog.setBt2Bg(Res.drawable(mActivity, "aipay_bt_wt_selector"));
      dialog.setBt2TextColor(Res.getColor(mActivity, "aipay_text_555555"));
      dialog.setText(Res.getString(mActivity, "aipay_exit"));
      dialog.setBtn2OnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
          StatisticsAgent.getInstance(mActivity).onEvent(1104, "98#0");
          mTabActivity.payController.finishWithCode(SDKApi.PAY_CANCEL);
        }
      });
      dialog.show();
    }
  }
  
}
