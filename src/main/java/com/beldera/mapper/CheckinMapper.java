package com.beldera.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.beldera.entity.Checkin;

/**
 * <p>
 * 签到记录表 Mapper 接口
 * </p>
 *
 */
public interface CheckinMapper extends BaseMapper<Checkin> {

}
