/*
 * Exposes customer accounts, stored as system users with role code "user", in the User shape, and
 * mirrors each save into a separate User table. List filters by username, real name and gender and
 * converts each row on the page. Save rejects a username already held by another account, writes
 * the system user through upsertFromLegacy, copies the fields into the User table, and refreshes
 * the session if callers edited their own account. Delete removes the id from both stores.
 */
package com.beldera.controller;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.beldera.entity.SysUser;
import com.beldera.entity.User;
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

@Controller
@RequestMapping({"user", "webu/user"})
public class UserController extends BaseController {

	@RequestMapping("list/select")
	@ResponseBody
	public ApiResult select() {
		// Reuses list with page 1 and 500 rows, so the selection holds at most 500 accounts and
		// still honours any filter parameters on the request.
		ApiResult res = list(1, 500);
		PagerVO<User> pagerVO = (PagerVO<User>) res.getData();
		return successData(pagerVO.getRecords());
	}

	@RequestMapping("list")
	@ResponseBody
	public ApiResult list(Integer current, Integer size) {
		current = current == null ? 1 : current;
		size = size == null ? 20 : size;
		QueryWrapper<SysUser> wrapper = new QueryWrapper<>();
		// Only rows with role code "user" are listed; other role codes in the same table never
		// appear.
		wrapper.eq("role_code", "user");
		String username = req.getParameter("username");
		if (StringUtils.hasText(username)) wrapper.like("username", username);
		String name = req.getParameter("name");
		if (StringUtils.hasText(name)) wrapper.like("real_name", name);
		String gender = req.getParameter("gender");
		if (StringUtils.hasText(gender)) wrapper.eq("gender", gender);
		// Newest creation time comes first, and id descending breaks ties.
		wrapper.last("order by create_time desc, id desc");
		IPage<SysUser> pageInfo = new Page<SysUser>().setCurrent(current).setSize(size);
		pageInfo = sysUserService.page(pageInfo, wrapper);
		List<User> rows = pageInfo.getRecords().stream().map(this::toUser).collect(Collectors.toList());
		// The page is rebuilt with the original current, size and total so that the converted User
		// rows keep the paging numbers of the system-user query.
		Page<User> dtoPage = new Page<>(pageInfo.getCurrent(), pageInfo.getSize(), pageInfo.getTotal());
		dtoPage.setRecords(rows);
		PagerVO<User> pager = new PagerVO<>(dtoPage);
		pager.setStatisticInfo("统一账号客户列表");
		return successData(pager);
	}

	@RequestMapping("detail")
	@ResponseBody
	public ApiResult detail(String id) {
		// An unknown id yields an empty User, not null, because toUser returns a fresh object for
		// null input.
		return successData(toUser(sysUserService.getById(id)));
	}

	@RequestMapping("save")
	@ResponseBody
	public ApiResult save(@RequestBody User entity) {
		QueryWrapper<SysUser> wrapper = new QueryWrapper<>();
		wrapper.eq("username", entity.getUsername());
		// When editing, the account's own row is excluded, so keeping the same username passes the
		// check. With no id, any row that has that username blocks the save.
		wrapper.ne(StringUtils.hasText(entity.getId()), "id", entity.getId());
		if (sysUserService.count(wrapper) > 0) return fail("用户名已存在");
		// The id is assigned after the uniqueness check, so both stores receive the same id.
		if (!StringUtils.hasText(entity.getId())) entity.setId(CommonUtils.newId());
		sysUserService.upsertFromLegacy(entity.getId(), entity.getUsername(), entity.getPassword(), "user", entity.getName(), entity.getTele(), entity.getGender(), entity.getIdnum(), entity.getAvatar(), entity.getAge(), null, null, null, null);
		syncLegacyUser(entity);
		// If the saved account is the caller's own, the session's login information is rebuilt
		// from the freshly stored system user.
		if (getCurrentUser() != null && entity.getId().equals(getCurrentUser().getId())) {
			tokenService.updateLoginUser(sysUserService.toLoginUser(sysUserService.getById(entity.getId())));
		}
		return successMsg("保存成功");
	}

	@RequestMapping("delete")
	@ResponseBody
	public ApiResult delete(String id) {
		sysUserService.removeById(id);
		userService.removeById(id);
		return success();
	}

	// The password is always blanked, so responses never carry the stored value.
	private User toUser(SysUser user) {
		User entity = new User();
		if (user == null) return entity;
		entity.setId(user.getId());
		entity.setUsername(user.getUsername());
		entity.setPassword("");
		entity.setName(user.getRealName());
		entity.setAvatar(user.getAvatar());
		entity.setGender(user.getGender());
		entity.setTele(user.getPhone());
		entity.setIdnum(user.getIdCard());
		entity.setAge(user.getAge());
		return entity;
	}

	// Copies the saved fields onto the existing User row, or onto a new one with the same id. A
	// blank password leaves an existing row's stored password unchanged. Insert or update is
	// chosen by a second lookup of the id.
	private void syncLegacyUser(User entity) {
		User legacy = userService.getById(entity.getId());
		if (legacy == null) {
			legacy = new User();
			legacy.setId(entity.getId());
		}
		legacy.setUsername(entity.getUsername());
		if (StringUtils.hasText(entity.getPassword())) legacy.setPassword(entity.getPassword());
		legacy.setName(entity.getName());
		legacy.setAvatar(entity.getAvatar());
		legacy.setGender(entity.getGender());
		legacy.setTele(entity.getTele());
		legacy.setIdnum(entity.getIdnum());
		legacy.setAge(entity.getAge());
		if (userService.getById(entity.getId()) == null) {
			userService.save(legacy);
		} else {
			userService.updateById(legacy);
		}
	}
}
