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
     * Inserts or updates keyed on the legacy id, so repeated syncs don't duplicate users.
     */
    void upsertFromLegacy(String id, String username, String rawPassword, String roleCode, String realName, String phone, String gender, String idCard, String avatar, Integer age, String place, String jies, String tese, String jianjie);
}
