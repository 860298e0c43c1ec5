/*
 * Lays out payment methods as a grid of equal-width cells inside a vertical LinearLayout. init
 * fixes the column count (3, or 5 in landscape) and builds a PayAccount-to-icon map.
 * setPayTypeList rebuilds rows of cells separated by dividers, and setOnItemClickListener then
 * binds one listener to every cell. While the grid is built, the cells for accounts 7 and 23 hand
 * their balance labels to the two balance setters, so those setters show text only once such a
 * cell exists.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.AppConfig;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.DisplayUtil;
import com.pelsanex.pay.mobile.message.paramlist.PaytypeSchema;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayTypeView extends LinearLayout {

	/**
	 * position is the cell's index in the grid, which matches the list index. payType is null for
	 * the empty filler cells.
	 */
	public static interface OnPayTypeClickListener {
		public void onItemClick(View v, int position, PaytypeSchema payType);
	}

	/**
	 * Number of cells per row, set by init from AppConfig.isLandscape.
	 */
	private int column = DEFAULT_COLUMN;
	private static final int LANDSCAPE_COLUMN = 5;
	private static final int DEFAULT_COLUMN = 3;

	private static final int MIN_ROW_ITEMS = 8;
	private static final int MAX_ROW_ITEMS = 9;
	/**
	 * Every cell of the current grid in order, fillers included. setOnItemClickListener walks this
	 * list.
	 */
	private List<View> itemViews;
	/**
	 * Maps a PayAccount to its icon drawable id. If a pay type's account is missing here,
	 * createPayTypeItem fails when unboxing the null lookup result.
	 */
	private Map<Integer, Integer> iconResByAccount;

	/**
	 * Balance labels taken from the account 7 and account 23 cells. Each stays null until such a
	 * cell is built.
	 */
	private TextView mVBalanceView;
	private TextView mBfbBalanceView;

	public PayTypeView(Context context) {
		super(context);
		init();
	}

	public PayTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void init() {
		this.itemViews = new ArrayList<View>();

		this.iconResByAccount = new HashMap<Integer, Integer>();
		this.iconResByAccount.put(1,
				Res.drawable(getContext(), "aipay_zfb_nor"));
		this.iconResByAccount.put(2,
				Res.drawable(getContext(), "aipay_phone_nor"));
		this.iconResByAccount
				.put(7, Res.drawable(getContext(), "aipay_v_nor"));
		this.iconResByAccount.put(8,
				Res.drawable(getContext(), "aipay_game_nor"));
		this.iconResByAccount
				.put(12, Res.drawable(getContext(), "aipay_yl_nor"));
		this.iconResByAccount.put(17,
				Res.drawable(getContext(), "aipay_debit_nor"));
		this.iconResByAccount.put(18,
				Res.drawable(getContext(), "aipay_credit_nor"));
		this.iconResByAccount.put(19,
				Res.drawable(getContext(), "aipay_sms_nor"));
		this.iconResByAccount.put(23,
				Res.drawable(getContext(), "aipay_bfb_nor"));
		this.iconResByAccount.put(0,
				Res.drawable(getContext(), "aipay_more_type_nor"));

		this.setOrientation(LinearLayout.VERTICAL);

		if (AppConfig.isLandscape) {
			column = LANDSCAPE_COLUMN;
		} else {
			column = DEFAULT_COLUMN;
		}
	}

	/**
	 * vBalance is inserted as-is into the format string. Nothing happens if no account 7 cell
	 * exists.
	 */
	public void setVBalanceTip(String vBalance) {
		String vTip = String.format(Res.getString(getContext(),
				"aipay_v_balance_tip"), vBalance);

		if (mVBalanceView != null) {
			mVBalanceView.setText(vTip);
		}
	}
	
	/**
	 * balance is in hundredths, so 1250 becomes 12.5f before formatting. Nothing is shown if no
	 * account 23 cell exists.
	 */
	public void setBfbBalance(int balance){
		float fBalance = new BigDecimal(balance).divide(new BigDecimal(100)).floatValue();
		String vTip = String.format(Res.getString(getContext(),
				"aipay_balance_yuan"), fBalance);

		if (mBfbBalanceView != null) {
			mBfbBalanceView.setText(vTip);
		}
	}

	/**
	 * A null or empty list keeps the current grid. Otherwise the old cells and their listeners are
	 * dropped, so setOnItemClickListener must be called again afterwards.
	 */
	public void setPayTypeList(List<PaytypeSchema> payTypeList) {
		if (payTypeList == null || payTypeList.size() == 0)
			return;

		removeAllViews();
		this.itemViews.clear();
		this.addView(createDivider());
		int size = payTypeList.size();
		// The row count is the ceiling of size over column. For 7 types in 3 columns that gives 3
		// rows and 9 cells, and the last two cells are empty fillers.
		int row;
		if (size % column == 0) {
			row = size / column;
		} else {
			row = size / column + 1;
		}

		for (int m = 0; m < row; ++m) {
			LinearLayout llRow = createRow();
			this.addView(llRow);
			this.addView(createDivider());

			for (int i = 0; i < column; ++i) {
				int index = column * m + i;

				PaytypeSchema paytype = null;
				if (index < payTypeList.size()) {
					paytype = payTypeList.get(index);
				}
				View item = null;
				// The first cell of each row gets no left margin and hides its left dash line. The
				// other cells get a 1 px left margin, which shows as a gap.
				if (index % column != 0) {
					item = this.createPayTypeItem(paytype, 1, 0, 0, 0, false);
				} else {
					item = this.createPayTypeItem(paytype, 0, 0, 0, 0, true);
				}

				llRow.addView(item);
				this.itemViews.add(item);
			}
		}
	}

	/**
	 * Only the cells that exist now are bound. The tag read here is the PaytypeSchema set in
	 * createPayTypeItem, or null for fillers. With a null listener, taps have no effect.
	 */
	public void setOnItemClickListener(final OnPayTypeClickListener listener) {
		for (int i = 0; i < this.itemViews.size(); ++i) {
			final View view = itemViews.get(i);
			final PaytypeSchema payType = (PaytypeSchema) view.getTag();
			final int index = i;
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(view, index, payType);
					}
				}
			});
		}
	}

	private LinearLayout createRow() {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams param = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The 1 px top margin separates a row from the divider above it.
		param.setMargins(0, 1, 0, 0);
		row.setLayoutParams(param);

		return row;
	}

	/**
	 * When hideLeftDashLine is true, the v_v_line view is hidden. Height is 90 dp in landscape and
	 * 110 dp in portrait, and weight 1 lets the cells share the row equally.
	 */
	private View createPayTypeItem(PaytypeSchema payType, int l, int t, int r,
			int b, boolean hideLeftDashLine) {
		int h;
		View view;

		if (AppConfig.isLandscape) {
			h = DisplayUtil.dpToPx(90, getContext());
			view = LayoutInflater.from(this.getContext()).inflate(
					Res.layout(getContext(), "aipay_pay_type_item_h"), null);
		} else {
			h = DisplayUtil.dpToPx(110, getContext());
			view = LayoutInflater.from(this.getContext()).inflate(
					Res.layout(getContext(), "aipay_pay_type_item_v"), null);
		}

		// l, t, r and b are margins in pixels. The height is fixed and the width is shared through
		// the weight.
		LinearLayout.LayoutParams param = new LayoutParams(
				LayoutParams.MATCH_PARENT, h);
		param.setMargins(l, t, r, b);
		param.weight = 1;
		view.setLayoutParams(param);

		if (hideLeftDashLine) {
			View vLeftDash = view.findViewById(Res.id(getContext(),
					"v_v_line"));
			vLeftDash.setVisibility(View.GONE);
		}

		TextView tvPayName = (TextView) view.findViewById(Res.id(getContext(),
				"tv_pay_type_name"));
		ImageView imgPayIcon = (ImageView) view.findViewById(Res.id(
				getContext(), "img_pay_icon"));
		Button btnDiscount = (Button) view.findViewById(Res.id(getContext(),
				"btn_discount"));
		TextView tvBalance = (TextView) view.findViewById(Res.id(getContext(),
				"tv_balance"));

		imgPayIcon.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return false;
      }
    });

		if (payType != null) {

			// If the list repeats an account, the last cell built for account 7 or 23 supplies the
			// label.
			if (payType.getPayAccount() == 7) {
				this.mVBalanceView = tvBalance;
			}

			if (payType.getPayAccount() == 23) {
				this.mBfbBalanceView = tvBalance;
			}

			// The badge shows only for discounts strictly between 0 and 100, at a tenth of their
			// value: 85 shows as 8.5, and 80 as 8.0 after setScale(1).
			if (payType.getDiscount() > 0 && payType.getDiscount() < 100) {
				BigDecimal bigDis = new BigDecimal(payType.getDiscount());
				bigDis = bigDis.divide(new BigDecimal(10)).setScale(1);
				btnDiscount.setText(String.format(Res.getString(getContext(),
						"aipay_pay_discount"), bigDis.floatValue()));
			} else {
				btnDiscount.setVisibility(View.GONE);
			}

			tvPayName.setText(payType.getPayAccountDesc());
			imgPayIcon.setBackgroundResource(this.iconResByAccount.get(payType
					.getPayAccount()));

			view.setTag(payType);
		} else {
			// A filler cell has all its children hidden and its background removed, so it leaves
			// only blank space, and its tag stays null.
			tvPayName.setVisibility(View.GONE);
			imgPayIcon.setVisibility(View.GONE);
			btnDiscount.setVisibility(View.GONE);
			tvBalance.setVisibility(View.GONE);
			view.setBackgroundDrawable(null);
		}

		return view;
	}

	private View createDivider() {
		View divider = new View(getContext());
		LinearLayout.LayoutParams param = new LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(2, getContext()));
		divider.setLayoutParams(param);
		divider.setBackgroundResource(Res.drawable(getContext(), "aipay_h_line"));
		return divider;
	}
}
