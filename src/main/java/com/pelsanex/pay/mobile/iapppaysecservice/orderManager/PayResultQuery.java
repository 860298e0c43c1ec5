/*
 * Polls the server for the final status of one payment transaction and turns each answer into UI:
 * another poll, the completion callback, an error dialog or a toast. Each query method builds one
 * request and one response listener, stores them in fields and posts a message. The Handler then
 * sends that stored pair through sendQueryRequest. The listener reposts the message after a delay
 * while the order is still pending or the call failed at network level. A retry countdown,
 * refilled when the user chooses to retry in the timeout dialog, bounds the polling, and a public
 * static field keeps the id of the last transaction whose query was given up or ended in error.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.orderManager;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pelsanex.pay.mobile.iapppaysecservice.activity.ActivityCallback;
import com.pelsanex.pay.mobile.iapppaysecservice.event.RequestListener;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.ResHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.service.NetworkService;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.AlertDialogBuilder;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.ConfirmDialog;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.DialogClickListener;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.LogUtil;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.PrefsStore;
import com.pelsanex.pay.mobile.message.request.QueryResultMessageRequest;
import com.pelsanex.pay.mobile.message.respones.BaseResponse;
import com.pelsanex.pay.mobile.message.respones.QueryResultMessageResponse;
import com.pelsanex.plat.MyApplication;

public class PayResultQuery {
    public static int lastOrderFee = 0;
    /**
     * Set to the transaction id whenever polling ends in the timeout give-up, error-dialog or
     * non-retryable-error paths (the last only for non-charge orders); static, so shared by every
     * instance.
     */
    public static String lastPayTransId = "";
    public static boolean payQueryActive = false;

    /**
     * The only message code the Handler acts on; each delivery sends one query request.
     */
    private final static int MSG_QUERY_RESULT = 2;
    private Activity mActivity;
    /**
     * The request and listener the Handler sends; both are replaced on every query call, so a
     * delayed message still pending from an earlier call sends the newer pair.
     */
    private QueryResultMessageRequest queryRequest;
    private RequestListener queryListener;
    /**
     * Retries left before the timeout dialog, decremented before each delayed repost: with
     * maxQueryTimes 3, a pending order gets the first request plus up to 3 more, 4 in all, before
     * the dialog appears.
     */
    private int remainingQueries;
    /**
     * Value remainingQueries is refilled to when the user picks retry in the timeout dialog.
     */
    private int maxQueryTimes;
    private int queryIntervalMs;
    private PrefsStore configStore;
    /**
     * While true, sendQueryRequest sends nothing.
     */
    private boolean querySuspended;

    public PayResultQuery(Activity act) {
        querySuspended = false;
        mActivity = act;
        configStore = new PrefsStore(mActivity);

        // Used only when the stored value can't be parsed; a missing key yields the getString
        // default "5", so the interval is then 5000 ms.
        int delaySeconds = 3;
        try {
            delaySeconds = Integer.parseInt(configStore.getString("query_pertime_period", "5"));
        } catch (Exception e) {
            LogUtil.e("delayMillions" + e.toString());
        }

        queryIntervalMs = delaySeconds * 1000;

        try {
            // A missing key and an unparseable value both end at 3 retries.
            maxQueryTimes = Integer.parseInt(configStore.getString("query_max_times", "3"));
        } catch (Exception ignored) {
            maxQueryTimes = 3;
        }

        remainingQueries = maxQueryTimes;
    }

    /**
     * Takes the interval directly in milliseconds plus the retry count and reads no preferences,
     * so configStore stays null in instances built this way.
     */
    public PayResultQuery(Activity act, int delaytime, int count) {
        querySuspended = false;
        mActivity = act;
        queryIntervalMs = delaytime;
        maxQueryTimes = count;
        remainingQueries = count;
    }

    /**
     * Starts polling for payTransID; when the order is neither a charge nor synchronously
     * answered, no request is sent and callBack.onComplete runs at once, otherwise the callback
     * runs only when the server reports status 1.
     */
    public void queryPayResult(final boolean isCharge, int nPayAccount, final String payTransID, boolean isSyncResp, final ActivityCallback callBack) {
        LogUtil.trace("PayActivity", "queryPayResult()", "start query payResult");
        LogUtil.trace("PayActivity", "queryPayResult()", "all pay type is synchronous value: isSyncResp =" + isSyncResp);
        if (!isCharge && !isSyncResp) {
            callBack.onComplete();
        } else {
            queryRequest = new QueryResultMessageRequest();
            queryRequest.PayTransID = payTransID;
            String loading = ResHelper.getInstance(mActivity).getString("pay_querying_payresult");
            // Decides, per response, between polling again, finishing and reporting; kept in
            // queryListener so every Handler delivery reuses it.
            queryListener = new RequestListener(mActivity, loading) {
                @Override
                public void onResponse(BaseResponse response) {

                    LogUtil.e("pay response = " + response.toString());
                    LogUtil.e("pay response.getRetCode() = " + response.getRetCode());
                    // Ret code 0 means the query call itself succeeded; OrderStatus then holds the
                    // order's state.
                    if (response.getRetCode() == 0) {
                        QueryResultMessageResponse payRes = (QueryResultMessageResponse) response;
                        final int result = payRes.OrderStatus;
                        LogUtil.trace("PayActivity", "queryPayResult()", "query pay result: " + result + "(0:success  1:fail 99:Continue)");
                        // Status 0 is polled again after queryIntervalMs while retries remain; the
                        // return skips the timeout dialog below.
                        if (result == 0) {
                            if (remainingQueries > 0) {
                                --remainingQueries;
                                mHandler.sendEmptyMessageDelayed(MSG_QUERY_RESULT, queryIntervalMs);
                                return;
                            }

                            // Retries used up: button 1 gives up and records lastPayTransId,
                            // button 2 starts a fresh round.
                            final ConfirmDialog dialog = new ConfirmDialog(mActivity);
                            dialog.show();
                            dialog.setText(ResHelper.getInstance(mActivity).getString("pay_query_payresult_time_out"));
                            dialog.setBtn1OnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dismissLoading();
                                    lastPayTransId = payTransID;
                                    dialog.dismiss();
                                }
                            });
                            dialog.setBtn2OnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Refilling the counter first gives the new round the full
                                    // maxQueryTimes retries; its first request goes out without
                                    // delay.
                                    remainingQueries = maxQueryTimes;
                                    mHandler.sendEmptyMessage(MSG_QUERY_RESULT);
                                    dialog.dismiss();
                                }
                            });
                        } else if (result == 1) {
                            // Status 1 ends polling and calls back; for a charge, the returned
                            // Amount first replaces the application-wide mBalance.
                            if (!isCharge) {
                                dismissLoading();
                                callBack.onComplete();
                            } else {
                                dismissLoading();
                                MyApplication.getInstance().mBalance = payRes.Amount;
                                LogUtil.e("query payresult payRes.Amount:" + payRes.Amount);
                                callBack.onComplete();
                            }
                        } else {
                            // Any other status shows the server message in a non-cancelable alert;
                            // only status 2 adds the failure toast once the user confirms.
                            dismissLoading();
                            String errorMsg = payRes.getErrorMsg();
                            new AlertDialogBuilder(mActivity)
                                    .setMessage(errorMsg)
                                    .setCancelable(false)
                                    .setConfirmListener(new DialogClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (result == 2) {
                                                showPayFailedToast();
                                            }
                                            lastPayTransId = payTransID;
                                        }
                                    }).show();
                        }
                    } else if (response.getRetCode() != -2
                            && response.getRetCode() != -1 && response.getRetCode() != -99) {
                        // Ret codes other than -2, -1 and -99 end polling with a toast (a fallback
                        // text when ErrorMsg is empty); no retry is scheduled and callBack is not
                        // called.
                        if (TextUtils.isEmpty(response.ErrorMsg)) {
                            response.ErrorMsg = ResHelper.getInstance(mActivity).getString("pay_network_unconnent");
                        }
                        dismissLoading();
                        Toast.makeText(mActivity, response.getErrorMsg(), Toast.LENGTH_SHORT).show();
                        if (!isCharge) {
                            lastPayTransId = payTransID;
                        }
                    } else {
                        // Ret codes -2, -1 and -99 are retried like a pending order and draw on
                        // the same counter.
                        if (remainingQueries > 0) {
                            --remainingQueries;
                            mHandler.sendEmptyMessageDelayed(MSG_QUERY_RESULT, queryIntervalMs);
                        } else {
                            final ConfirmDialog dialog = new ConfirmDialog(mActivity);
                            dialog.show();
                            dialog.setText(ResHelper.getInstance(mActivity).getString("pay_query_payresult_time_out"));
                            dialog.setBtn1OnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dismissLoading();
                                    lastPayTransId = payTransID;
                                    dialog.dismiss();
                                }
                            });
                            dialog.setBtn2OnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    remainingQueries = maxQueryTimes;
                                    mHandler.sendEmptyMessage(MSG_QUERY_RESULT);
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                }

            };
            // The first query is posted, not sent inline, so it runs on the Handler's thread after
            // this method returns.
            mHandler.sendEmptyMessage(MSG_QUERY_RESULT);
        }
    }


    /**
     * Same flow as queryPayResult, except that a pending order (status 0) that uses up its retries
     * only dismisses loading: no timeout dialog, no callback, and lastPayTransId stays unchanged.
     */
    public void queryPayResultQuietly(final boolean isCharge, int nPayAccount, final String payTransID, boolean isSyncResp, final ActivityCallback callBack) {
        LogUtil.trace("PayActivity", "queryPayResult()", "start query payResult");
        LogUtil.trace("PayActivity", "queryPayResult()", "all pay type is synchronous value: isSyncResp =" + isSyncResp);
        if (!isCharge && !isSyncResp) {
            callBack.onComplete();
        } else {
            queryRequest = new QueryResultMessageRequest();
            queryRequest.PayTransID = payTransID;
            String loading = ResHelper.getInstance(mActivity).getString("pay_querying_payresult");
            queryListener = new RequestListener(mActivity, loading) {
                @Override
                public void onResponse(BaseResponse response) {

                    LogUtil.e("pay response = " + response.toString());
                    LogUtil.e("pay response.getRetCode() = " + response.getRetCode());
                    if (response.getRetCode() == 0) {
                        QueryResultMessageResponse payRes = (QueryResultMessageResponse) response;
                        final int result = payRes.OrderStatus;
                        LogUtil.trace("PayActivity", "queryPayResult()", "query pay result: " + result + "(0:success  1:fail 99:Continue)");
                        if (result == 0) {
                            if (remainingQueries > 0) {
                                --remainingQueries;
                                mHandler.sendEmptyMessageDelayed(MSG_QUERY_RESULT, queryIntervalMs);
                                return;
                            }
                            // Silent end of polling for an order still at status 0.
                            dismissLoading();
                        } else if (result == 1) {
                            if (!isCharge) {
                                dismissLoading();
                                callBack.onComplete();
                            } else {
                                dismissLoading();
                                MyApplication.getInstance().mBalance = payRes.Amount;
                                LogUtil.e("query payresult payRes.Amount:" + payRes.Amount);
                                callBack.onComplete();
                            }
                        } else {
                            dismissLoading();
                            String errorMsg = payRes.getErrorMsg();
                            new AlertDialogBuilder(mActivity)
                                    .setMessage(errorMsg)
                                    .setCancelable(false)
                                    .setConfirmListener(new DialogClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (result == 2) {
                                                showPayFailedToast();
                                            }
                                            lastPayTransId = payTransID;
                                        }
                                    }).show();
                        }
                    } else if (response.getRetCode() != -2
                            && response.getRetCode() != -1 && response.getRetCode() != -99) {
                        if (TextUtils.isEmpty(response.ErrorMsg)) {
                            response.ErrorMsg = ResHelper.getInstance(mActivity).getString("pay_network_unconnent");
                        }
                        dismissLoading();
                        Toast.makeText(mActivity, response.getErrorMsg(), Toast.LENGTH_SHORT).show();
                        if (!isCharge) {
                            lastPayTransId = payTransID;
                        }
                    } else {
                        // Unlike the status-0 path, running out of retries after ret codes -2, -1
                        // or -99 still shows the timeout dialog here.
                        if (remainingQueries > 0) {
                            --remainingQueries;
                            mHandler.sendEmptyMessageDelayed(MSG_QUERY_RESULT, queryIntervalMs);
                        } else {
                            final ConfirmDialog dialog = new ConfirmDialog(mActivity);
                            dialog.show();
                            dialog.setText(ResHelper.getInstance(mActivity).getString("pay_query_payresult_time_out"));
                            dialog.setBtn1OnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dismissLoading();
                                    lastPayTransId = payTransID;
                                    dialog.dismiss();
                                }
                            });
                            dialog.setBtn2OnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    remainingQueries = maxQueryTimes;
                                    mHandler.sendEmptyMessage(MSG_QUERY_RESULT);
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                }

            };
            mHandler.sendEmptyMessage(MSG_QUERY_RESULT);
        }
    }

    /**
     * 发送查询支付结果请求信息
     */
    private void sendQueryRequest(QueryResultMessageRequest request, RequestListener listener) {
        // Retries are only scheduled from responses, so skipping the send here also ends the
        // polling chain.
        if (!querySuspended && !mActivity.isFinishing()) { // 页面已关闭时不再查询
            NetworkService.getInstance().sendRequest(mActivity, request, listener);
        }
    }

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs PayResultQuery; that thread needs a Looper, and every query is sent from it.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_QUERY_RESULT: {
                    sendQueryRequest(queryRequest, queryListener);
                    break;
                }
            }
        }

    };

    /**
     * 显示支付失败信息（没有支付成功）
     */
    private void showPayFailedToast() {
        Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
    }

}
