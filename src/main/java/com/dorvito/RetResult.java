/*
 * Carries the outcome of one call: an error type, code, text and payload set together, plus string
 * values stored by key. A null error type means no error was recorded.
 */
package com.dorvito;

import java.util.HashMap;
import java.util.Map;

/**
 * * @Description: 接口调用返回结果, 错误信息与按key保存的数据
 */
public class RetResult {

    public enum ERR_TYPE {
        COMM_ERR,
        BLUETOOTH_ERROR
    }

    //错误类型, 无错误时为null
    private ERR_TYPE mErrType = null;
    private int mErrCode = 0;
    private String mErrInfo = null;
    private Object mErrData = null;
    //返回数据
    private Map<String, String> mData = new HashMap<>();

    public void setErrorInfo(ERR_TYPE errType, int errCode, String errInfo, Object errData) {
        mErrType = errType;
        mErrCode = errCode;
        mErrInfo = errInfo;
        mErrData = errData;
    }

    /**
     * A second value under the same key replaces the first.
     */
    public void setData(String key, String value) {
        mData.put(key, value);
    }

    public ERR_TYPE getErrType() {
        return mErrType;
    }

    public int getErrCode() {
        return mErrCode;
    }

    public String getErrInfo() {
        return mErrInfo;
    }

    public Object getErrData() {
        return mErrData;
    }

    /**
     * Gives null for a key that was never set.
     */
    public String getData(String key) {
        return mData.get(key);
    }
}
