package com.beldera.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.beldera.entity.Mtype;

import java.util.List;

/**
 * <p>
 * 房间类型表 Mapper 接口
 * </p>
 *
 */
public interface MtypeMapper extends BaseMapper<Mtype> {

	//根据条件查询数据

	List<Mtype> sqlSelectList(Mtype t);

	//根据ID删除

	int sqlDeleteById(String id);

	//更新

	int sqlUpdate(Mtype t);

	//保存

	int sqlSave(Mtype t);


}
