package com.pelsanex.pay.mobile.iapppaysecservice.payplugin;

public interface PayPluginListener {
    /**
     * 插件支付失败
     *
     * @param retCode     插件调用、支付返回码
     * @param errorReason 插件调用、支付结果描述
     */
    void onFail(String retCode, String errorReason);

    /**
     * 用户取消支付
     */
    void onCancel();
}
