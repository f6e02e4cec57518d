/*
 * Admin CRUD endpoints for floor records: a paged list filtered by partial name and code, fetch by
 * id, save, and delete, each returning an ApiResult. save treats a missing id as an insert with a
 * freshly generated id and anything else as an update by id.
 */
package com.beldera.controller;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.beldera.entity.Floor;
import com.beldera.service.FloorService;
import com.beldera.utils.CommonUtils;
import com.beldera.utils.component.ApiResult;
import com.beldera.utils.component.PagerVO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("floor")
public class FloorController extends BaseController {

	@Autowired
	private FloorService floorService;

	@RequestMapping("list")
	@ResponseBody
	public ApiResult list(Integer current, Integer size) {
		// Missing paging parameters default to page 1 with 20 rows.
		current = current == null ? 1 : current;
		size = size == null ? 20 : size;
		QueryWrapper<Floor> wrapper = new QueryWrapper<>();
		String name = req.getParameter("name");
		if (StringUtils.hasText(name)) {
			// The name and code filters are substring matches and are combined with AND when both
			// are given.
			wrapper.like("name", name);
		}
		String code = req.getParameter("code");
		if (StringUtils.hasText(code)) {
			wrapper.like("code", code);
		}
		// Floors are ordered by sort_num ascending, with ties broken by id descending.
		wrapper.last("order by sort_num asc, id desc");

		IPage<Floor> pageInfo = new Page<Floor>().setCurrent(current).setSize(size);
		pageInfo = floorService.page(pageInfo, wrapper);
		return successData(new PagerVO<>(pageInfo));
	}

	@RequestMapping("detail")
	@ResponseBody
	public ApiResult detail(String id) {
		// There is no not-found check, unlike CheckinController.detail, so an unknown id hands
		// null to successData.
		return successData(floorService.getById(id));
	}

	@RequestMapping("save")
	@ResponseBody
	public ApiResult save(@RequestBody Floor entity) {
		if (!StringUtils.hasText(entity.getId())) {
			entity.setId(CommonUtils.newId());
			floorService.save(entity);
			return successMsg("保存成功");
		}
		// The boolean from updateById is not checked, so the same message is returned whether or
		// not a row with that id existed.
		floorService.updateById(entity);
		return successMsg("保存成功");
	}

	@RequestMapping("delete")
	@ResponseBody
	public ApiResult delete(String id) {
		// Removal is by id only, with no check on other records that point at the floor.
		floorService.removeById(id);
		return success();
	}
}
