/*
 * Role-menu link service with only MyService's generic operations.
 */
package com.beldera.service;

import com.beldera.entity.SysRoleMenu;

public interface SysRoleMenuService extends MyService<SysRoleMenu> {
}
