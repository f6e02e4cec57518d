/*
 * Carries a code, a message and optional data for each reply; the static factories fill all three
 * fields through one private builder.
 */
package com.beldera.utils.component;

import lombok.Data;

/**
 * 统一接口返回：code 200 成功，500 失败（拦截器另设 302 表示未登录）
 */
@Data
public class ApiResult<T> {

    public static final int SUCCESS = 200;
    public static final int FAIL = 500;

    private int code;
    private String msg;
    private T data;

    public static <T> ApiResult<T> success() {
        return result(SUCCESS, "操作成功", null);
    }

    public static <T> ApiResult<T> successData(T data) {
        return result(SUCCESS, "操作成功", data);
    }

    public static <T> ApiResult<T> successMsg(String msg) {
        return result(SUCCESS, msg, null);
    }

    public static <T> ApiResult<T> fail(String msg) {
        return result(FAIL, msg, null);
    }

    /**
     * The four public factories differ only in the code, message and data they pass here.
     */
    private static <T> ApiResult<T> result(int code, String msg, T data) {
        ApiResult<T> apiResult = new ApiResult<>();
        apiResult.setCode(code);
        apiResult.setMsg(msg);
        apiResult.setData(data);
        return apiResult;
    }
}
