/*
 * MenuConfig service bean; every operation it offers comes from AbsServiceImpl and MyBatis-Plus
 * ServiceImpl.
 */
package com.beldera.service.impl;

import com.beldera.entity.MenuConfig;
import com.beldera.mapper.MenuConfigMapper;
import com.beldera.service.MenuConfigService;

import org.springframework.stereotype.Service;

@Service
public class MenuConfigServiceImpl extends AbsServiceImpl<MenuConfigMapper, MenuConfig> implements MenuConfigService {
}
