package com.beldera.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.beldera.entity.Admin;

import java.util.List;

/**
 * <p>
 * 管理员表 Mapper 接口
 * </p>
 *
 */
public interface AdminMapper extends BaseMapper<Admin> {

	//根据条件查询数据

	List<Admin> sqlSelectList(Admin t);

	//根据ID删除

	int sqlDeleteById(String id);

	//更新

	int sqlUpdate(Admin t);

	//保存

	int sqlSave(Admin t);


}
