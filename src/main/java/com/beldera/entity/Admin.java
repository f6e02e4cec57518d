/*
 * MyBatis-Plus entity for tb_admin; Lombok generates its getters, setters, equals and toString.
 */
package com.beldera.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 管理员（旧账号表，启动时同步到 sys_user）
 */
@Data
@TableName("tb_admin")
public class Admin {

    private String id;
    private String username;
    private String password;
    private String tele;
    private String avatar;
}
