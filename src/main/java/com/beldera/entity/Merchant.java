/*
 * Entity for tb_merchant holding staff login data and profile text; rooms, orders and feedback
 * carry it in their Frn fields.
 */
package com.beldera.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 员工（旧账号表，与 sys_user 同步）
 */
@Data
@TableName("tb_merchant")
public class Merchant {

    private String id;
    private String username;
    private String password;
    private String name;
    private String avatar;
    private String tele;
    private String place;
    private String jies;
    private String tese;
    private String jianjie;
}
