package com.beldera.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.beldera.entity.Revenue;

/**
 * <p>
 * 营收表 Mapper 接口
 * </p>
 *
 */
public interface RevenueMapper extends BaseMapper<Revenue> {

}
