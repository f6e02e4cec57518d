/*
 * Room table access: BaseMapper's generic CRUD plus custom list, delete, update and save
 * statements, a paged top-N query and a locking read by id.
 */
package com.beldera.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.beldera.entity.Minsu;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * <p>
 * 房间表 Mapper 接口
 * </p>
 *
 */
public interface MinsuMapper extends BaseMapper<Minsu> {

	//分页查询前N条数据

	List<Minsu> topN(Page<Minsu> page);

	List<Minsu> sqlSelectList(Minsu t);

	//根据ID删除

	int sqlDeleteById(String id);

	//更新

	int sqlUpdate(Minsu t);

	/**
	 * 保存
	 */
	int sqlSave(Minsu t);

	/**
	 * Takes a row lock on the matching biz_room row that lasts until the surrounding transaction
	 * ends.
	 */
	@Select("SELECT * FROM biz_room WHERE id = #{id} FOR UPDATE")
	Minsu selectByIdForUpdate(@Param("id") String id);
}
