package com.beldera.service;

import com.beldera.entity.AuthLoginUser;
import com.beldera.entity.SysUser;

public interface SysUserService extends MyService<SysUser> {

    /**
     * loginType distinguishes account kinds sharing this user table.
     */
    AuthLoginUser verifyLogin(String account, String rawPassword, String loginType);

    AuthLoginUser toLoginUser(SysUser user);

    /**
     * Copies rows from the older per-role user tables into this one.
     */
    void syncLegacyUsers();

    /**
     * Inserts or updates keyed on legacyId, so repeated syncs don't duplicate users.
     */
    void upsertFromLegacy(String legacyId, String username, String password, String realName, String phone, String email, String idCard, String address, String avatar, Integer status, String roleCode, String createdAt, String updatedAt, String remark);
}
