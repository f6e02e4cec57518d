/*
 * Entity for sys_role; code is the key that role configs and user roleCode values refer to.
 */
package com.beldera.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 系统角色
 */
@Data
@TableName("sys_role")
public class SysRole {

    private String id;
    private String code;
    private String name;
    private String description;
    private Integer enabled;
    private Integer sortNo;
}
