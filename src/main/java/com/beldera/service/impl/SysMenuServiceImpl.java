/*
 * SysMenu service with no added methods; reads and writes go through inherited CRUD on
 * SysMenuMapper.
 */
package com.beldera.service.impl;

import com.beldera.entity.SysMenu;
import com.beldera.mapper.SysMenuMapper;
import com.beldera.service.SysMenuService;

import org.springframework.stereotype.Service;

@Service
public class SysMenuServiceImpl extends AbsServiceImpl<SysMenuMapper, SysMenu> implements SysMenuService {
}
