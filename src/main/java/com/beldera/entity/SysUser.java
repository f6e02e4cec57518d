/*
 * Entity for sys_user, one account row holding the login name, a password hash, profile fields,
 * roleCode and an enabled flag.
 */
package com.beldera.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Data;

/**
 * 统一账号
 */
@Data
@TableName("sys_user")
public class SysUser {

    private String id;
    private String username;
    private String passwordHash;
    private String realName;
    private String phone;
    private String gender;
    private String idCard;
    private Integer age;
    private String place;
    private String jies;
    private String tese;
    private String jianjie;
    private String avatar;
    private String roleCode;
    private Integer enabled;
    /**
     * Date maps to the create time column and is written to JSON in the server time zone.
     */
    private Date createTime;
}
