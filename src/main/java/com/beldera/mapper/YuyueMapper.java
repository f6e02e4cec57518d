/*
 * Reservation table access: BaseMapper's generic CRUD plus custom list, delete, update and save
 * statements and a locking read by id.
 */
package com.beldera.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.beldera.entity.Yuyue;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * <p>
 * 预约表 Mapper 接口
 * </p>
 *
 */
public interface YuyueMapper extends BaseMapper<Yuyue> {

	//根据条件查询数据

	List<Yuyue> sqlSelectList(Yuyue t);

	//根据ID删除

	int sqlDeleteById(String id);

	//更新

	int sqlUpdate(Yuyue t);

	//保存

	int sqlSave(Yuyue t);

	/**
	 * The biz_reservation row stays locked until the surrounding transaction commits or rolls
	 * back.
	 */
	@Select("SELECT * FROM biz_reservation WHERE id = #{id} FOR UPDATE")
	Yuyue selectByIdForUpdate(@Param("id") String id);

}
