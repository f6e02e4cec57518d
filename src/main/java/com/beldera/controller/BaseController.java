/*
 * Gives controllers a shared base: Spring injects the current request, the token service and the
 * business services, and small helpers wrap the ApiResult factories so subclasses build uniform
 * replies. The logged-in user is looked up through the token on every call rather than kept in the
 * controller.
 */
package com.beldera.controller;

import com.beldera.component.TokenService;
import com.beldera.entity.LoginUser;
import com.beldera.service.CheckinService;
import com.beldera.service.FloorService;
import com.beldera.service.MerchantService;
import com.beldera.service.MinsuService;
import com.beldera.service.MtypeService;
import com.beldera.service.NoticeService;
import com.beldera.service.RevenueService;
import com.beldera.service.RoleConfigService;
import com.beldera.service.SysMenuService;
import com.beldera.service.SysRoleMenuService;
import com.beldera.service.SysRoleService;
import com.beldera.service.SysUserService;
import com.beldera.service.TousuService;
import com.beldera.service.UserService;
import com.beldera.service.YuyueService;
import com.beldera.utils.component.ApiResult;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 控制器公共部分：当前请求、登录用户、各业务服务和统一返回
 */
public abstract class BaseController {

    /**
     * For this singleton field Spring injects a proxy that resolves to the request of the calling
     * thread.
     */
    @Autowired
    protected HttpServletRequest req;
    @Autowired
    protected TokenService tokenService;

    @Autowired
    protected SysUserService sysUserService;
    @Autowired
    protected SysRoleService sysRoleService;
    @Autowired
    protected SysMenuService sysMenuService;
    @Autowired
    protected SysRoleMenuService sysRoleMenuService;
    @Autowired
    protected RoleConfigService roleConfigService;
    @Autowired
    protected MerchantService merchantService;
    @Autowired
    protected UserService userService;
    @Autowired
    protected FloorService floorService;
    @Autowired
    protected MtypeService mtypeService;
    @Autowired
    protected MinsuService minsuService;
    @Autowired
    protected YuyueService yuyueService;
    @Autowired
    protected CheckinService checkinService;
    @Autowired
    protected RevenueService revenueService;
    @Autowired
    protected NoticeService noticeService;
    @Autowired
    protected TousuService tousuService;

    /**
     * Reads the token header of the current request each time, so the result is null for anonymous
     * calls and after logout.
     */
    protected LoginUser getCurrentUser() {
        return tokenService.getLoginInfo();
    }

    /**
     * Code 200 with the default success message and no data.
     */
    protected <T> ApiResult<T> success() {
        return ApiResult.success();
    }

    /**
     * Code 200 with the default message and the given data.
     */
    protected <T> ApiResult<T> successData(T data) {
        return ApiResult.successData(data);
    }

    /**
     * Code 200 with a custom message and null data.
     */
    protected <T> ApiResult<T> successMsg(String msg) {
        return ApiResult.successMsg(msg);
    }

    /**
     * Code 500 with the given message and null data.
     */
    protected <T> ApiResult<T> fail(String msg) {
        return ApiResult.fail(msg);
    }
}
