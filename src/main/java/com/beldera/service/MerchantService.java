/*
 * Merchant service contract: MyService's generic operations plus custom list, string-id delete,
 * update and save.
 */
package com.beldera.service;

import com.beldera.entity.Merchant;

import java.util.List;

/**
 * <p>
 * 商家表 服务类
 * </p>
 *
 */
public interface MerchantService extends MyService<Merchant> {

	List<Merchant> sqlSelectList(Merchant t);

    int sqlDeleteById(String id);

    int sqlUpdate(Merchant t);

    int sqlSave(Merchant t);

}
