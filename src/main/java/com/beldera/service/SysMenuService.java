/*
 * Menu service with only MyService's generic operations.
 */
package com.beldera.service;

import com.beldera.entity.SysMenu;

public interface SysMenuService extends MyService<SysMenu> {
}
