package com.beldera.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.beldera.entity.Floor;

/**
 * <p>
 * 楼层表 Mapper 接口
 * </p>
 *
 */
public interface FloorMapper extends BaseMapper<Floor> {

}
