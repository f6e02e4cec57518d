/*
 * System user table access using only BaseMapper's generic CRUD.
 */
package com.beldera.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.beldera.entity.SysUser;

public interface SysUserMapper extends BaseMapper<SysUser> {
}
