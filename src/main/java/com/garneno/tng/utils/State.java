/*
 * Single-constant request-method enum taken by the AsyncServices constructor.
 */
package com.garneno.tng.utils;

/**
 * 请求方式
 */
public enum State {
    POST
}
