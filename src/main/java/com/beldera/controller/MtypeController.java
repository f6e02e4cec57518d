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
        current = current == null ? 1 : current;
        size = size == null ? 20 : size;

        QueryWrapper<Mtype> queryWrapper = getQueryWrapper();

        tokenService.getLoginInfo();
        IPage<Mtype> pageInfo = new Page<Mtype>().setCurrent(current).setSize(size);
        pageInfo = mtypeService.page(pageInfo, queryWrapper);
        PagerVO<Mtype> pagerVO = new PagerVO<>(pageInfo);
        return successData(pagerVO);
    }

    private QueryWrapper<Mtype> getQueryWrapper() {
        QueryWrapper<Mtype> paramMap = new QueryWrapper<>();
        String id = req.getParameter("id");
        paramMap.eq(!StringUtils.isEmpty(id), "id", id);

        String name = req.getParameter("name");
        if (!StringUtils.isEmpty(name)) {
            paramMap.like("name", name);
        }

        String orderByStr = "id desc";
        paramMap.last("order by " + orderByStr);
        return paramMap;
    }

    @RequestMapping("detail")
    @ResponseBody
    public ApiResult detail(String id) {
        Mtype entity = this.mtypeService.getById(id);
        return successData(entity);
    }

    @RequestMapping({"save"})
    @ResponseBody
    public ApiResult save(@RequestBody Mtype entityTemp) {
        String id = entityTemp.getId();
        String name = entityTemp.getName();
        String shuom = entityTemp.getShuom();
        if (entityTemp.getId() != null && !"".equals(entityTemp.getId())) {
            this.mtypeService.updateById(entityTemp);
        } else {
            id = CommonUtils.newId();
            entityTemp.setId(id);
            // 检查类型名称是否存在
            QueryWrapper<Mtype> wrappername = new QueryWrapper<>();
            wrappername.eq("name", entityTemp.getName());
            if (mtypeService.list(wrappername).size() > 0) {
                return fail("类型名称 已存在！");
            }
            this.mtypeService.save(entityTemp);
        }
        return ApiResult.successMsg("操作成功");
    }

    @RequestMapping("delete")
    @ResponseBody
    public ApiResult delete(String id) {
        Mtype delTemp = this.mtypeService.getById(id);
        this.mtypeService.removeById(id);
        return success();
    }
}
