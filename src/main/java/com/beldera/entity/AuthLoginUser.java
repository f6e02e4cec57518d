/*
 * Extends LoginUser with role and profile fields; because callSuper is true, equals and hashCode
 * also cover the inherited fields.
 */
package com.beldera.entity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 由 sys_user 登录校验得到的用户，带上资料字段
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class AuthLoginUser extends LoginUser {

    private String roleCode;
    private String tele;
    private String gender;
    private String idnum;
    private Integer enabled;
    private Integer age;
    private String place;
    private String jies;
    private String tese;
    private String jianjie;
}
