/*
 * Guards front-site /webu/ requests. A logged-in user whose isWuser flag is true passes, and a
 * fixed set of paths passes without a login. Every other request gets a JSON failure with code
 * 302, and the handler is not invoked. The interceptor relies on TokenService to resolve the
 * current login and on the path patterns that WebConfiguration registers it for.
 */
package com.beldera.component.interceptor;

import com.beldera.component.TokenService;
import com.beldera.entity.LoginUser;
import com.beldera.utils.component.ApiResult;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.PrintWriter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.util.UrlPathHelper;

@Component
public class WebSiteInterceptor implements HandlerInterceptor {

    @Autowired
    protected TokenService tokenService;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        LoginUser user = tokenService.getLoginInfo();
        // This check runs first so that a flagged user skips the path rules; a login without the
        // flag falls through to them exactly like an anonymous caller.
        if (user != null && user.getIsWuser()) return true;

        // 以下前台接口无需登录即可访问
        String uri = UrlPathHelper.defaultInstance.getLookupPathForRequest(request);
        // For example, /webu/minsu/list-web passes only because of its -web suffix.
        if (uri.startsWith("/webu/") && uri.endsWith("-web")) {
            return true;
        }
        // For example, /webu/mtype/select passes.
        if (uri.startsWith("/webu/") && uri.endsWith("/select")) {
            return true;
        }
        // Because this is a prefix test, any path whose text begins with /webu/minsu/detail
        // passes, not just that exact path.
        if (uri.startsWith("/webu/minsu/detail")) {
            return true;
        }
        if (uri.startsWith("/webu/notice/list") || uri.startsWith("/webu/notice/detail")) {
            return true;
        }

        unauthorized(response);
        return false;
    }

	/**
	 * A single ObjectMapper is shared by every rejection response.
	 */
	ObjectMapper objectMapper = new ObjectMapper();

	private void unauthorized(HttpServletResponse response) throws IOException {
        response.setContentType("application/json; charset=utf-8");
        PrintWriter out = response.getWriter();
        ApiResult<String> apiResult = ApiResult.fail("请先登录");
		// The 302 goes into the JSON body's code field; the HTTP status of the response is left
		// unchanged.
		apiResult.setCode(302);
		out.print(objectMapper.writeValueAsString(apiResult));
        out.close();
        out.flush();
    }

}
