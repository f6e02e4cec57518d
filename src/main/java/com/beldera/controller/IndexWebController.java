/*
 * Returns the logged-in account's full profile for the web client, loaded from the merchant or
 * customer table according to the role of the current login.
 */
package com.beldera.controller;

import com.beldera.entity.LoginUser;
import com.beldera.entity.Merchant;
import com.beldera.entity.User;
import com.beldera.utils.component.ApiResult;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class IndexWebController extends BaseController {
    @ResponseBody
    @RequestMapping("/webu/personal")
    public ApiResult personal() {
        LoginUser user = getCurrentUser();
        Map<String, Object> respData = new HashMap<>();
        // This check comes before any role access, so the role lookups below always have a user.
        if (user == null) {
            return fail("请先登录");
        }
        // Roles are compared case-insensitively; a role that is neither merchant nor user returns
        // an empty map.
        if (user.getRole().equalsIgnoreCase("merchant")) {
            Merchant loginUser = merchantService.getById(user.getId());
            respData.put("user", loginUser);
        }
        if (user.getRole().equalsIgnoreCase("user")) {
            User loginUser = userService.getById(user.getId());
            respData.put("user", loginUser);
        }
        return successData(respData);
    }

}
