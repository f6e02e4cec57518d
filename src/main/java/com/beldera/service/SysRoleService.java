/*
 * Role service with only MyService's generic operations.
 */
package com.beldera.service;

import com.beldera.entity.SysRole;

public interface SysRoleService extends MyService<SysRole> {
}
