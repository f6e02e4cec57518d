package com.beldera.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.beldera.entity.UserComment;

import java.util.List;

/**
 * <p>
 * 评论表 Mapper 接口
 * </p>
 *
 */
public interface UserCommentMapper extends BaseMapper<UserComment> {

	//根据条件查询数据

	List<UserComment> sqlSelectList(UserComment t);

	//根据ID删除

	int sqlDeleteById(String id);

	//更新

	int sqlUpdate(UserComment t);

	//保存

	int sqlSave(UserComment t);


}
