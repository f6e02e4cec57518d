package com.beldera.service;

import com.beldera.entity.MenuConfig;

/**
 * <p>
 * 菜单表 服务类
 * </p>
 *
 */
public interface MenuConfigService extends MyService<MenuConfig> {

}
