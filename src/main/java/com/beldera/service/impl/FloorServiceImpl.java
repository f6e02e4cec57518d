/*
 * Floor service that only inherits generic CRUD and the single-column getBy lookup from
 * AbsServiceImpl.
 */
package com.beldera.service.impl;

import com.beldera.entity.Floor;
import com.beldera.mapper.FloorMapper;
import com.beldera.service.FloorService;

import org.springframework.stereotype.Service;

@Service
public class FloorServiceImpl extends AbsServiceImpl<FloorMapper, Floor> implements FloorService {

}
