package com.beldera.service;

import com.beldera.entity.Floor;

/**
 * <p>
 * 楼层表 服务类
 * </p>
 *
 */
public interface FloorService extends MyService<Floor> {

}
