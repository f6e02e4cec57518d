package com.beldera.service;

import com.beldera.entity.Checkin;

/**
 * <p>
 * 签到记录表 服务类
 * </p>
 *
 */
public interface CheckinService extends MyService<Checkin> {

}
