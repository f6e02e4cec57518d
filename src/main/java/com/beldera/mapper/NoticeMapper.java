package com.beldera.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.beldera.entity.Notice;

import java.util.List;

/**
 * <p>
 * 公告 Mapper 接口
 * </p>
 *
 */
public interface NoticeMapper extends BaseMapper<Notice> {

	//根据条件查询数据

	List<Notice> sqlSelectList(Notice t);

	//根据ID删除

	int sqlDeleteById(String id);

	//更新

	int sqlUpdate(Notice t);

	//保存

	int sqlSave(Notice t);


}
