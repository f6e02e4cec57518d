/*
 * Entity for tb_user holding a customer's login name, password, display name, contact and identity
 * fields.
 */
package com.beldera.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 客户（旧账号表，与 sys_user 同步）
 */
@Data
@TableName("tb_user")
public class User {

    private String id;
    private String username;
    private String password;
    private String name;
    private String avatar;
    private String gender;
    private String tele;
    private String idnum;
    private Integer age;
}
