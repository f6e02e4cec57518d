/*
 * Join row of sys_role_menu that pairs one role id with one menu id.
 */
package com.beldera.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 角色与菜单绑定
 */
@Data
@TableName("sys_role_menu")
public class SysRoleMenu {

    private String id;
    private String roleId;
    private String menuId;
}
