/*
 * Receives the raw response text of one server request.
 */
package com.garneno.tng.imple;

/**
 * 返回结果接口
 */
public interface CallbackReslut {
    public void onCallResultStr(String result);
}
