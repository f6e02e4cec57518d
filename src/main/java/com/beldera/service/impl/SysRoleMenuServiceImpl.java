/*
 * SysRoleMenu service bean that declares nothing itself, relying on AbsServiceImpl for CRUD and
 * single-column lookup.
 */
package com.beldera.service.impl;

import com.beldera.entity.SysRoleMenu;
import com.beldera.mapper.SysRoleMenuMapper;
import com.beldera.service.SysRoleMenuService;

import org.springframework.stereotype.Service;

@Service
public class SysRoleMenuServiceImpl extends AbsServiceImpl<SysRoleMenuMapper, SysRoleMenu> implements SysRoleMenuService {
}
