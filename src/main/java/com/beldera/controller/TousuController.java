/*
 * Serves Tousu records under two URL prefixes. List builds equality filters from request
 * parameters and narrows them to the caller's own rows when the logged-in role is "user" or
 * "merchant". It then pages the result and attaches the linked user and merchant objects to each
 * row, and detail attaches the same objects for a single record. Save updates when an id is
 * present; otherwise it inserts with a generated id, the current time and an empty reply.
 */
package com.beldera.controller;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.beldera.entity.LoginUser;
import com.beldera.entity.Tousu;
import com.beldera.utils.CommonUtils;
import com.beldera.utils.component.ApiResult;
import com.beldera.utils.component.PagerVO;

import java.util.Date;

import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping({"tousu", "webu/tousu"})
public class TousuController extends BaseController {
	@RequestMapping("list")
	@ResponseBody
	public ApiResult list(Integer current, Integer size) {
		current = current == null ? 1 : current;
		size = size == null ? 20 : size;
		// Parameter filters come first, and the role checks below AND further conditions onto
		// them, so a user's own id also applies on top of any userid parameter.
		QueryWrapper<Tousu> queryWrapper = getQueryWrapper();

		LoginUser loginUser = tokenService.getLoginInfo();
		// Callers with other roles, or with no login, see every row that matches the parameters.
		if (loginUser != null && loginUser.getRole().equals("user")) {
			queryWrapper.eq("userid", loginUser.getId());
		}
		if (loginUser != null && loginUser.getRole().equals("merchant")) {
			queryWrapper.eq("shangjid", loginUser.getId());
		}

		// 使用分页查询
		IPage<Tousu> pageInfo = new Page<Tousu>().setCurrent(current).setSize(size);
		pageInfo = tousuService.page(pageInfo, queryWrapper);

		// Linked objects are filled per row, which costs two lookups for each record on the page.
		for (Tousu e : pageInfo.getRecords()) {
			e.setUseridFrn(userService.getById(e.getUserid()));
			e.setShangjidFrn(merchantService.getById(e.getShangjid()));

		}


		PagerVO<Tousu> pagerVO = new PagerVO<Tousu>(pageInfo);
		return successData(pagerVO);
	}

	private QueryWrapper<Tousu> getQueryWrapper() {
		QueryWrapper<Tousu> wrapper = new QueryWrapper<>();
		String id = req.getParameter("id");
		// This conditional form of eq adds the condition only when its first argument is true,
		// which here means a non-empty id.
		wrapper.eq(!StringUtils.isEmpty(id), "id", id);
		String userid = req.getParameter("userid");
		if(!StringUtils.isEmpty(userid)) {
			wrapper.eq("userid", userid);
		}
		String shangjid = req.getParameter("shangjid");
		if(!StringUtils.isEmpty(shangjid)) {
			wrapper.eq("shangjid", shangjid);
		}

		wrapper.last("order by id desc");
		return wrapper;
	}

	@RequestMapping("detail")
	@ResponseBody
	public ApiResult detail(String id) {

		Tousu entity = tousuService.getById(id);

		if (entity == null) {
			// An unknown id returns a failure result instead of empty data.
			return fail("反馈不存在");
		}
		entity.setUseridFrn(userService.getById(entity.getUserid()));
		entity.setShangjidFrn(merchantService.getById(entity.getShangjid()));

		return successData(entity);
	}

	@RequestMapping("save")
	@ResponseBody
	public ApiResult save(@RequestBody Tousu entity) {

		// 编辑
		if (entity.getId() != null && !"".equals(entity.getId())) {
			// 最后当然是执行修改操作
			tousuService.updateById(entity);
		} else {
			// 新增
			entity.setId(CommonUtils.newId());
			// Creation time and the empty reply are set only on insert, never on update.
			entity.setCreatetime(new Date());
			entity.setReply("");
			// 保存操作
			tousuService.save(entity);
		}

		return ApiResult.successMsg("操作成功");
	}

	@RequestMapping("delete")
	@ResponseBody
	public ApiResult delete(String id) {
		tousuService.removeById(id);

		return success();
	}
}
