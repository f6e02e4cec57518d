/*
 * Manages role configuration records over HTTP and keeps a system role row in step with each one,
 * linked by the configuration's role key matching the system role's code. List pages the records
 * with optional fuzzy filters on name and role key. Save inserts or updates the configuration and
 * then upserts its system role. Delete removes the configuration and, if it existed, the system
 * role with the same code.
 */
package com.beldera.controller;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.beldera.entity.RoleConfig;
import com.beldera.entity.SysRole;
import com.beldera.utils.CommonUtils;
import com.beldera.utils.component.ApiResult;
import com.beldera.utils.component.PagerVO;

import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("roleConfig")
public class RoleConfigController extends BaseController {

	@RequestMapping("list")
	@ResponseBody
	public ApiResult list(Integer current, Integer size) {
		// Missing paging parameters fall back to page 1 with 20 rows.
		current = current == null ? 1 : current;
		size = size == null ? 20 : size;
		QueryWrapper<RoleConfig> wrapper = new QueryWrapper<>();
		String name = req.getParameter("name");
		if (StringUtils.hasText(name)) wrapper.like("name", name);
		String roleKey = req.getParameter("roleKey");
		if (StringUtils.hasText(roleKey)) wrapper.like("role_key", roleKey);
		// last appends raw SQL after all the filter conditions, so it must remain the final
		// clause.
		wrapper.last("order by id desc");
		IPage<RoleConfig> pageInfo = new Page<RoleConfig>().setCurrent(current).setSize(size);
		return successData(new PagerVO<>(roleConfigService.page(pageInfo, wrapper)));
	}

	@RequestMapping("detail")
	@ResponseBody
	public ApiResult detail(String id) {
		return successData(roleConfigService.getById(id));
	}

	@RequestMapping("save")
	@ResponseBody
	public ApiResult save(@RequestBody RoleConfig entity) {
		// A blank or missing id marks a new record, which gets a generated id before the insert.
		if (!StringUtils.hasText(entity.getId())) {
			entity.setId(CommonUtils.newId());
			roleConfigService.save(entity);
		} else {
			roleConfigService.updateById(entity);
		}
		// Runs after the save so that a newly created system role can build its id from the
		// configuration id.
		upsertSysRole(entity);
		return successMsg("保存成功");
	}

	@RequestMapping("delete")
	@ResponseBody
	public ApiResult delete(String id) {
		// Loaded before removal because its role key is needed afterwards to find the linked
		// system role.
		RoleConfig entity = roleConfigService.getById(id);
		roleConfigService.removeById(id);
		if (entity != null) {
			QueryWrapper<SysRole> wrapper = new QueryWrapper<>();
			wrapper.eq("code", entity.getRoleKey());
			SysRole role = sysRoleService.getOne(wrapper);
			if (role != null) sysRoleService.removeById(role.getId());
		}
		return success();
	}

	/**
	 * Looks up the system role whose code equals the role key. If there is none, it builds one
	 * with id "sys_" plus the configuration id, so configuration "abc" gives "sys_abc". Name,
	 * description (taken from remark), enabled 1 and sort 1 are overwritten every time. Insert or
	 * update is then decided by looking up that id, not by whether the code search matched.
	 */
	private void upsertSysRole(RoleConfig config) {
		QueryWrapper<SysRole> wrapper = new QueryWrapper<>();
		wrapper.eq("code", config.getRoleKey());
		SysRole role = sysRoleService.getOne(wrapper);
		if (role == null) {
			role = new SysRole();
			role.setId("sys_" + config.getId());
		}
		role.setCode(config.getRoleKey());
		role.setName(config.getName());
		role.setDescription(config.getRemark());
		role.setEnabled(1);
		role.setSortNo(1);
		if (sysRoleService.getById(role.getId()) == null) {
			sysRoleService.save(role);
		} else {
			sysRoleService.updateById(role);
		}
	}
}
