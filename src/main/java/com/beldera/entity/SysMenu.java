/*
 * Entity for sys_menu; parentId links a menu to its parent row, and visible and enabled are
 * Integer flags.
 */
package com.beldera.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 系统菜单
 */
@Data
@TableName("sys_menu")
public class SysMenu {

    private String id;
    private String parentId;
    private String name;
    private String path;
    private String component;
    private String menuType;
    private String perms;
    private String icon;
    private Integer visible;
    private Integer enabled;
    private Integer sortNo;
}
