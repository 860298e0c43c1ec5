/*
 * Checked exception whose message is the server's error string.
 */
package com.baidu.oauth.api;

/**
 * 服务器返回 error 时抛出
 */
public class BaiduException extends Exception {

    public BaiduException(String error) {
        super(error);
    }
}
