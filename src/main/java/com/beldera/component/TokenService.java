/*
 * Issues random login tokens and stores the logged-in user in CacheUtil under that token for one
 * day. Later calls read the token from the current request's token header, then read, refresh or
 * drop that cache entry.
 */
package com.beldera.component;

import com.beldera.component.utils.CacheUtil;
import com.beldera.entity.LoginUser;

import jakarta.servlet.http.HttpServletRequest;

import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 登录 token：客户端在请求头 token 中带上登录返回的值，登录用户按 token 存在 CacheUtil 中
 */
@Component
public class TokenService {

    public static final String HEADER = "token";
    /**
     * 60 * 60 * 24 = 86400 seconds; each createToken or updateLoginUser call restarts this period
     * for the token.
     */
    private static final long EXPIRE_SECONDS = 60 * 60 * 24;

    @Autowired
    private CacheUtil cacheUtil;

    public String createToken(LoginUser user) {
        // A random UUID with its dashes removed, 32 hex characters, becomes the cache key.
        String token = UUID.randomUUID().toString().replace("-", "");
        cacheUtil.set(token, user, EXPIRE_SECONDS);
        return token;
    }

    /**
     * 当前请求的登录用户，未带 token 或 token 无效时为 null
     */
    public LoginUser getLoginInfo() {
        String token = currentToken();
        // This is also null once the entry has expired, because CacheUtil.get hides expired items.
        return token == null ? null : (LoginUser) cacheUtil.get(token);
    }

    public void updateLoginUser(LoginUser user) {
        String token = currentToken();
        // Without a token header nothing is stored, so a refresh never opens a new session.
        if (token != null && user != null) {
            cacheUtil.set(token, user, EXPIRE_SECONDS);
        }
    }

    public void removeLoginInfo() {
        // Without a token header currentToken is null, and CacheUtil.remove does nothing for a
        // null key.
        cacheUtil.remove(currentToken());
    }

    private String currentToken() {
        // Outside a servlet request, such as on another thread, there are no request attributes
        // and therefore no token.
        if (!(RequestContextHolder.getRequestAttributes() instanceof ServletRequestAttributes attributes)) {
            return null;
        }
        HttpServletRequest request = attributes.getRequest();
        String token = request.getHeader(HEADER);
        return StringUtils.hasText(token) ? token : null;
    }
}
