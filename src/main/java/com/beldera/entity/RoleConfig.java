/*
 * Entity for tb_role_config; tests find roleKey copied into sys_role as its code.
 */
package com.beldera.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 角色配置
 */
@Data
@TableName("tb_role_config")
public class RoleConfig {

    private String id;
    private String name;
    private String roleKey;
    private String remark;
}
