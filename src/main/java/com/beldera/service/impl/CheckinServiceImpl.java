/*
 * Checkin service with no code of its own; all behaviour is the inherited generic CRUD plus getBy.
 */
package com.beldera.service.impl;

import com.beldera.entity.Checkin;
import com.beldera.mapper.CheckinMapper;
import com.beldera.service.CheckinService;

import org.springframework.stereotype.Service;

@Service
public class CheckinServiceImpl extends AbsServiceImpl<CheckinMapper, Checkin> implements CheckinService {

}
