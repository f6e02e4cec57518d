/*
 * Revenue service registered as a Spring bean, exposing only the inherited MyBatis-Plus CRUD and
 * getBy.
 */
package com.beldera.service.impl;

import com.beldera.entity.Revenue;
import com.beldera.mapper.RevenueMapper;
import com.beldera.service.RevenueService;

import org.springframework.stereotype.Service;

@Service
public class RevenueServiceImpl extends AbsServiceImpl<RevenueMapper, Revenue> implements RevenueService {

}
