package com.beldera.entity;

import lombok.Data;

/**
 * 当前登录用户，按 token 保存在缓存中
 */
@Data
public class LoginUser {

    /**
     * Controllers compare role as an exact, case-sensitive string.
     */
    private String id;
    private String username;
    private String password;
    private String name;
    private String avatar;
    /** 角色编码：admin / merchant / user */
    private String role;
    /** 角色中文名 */
    private String rolech;
    /** 可访问前台 /webu 接口的用户（员工与客户） */
    private Boolean isWuser;
}
