package com.beldera.service;

import com.beldera.entity.Revenue;

/**
 * <p>
 * 营收表 服务类
 * </p>
 *
 */
public interface RevenueService extends MyService<Revenue> {

}
