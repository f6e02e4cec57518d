/*
 * Manages notices through noticeService: list pages them by id descending with only an optional id
 * filter, and detail, save and delete work by id.
 */
package com.beldera.controller;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.beldera.entity.Notice;
import com.beldera.utils.CommonUtils;
import com.beldera.utils.component.ApiResult;
import com.beldera.utils.component.PagerVO;

import java.util.Date;

import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * <p>
 * 公告通知管理
 * </p>
 */
@Controller
@RequestMapping({ "notice", "webu/notice" })
public class NoticeController extends BaseController {

	@RequestMapping("list")
	@ResponseBody
	public ApiResult list(Integer current, Integer size) {
		// Missing paging parameters default to page 1 with 20 rows.
		current = current == null ? 1 : current;
		size = size == null ? 20 : size;

		QueryWrapper<Notice> queryWrapper = getQueryWrapper();

		IPage<Notice> pageInfo = new Page<Notice>().setCurrent(current).setSize(size);
		pageInfo = noticeService.page(pageInfo, queryWrapper);
		PagerVO<Notice> pagerVO = new PagerVO<>(pageInfo);
		return successData(pagerVO);
	}

	private QueryWrapper<Notice> getQueryWrapper() {
		QueryWrapper<Notice> wrapper = new QueryWrapper<>();
		String id = req.getParameter("id");
		// With a null or empty id the clause is skipped and every notice is listed.
		wrapper.eq(!StringUtils.isEmpty(id), "id", id);

		// last appends the ordering as raw SQL at the end of the query.
		wrapper.last("order by id desc");
		return wrapper;
	}

	@RequestMapping("detail")
	@ResponseBody
	public ApiResult detail(String id) {
		Notice entity = this.noticeService.getById(id);
		return successData(entity);
	}

	@RequestMapping({"save"})
	@ResponseBody
	public ApiResult save(@RequestBody Notice entity) {
		// A non-empty id updates the notice as sent; otherwise it gets a new id and createtime, so
		// createtime is set only on creation.
		if (entity.getId() != null && !"".equals(entity.getId())) {
			this.noticeService.updateById(entity);
		} else {
			entity.setId(CommonUtils.newId());
			entity.setCreatetime(new Date());
			this.noticeService.save(entity);
		}
		return ApiResult.successMsg("操作成功");
	}

	@RequestMapping("delete")
	@ResponseBody
	public ApiResult delete(String id) {
		this.noticeService.removeById(id);
		return success();
	}
}
