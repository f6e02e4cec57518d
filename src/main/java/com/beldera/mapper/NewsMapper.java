/*
 * News table access: BaseMapper's generic CRUD plus a paged top-N query and custom list, delete,
 * update and save statements.
 */
package com.beldera.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.beldera.entity.News;

import java.util.List;

/**
 * <p>
 * 新闻 Mapper 接口
 * </p>
 *
 */
public interface NewsMapper extends BaseMapper<News> {

	//分页查询前N条数据

	List<News> topN(Page<News> page);

	List<News> sqlSelectList(News t);

	//根据ID删除

	int sqlDeleteById(String id);

	//更新

	int sqlUpdate(News t);

	//保存

	int sqlSave(News t);


}
