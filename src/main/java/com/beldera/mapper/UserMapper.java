package com.beldera.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.beldera.entity.User;

import java.util.List;

/**
 * <p>
 * 用户表 Mapper 接口
 * </p>
 *
 */
public interface UserMapper extends BaseMapper<User> {

	//根据条件查询数据

	List<User> sqlSelectList(User t);

	//根据ID删除

	int sqlDeleteById(String id);

	//更新

	int sqlUpdate(User t);

	//保存

	int sqlSave(User t);


}
