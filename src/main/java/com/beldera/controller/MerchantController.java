/*
 * Exposes merchant accounts, storing each as a SysUser row with role_code merchant and mirroring
 * every save into a Merchant record under the same id. list pages the user rows and maps them
 * through toMerchant, and select returns one page of up to 500. save checks ownership and username
 * uniqueness, writes the user row, syncs the Merchant record and refreshes the caller's session if
 * they edited themselves. delete removes the id from both stores.
 */
package com.beldera.controller;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.beldera.entity.LoginUser;
import com.beldera.entity.Merchant;
import com.beldera.entity.SysUser;
import com.beldera.utils.CommonUtils;
import com.beldera.utils.component.ApiResult;
import com.beldera.utils.component.PagerVO;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * <p>
 * 商家管理
 * </p>
 */
@Controller
@RequestMapping({"merchant", "webu/merchant"})
public class MerchantController extends BaseController {

    // Returns the records of list(1, 500), so request filters still apply and rows past 500 are
    // dropped.
    @RequestMapping("list/select")
    @ResponseBody
    public ApiResult select() {
        ApiResult res = this.list(1, 500);
        PagerVO<Merchant> pagerVO = (PagerVO<Merchant>) res.getData();
        return successData(pagerVO.getRecords());
    }

    @RequestMapping("list")
    @ResponseBody
    public ApiResult list(Integer current, Integer size) {
        current = current == null ? 1 : current;
        size = size == null ? 20 : size;

        QueryWrapper<SysUser> wrapper = new QueryWrapper<>();
        wrapper.eq("role_code", "merchant");

        String username = req.getParameter("username");
        if (StringUtils.hasText(username)) {
            wrapper.like("username", username);
        }
        String name = req.getParameter("name");
        if (StringUtils.hasText(name)) {
            wrapper.like("real_name", name);
        }
        // Sorting on id after create_time keeps the page order stable when merchants share a
        // creation time.
        wrapper.last("order by create_time desc, id desc");

        IPage<SysUser> pageInfo = new Page<SysUser>().setCurrent(current).setSize(size);
        pageInfo = sysUserService.page(pageInfo, wrapper);
        List<Merchant> rows = pageInfo.getRecords().stream().map(this::toMerchant).collect(Collectors.toList());
        // The new Page keeps current, size and total from the user query while holding Merchant
        // records.
        Page<Merchant> dtoPage = new Page<>(pageInfo.getCurrent(), pageInfo.getSize(), pageInfo.getTotal());
        dtoPage.setRecords(rows);
        PagerVO<Merchant> pager = new PagerVO<>(dtoPage);
        return successData(pager);
    }

    @RequestMapping("detail")
    @ResponseBody
    public ApiResult detail(String id) {
        // An unknown id gives a null user, which toMerchant turns into an empty Merchant, so the
        // data is never null.
        return successData(toMerchant(sysUserService.getById(id)));
    }

    @RequestMapping("save")
    @ResponseBody
    public ApiResult save(@RequestBody Merchant entity) {
        LoginUser currentUser = getCurrentUser();
        // Only edits are checked: a logged-in caller who is not admin may save just the account
        // whose id equals their own; with no current user the check does not apply.
        if (StringUtils.hasText(entity.getId()) && currentUser != null && !"admin".equals(currentUser.getRole())
                && !entity.getId().equals(currentUser.getId())) {
            return fail("无权修改该账号");
        }
        QueryWrapper<SysUser> wrapper = new QueryWrapper<>();
        wrapper.eq("username", entity.getUsername());
        // The id exclusion applies only on edit, so an account that keeps its own username is not
        // a clash.
        wrapper.ne(StringUtils.hasText(entity.getId()), "id", entity.getId());
        if (sysUserService.count(wrapper) > 0) {
            return fail("用户名已存在");
        }
        if (!StringUtils.hasText(entity.getId())) {
            entity.setId(CommonUtils.newId());
        }
        sysUserService.upsertFromLegacy(entity.getId(), entity.getUsername(), entity.getPassword(), "merchant", entity.getName(), entity.getTele(),
                null, null, entity.getAvatar(), null, entity.getPlace(), entity.getJies(), entity.getTese(), entity.getJianjie());
        // Runs after the id is set, since it loads and saves the Merchant record by that id.
        syncLegacyMerchant(entity);
        // When the caller edited their own account, the stored user is reloaded and handed to
        // tokenService so the login data matches the new values.
        if (getCurrentUser() != null && entity.getId().equals(getCurrentUser().getId())) {
            tokenService.updateLoginUser(sysUserService.toLoginUser(sysUserService.getById(entity.getId())));
        }
        return successMsg("保存成功");
    }

    @RequestMapping("delete")
    @ResponseBody
    public ApiResult delete(String id) {
        sysUserService.removeById(id);
        merchantService.removeById(id);
        return success();
    }

    // Copies realName to name and phone to tele, and always blanks the password so responses never
    // carry it; a null user yields an empty Merchant.
    private Merchant toMerchant(SysUser user) {
        Merchant merchant = new Merchant();
        if (user == null) {
            return merchant;
        }
        merchant.setId(user.getId());
        merchant.setUsername(user.getUsername());
        merchant.setPassword("");
        merchant.setName(user.getRealName());
        merchant.setAvatar(user.getAvatar());
        merchant.setTele(user.getPhone());
        merchant.setPlace(user.getPlace());
        merchant.setJies(user.getJies());
        merchant.setTese(user.getTese());
        merchant.setJianjie(user.getJianjie());
        return merchant;
    }

    private void syncLegacyMerchant(Merchant entity) {
        Merchant legacy = merchantService.getById(entity.getId());
        if (legacy == null) {
            legacy = new Merchant();
            legacy.setId(entity.getId());
        }
        legacy.setUsername(entity.getUsername());
        // A blank password leaves the stored one untouched, so an edit can omit it.
        if (StringUtils.hasText(entity.getPassword())) {
            legacy.setPassword(entity.getPassword());
        }
        legacy.setName(entity.getName());
        legacy.setAvatar(entity.getAvatar());
        legacy.setTele(entity.getTele());
        legacy.setPlace(entity.getPlace());
        legacy.setJies(entity.getJies());
        legacy.setTese(entity.getTese());
        legacy.setJianjie(entity.getJianjie());
        // A fresh lookup decides between insert and update for the record built above.
        if (merchantService.getById(entity.getId()) == null) {
            merchantService.save(legacy);
        } else {
            merchantService.updateById(legacy);
        }
    }
}
