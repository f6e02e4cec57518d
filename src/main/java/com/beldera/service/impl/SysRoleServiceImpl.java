/*
 * SysRole service exposing only inherited generic CRUD and getBy, backed by SysRoleMapper.
 */
package com.beldera.service.impl;

import com.beldera.entity.SysRole;
import com.beldera.mapper.SysRoleMapper;
import com.beldera.service.SysRoleService;

import org.springframework.stereotype.Service;

@Service
public class SysRoleServiceImpl extends AbsServiceImpl<SysRoleMapper, SysRole> implements SysRoleService {
}
