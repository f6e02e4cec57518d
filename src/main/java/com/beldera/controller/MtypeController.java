/*
 * Manages room types through mtypeService: list pages types filtered by id and name from
 * getQueryWrapper, select returns one page of up to 500, and detail, save and delete work by id.
 * Only a new type's name is checked for uniqueness.
 */
package com.beldera.controller;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.beldera.entity.Mtype;
import com.beldera.utils.CommonUtils;
import com.beldera.utils.component.ApiResult;
import com.beldera.utils.component.PagerVO;

import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * <p>
 * 房间类型管理
 * </p>
 */
@Controller
@RequestMapping({"mtype", "webu/mtype"})
public class MtypeController extends BaseController {

    // Returns the records of list(1, 500), with any request filters still applied.
    @RequestMapping("list/select")
    @ResponseBody
    public ApiResult select() {
        ApiResult res = this.list(1, 500);
        PagerVO<Mtype> pagerVO = (PagerVO<Mtype>) res.getData();
        return successData(pagerVO.getRecords());
    }

    @RequestMapping("list")
    @ResponseBody
    public ApiResult list(Integer current, Integer size) {
        // Missing paging parameters default to page 1 with 20 rows.
        current = current == null ? 1 : current;
        size = size == null ? 20 : size;

        QueryWrapper<Mtype> queryWrapper = getQueryWrapper();

        IPage<Mtype> pageInfo = new Page<Mtype>().setCurrent(current).setSize(size);
        pageInfo = mtypeService.page(pageInfo, queryWrapper);
        PagerVO<Mtype> pagerVO = new PagerVO<>(pageInfo);
        return successData(pagerVO);
    }

    private QueryWrapper<Mtype> getQueryWrapper() {
        QueryWrapper<Mtype> wrapper = new QueryWrapper<>();
        String id = req.getParameter("id");
        // isEmpty treats only null and empty strings as absent, so unlike hasText a
        // whitespace-only id or name is still used as a filter.
        wrapper.eq(!StringUtils.isEmpty(id), "id", id);

        String name = req.getParameter("name");
        if (!StringUtils.isEmpty(name)) {
            wrapper.like("name", name);
        }

        // last appends raw SQL at the end of the query, sorting by id descending.
        wrapper.last("order by id desc");
        return wrapper;
    }

    @RequestMapping("detail")
    @ResponseBody
    public ApiResult detail(String id) {
        Mtype entity = this.mtypeService.getById(id);
        return successData(entity);
    }

    @RequestMapping({"save"})
    @ResponseBody
    public ApiResult save(@RequestBody Mtype entity) {
        // Any non-empty id is treated as an update and saved as sent; the name check runs only for
        // new types.
        if (entity.getId() != null && !"".equals(entity.getId())) {
            this.mtypeService.updateById(entity);
        } else {
            // The id is assigned before the check, but a clash returns before save, so nothing is
            // written.
            entity.setId(CommonUtils.newId());
            // 检查类型名称是否存在
            QueryWrapper<Mtype> wrapper = new QueryWrapper<>();
            wrapper.eq("name", entity.getName());
            if (mtypeService.list(wrapper).size() > 0) {
                return fail("类型名称 已存在！");
            }
            this.mtypeService.save(entity);
        }
        return ApiResult.successMsg("操作成功");
    }

    @RequestMapping("delete")
    @ResponseBody
    public ApiResult delete(String id) {
        this.mtypeService.removeById(id);
        return success();
    }
}
