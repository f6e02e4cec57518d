/*
 * RoleConfig service whose whole behaviour is inherited: generic CRUD through RoleConfigMapper
 * plus the getBy lookup.
 */
package com.beldera.service.impl;

import com.beldera.entity.RoleConfig;
import com.beldera.mapper.RoleConfigMapper;
import com.beldera.service.RoleConfigService;

import org.springframework.stereotype.Service;

@Service
public class RoleConfigServiceImpl extends AbsServiceImpl<RoleConfigMapper, RoleConfig> implements RoleConfigService {
}
