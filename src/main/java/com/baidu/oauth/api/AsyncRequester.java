/*
 * Runs a Baidu client request on a new background thread and reports the result through a
 * listener: the response string on success, or the BaiduException or IOException the client
 * throws. The listener is called on that worker thread, not on the caller's thread.
 */
package com.baidu.oauth.api;

import android.os.Bundle;

import java.io.IOException;

/**
 * 真正的请求代理类
 * 
 * 
 */
public class AsyncRequester {

    private Baidu baiduClient;

    public AsyncRequester(Baidu baidu) {
        baiduClient = baidu;
    }
    
    /**
     * 异步发送请求
     * @param url
     * @param parameters
     * @param httpMethod
     * @param listener
     */
    public void request(final String url, final Bundle parameters, final String httpMethod, final RequestListener listener) {
        // Each call starts its own thread with no pooling or cancellation, and an exception of any
        // other type escapes without calling the listener.
        new Thread(new Runnable() {
            public void run() {
                try {
                    String resp = baiduClient.request(url, parameters, httpMethod);
                    listener.onSuccess(resp);
                } catch (BaiduException e) {
                    listener.onBaiduError(e);
                } catch (IOException e) {
                    listener.onIoError(e);
                }
            }
        }).start();
    }

    public interface RequestListener {
        
        public void onSuccess(String response);
        
        public void onIoError(IOException eio);
        
        public void onBaiduError(BaiduException ee);
        
    }
    
}
