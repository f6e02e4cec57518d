package com.beldera.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.beldera.entity.RoleConfig;

/**
 * <p>
 * 角色表 Mapper 接口
 * </p>
 *
 */
public interface RoleConfigMapper extends BaseMapper<RoleConfig> {

}
