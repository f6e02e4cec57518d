package com.beldera.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.beldera.entity.MenuConfig;

/**
 * <p>
 * 菜单表 Mapper 接口
 * </p>
 *
 */
public interface MenuConfigMapper extends BaseMapper<MenuConfig> {

}
