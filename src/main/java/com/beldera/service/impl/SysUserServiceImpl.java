/*
 * Keeps one account table with BCrypt password hashes and checks logins against it. verifyLogin
 * finds an enabled row by username, checks the optional role and then the password, and builds the
 * session object through toLoginUser, which labels the role via mapRoleName. syncLegacyUsers walks
 * every admin, merchant and user row from the three legacy services and passes each to
 * upsertFromLegacy, keyed on the legacy id, so login only sees legacy accounts a sync has copied.
 */
package com.beldera.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.beldera.entity.Admin;
import com.beldera.entity.AuthLoginUser;
import com.beldera.entity.Merchant;
import com.beldera.entity.SysUser;
import com.beldera.entity.User;
import com.beldera.mapper.SysUserMapper;
import com.beldera.service.AdminService;
import com.beldera.service.MerchantService;
import com.beldera.service.SysUserService;
import com.beldera.service.UserService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class SysUserServiceImpl extends AbsServiceImpl<SysUserMapper, SysUser> implements SysUserService {
    /**
     * One encoder both hashes in upsertFromLegacy and checks in verifyLogin, so both sides use the
     * same BCrypt settings.
     */
    private final BCryptPasswordEncoder passwordEncoder = new BCryptPasswordEncoder();

    @Autowired
    private AdminService adminService;
    @Autowired
    private MerchantService merchantService;
    @Autowired
    private UserService userService;

    @Override
    public AuthLoginUser verifyLogin(String username, String password, String expectedRole) {
        QueryWrapper<SysUser> wrapper = new QueryWrapper<>();
        // Only enabled rows are searched, so a disabled account fails like an unknown one; two
        // enabled rows sharing a username make getOne throw.
        wrapper.eq("username", username);
        wrapper.eq("enabled", 1);
        SysUser user = getOne(wrapper);
        if (user == null) {
            return null;
        }
        // Role is checked before the password, so a wrong-role attempt skips the BCrypt cost; a
        // blank expectedRole skips this check, and case is ignored.
        if (StringUtils.hasText(expectedRole) && !expectedRole.equalsIgnoreCase(user.getRoleCode())) {
            return null;
        }
        if (!passwordEncoder.matches(password, user.getPasswordHash())) {
            return null;
        }
        // All three refusals return null, so callers cannot tell which check failed.
        return toLoginUser(user);
    }

    @Override
    public AuthLoginUser toLoginUser(SysUser user) {
        if (user == null) {
            return null;
        }
        AuthLoginUser loginUser = new AuthLoginUser();
        loginUser.setId(user.getId());
        loginUser.setUsername(user.getUsername());
        // The password field carries the stored hash, never the plain password.
        loginUser.setPassword(user.getPasswordHash());
        loginUser.setRole(user.getRoleCode());
        loginUser.setRoleCode(user.getRoleCode());
        loginUser.setRolech(mapRoleName(user.getRoleCode()));
        loginUser.setAvatar(user.getAvatar());
        // Any role code other than admin, including null, sets isWuser to true.
        loginUser.setIsWuser(!"admin".equalsIgnoreCase(user.getRoleCode()));
        loginUser.setName(StringUtils.hasText(user.getRealName()) ? user.getRealName() : user.getUsername());
        loginUser.setTele(user.getPhone());
        loginUser.setGender(user.getGender());
        loginUser.setIdnum(user.getIdCard());
        loginUser.setEnabled(user.getEnabled());
        loginUser.setAge(user.getAge());
        loginUser.setPlace(user.getPlace());
        loginUser.setJies(user.getJies());
        loginUser.setTese(user.getTese());
        loginUser.setJianjie(user.getJianjie());
        return loginUser;
    }

    @Override
    public void syncLegacyUsers() {
        List<Admin> admins = adminService.list();
        for (Admin item : admins) {
            upsertFromLegacy(item.getId(), item.getUsername(), item.getPassword(), "admin",
                    item.getUsername(), item.getTele(), null, null, item.getAvatar(), null,
                    null, null, null, null);
        }

        List<Merchant> staffs = merchantService.list();
        for (Merchant item : staffs) {
            upsertFromLegacy(item.getId(), item.getUsername(), item.getPassword(), "merchant",
                    item.getName(), item.getTele(), null, null, item.getAvatar(), null,
                    item.getPlace(), item.getJies(), item.getTese(), item.getJianjie());
        }

        // Users are synced last, so if an id also exists among admins or merchants, that row ends
        // with role user.
        List<User> users = userService.list();
        for (User item : users) {
            upsertFromLegacy(item.getId(), item.getUsername(), item.getPassword(), "user",
                    item.getName(), item.getTele(), item.getGender(), item.getIdnum(), item.getAvatar(), item.getAge(),
                    null, null, null, null);
        }
    }

    @Override
    public void upsertFromLegacy(String id, String username, String rawPassword, String roleCode,
                                 String realName, String phone, String gender, String idCard, String avatar, Integer age,
                                 String place, String jies, String tese, String jianjie) {
        // Rows lacking an id or username are skipped silently and never get an account.
        if (!StringUtils.hasText(id) || !StringUtils.hasText(username)) {
            return;
        }
        SysUser entity = getById(id);
        if (entity == null) {
            entity = new SysUser();
            entity.setId(id);
            entity.setCreateTime(new Date());
        }
        // Every profile field is overwritten, nulls included, and enabled is forced to 1, so a
        // sync re-enables accounts and clears fields the legacy row lacks.
        entity.setUsername(username);
        entity.setRealName(realName);
        entity.setPhone(phone);
        entity.setGender(gender);
        entity.setIdCard(idCard);
        entity.setAge(age);
        entity.setPlace(place);
        entity.setJies(jies);
        entity.setTese(tese);
        entity.setJianjie(jianjie);
        entity.setAvatar(avatar);
        entity.setRoleCode(roleCode);
        entity.setEnabled(1);
        String existingHash = entity.getPasswordHash();
        // BCrypt salts each hash, so re-encoding would change it on every sync; example: stored
        // hash of abc with raw abc keeps the hash, raw xyz gets a new one, blank raw keeps the old
        // one.
        if (StringUtils.hasText(rawPassword)
                && (!StringUtils.hasText(existingHash) || !passwordEncoder.matches(rawPassword, existingHash))) {
            entity.setPasswordHash(passwordEncoder.encode(rawPassword));
        }
        // A fresh lookup decides insert versus update; an absent row is saved with the id assigned
        // above.
        if (getById(id) == null) {
            save(entity);
        } else {
            updateById(entity);
        }
    }

    /**
     * Known codes map case-insensitively to fixed display labels; any other code, including null,
     * is returned unchanged.
     */
    private String mapRoleName(String roleCode) {
        if ("admin".equalsIgnoreCase(roleCode)) {
            return "管理员";
        }
        if ("merchant".equalsIgnoreCase(roleCode)) {
            return "员工";
        }
        if ("user".equalsIgnoreCase(roleCode)) {
            return "客户";
        }
        return roleCode;
    }
}
