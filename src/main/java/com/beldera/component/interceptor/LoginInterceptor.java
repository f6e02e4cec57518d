/*
 * Stops handler calls when the request carries no valid login token and writes a JSON failure body
 * instead of reaching the controller.
 */
package com.beldera.component.interceptor;

import com.beldera.component.TokenService;
import com.beldera.utils.component.ApiResult;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * 后台接口登录检查：未登录时返回 JSON code 302「请先登录」
 */
@Component
public class LoginInterceptor implements HandlerInterceptor {

    @Autowired
    private TokenService tokenService;

    /**
     * This is a plain ObjectMapper, not the Spring-configured one, so the time zone customizer
     * does not apply to this body.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        if (tokenService.getLoginInfo() != null) {
            return true;
        }
        ApiResult<String> apiResult = ApiResult.fail("请先登录");
        // Only the JSON code field becomes 302; the HTTP status of the response is not set here.
        apiResult.setCode(302);
        response.setContentType("application/json; charset=utf-8");
        response.getWriter().print(objectMapper.writeValueAsString(apiResult));
        // Returning false ends the chain, so the handler never runs.
        return false;
    }
}
