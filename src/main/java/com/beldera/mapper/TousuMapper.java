package com.beldera.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.beldera.entity.Tousu;

import java.util.List;

/**
 * <p>
 * 投诉表 Mapper 接口
 * </p>
 *
 */
public interface TousuMapper extends BaseMapper<Tousu> {

	//根据条件查询数据

	List<Tousu> sqlSelectList(Tousu t);

	//根据ID删除

	int sqlDeleteById(String id);

	//更新

	int sqlUpdate(Tousu t);

	//保存

	int sqlSave(Tousu t);


}
