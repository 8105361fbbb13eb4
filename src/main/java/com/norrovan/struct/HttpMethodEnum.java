/*
 * Lists the HTTP request methods that callers pass to HttpCommon.doHttp.
 */
package com.norrovan.struct;

/**
 * Http请求类型枚举
 *
 */
public enum HttpMethodEnum {

    GET,
    POST,
    HEAD,
    OPTIONS,
    PUT,
    DELETE,
    TRACE

}
