package com.beldera.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.beldera.entity.Merchant;

import java.util.List;

/**
 * <p>
 * 商家表 Mapper 接口
 * </p>
 *
 */
public interface MerchantMapper extends BaseMapper<Merchant> {

	//根据条件查询数据

	List<Merchant> sqlSelectList(Merchant t);

	//根据ID删除

	int sqlDeleteById(String id);

	//更新

	int sqlUpdate(Merchant t);

	//保存

	int sqlSave(Merchant t);


}
