package com.beldera.service;

import com.beldera.entity.RoleConfig;

/**
 * <p>
 * 角色表 服务类
 * </p>
 *
 */
public interface RoleConfigService extends MyService<RoleConfig> {

}
