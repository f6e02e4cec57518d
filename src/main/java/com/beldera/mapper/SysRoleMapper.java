/*
 * Role table access using only BaseMapper's generic MyBatis-Plus CRUD.
 */
package com.beldera.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.beldera.entity.SysRole;

public interface SysRoleMapper extends BaseMapper<SysRole> {
}
