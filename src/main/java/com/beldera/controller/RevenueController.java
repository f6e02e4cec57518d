/*
 * Manages revenue records, mapped only under the revenue path. list filters by order id substring,
 * exact status and an inclusive pay time range, newest payment first; save fills in defaults only
 * when creating.
 */
package com.beldera.controller;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.beldera.entity.Revenue;
import com.beldera.service.RevenueService;
import com.beldera.utils.CommonUtils;
import com.beldera.utils.DateUtil;
import com.beldera.utils.component.ApiResult;
import com.beldera.utils.component.PagerVO;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 收益管理
 */
@Controller
@RequestMapping("revenue")
public class RevenueController extends BaseController {

    /**
     * Service for revenue rows, used by every endpoint here.
     */
    @Autowired
    private RevenueService revenueService;

    @RequestMapping("list")
    @ResponseBody
    public ApiResult list(Integer current, Integer size) {
        // Missing paging parameters default to page 1 with 20 rows.
        current = current == null ? 1 : current;
        size = size == null ? 20 : size;
        QueryWrapper<Revenue> wrapper = new QueryWrapper<>();
        String orderId = req.getParameter("orderId");
        if (StringUtils.hasText(orderId)) {
            // A like match finds the order id as a substring.
            wrapper.like("order_id", orderId);
        }
        String status = req.getParameter("status");
        if (StringUtils.hasText(status)) {
            wrapper.eq("status", status);
        }
        String payTimeL = req.getParameter("payTimeL");
        if (StringUtils.hasText(payTimeL)) {
            // Both pay time bounds are inclusive and each applies on its own, so a single bound
            // gives an open range.
            wrapper.ge("pay_time", DateUtil.strToDate(payTimeL));
        }
        String payTimeR = req.getParameter("payTimeR");
        if (StringUtils.hasText(payTimeR)) {
            wrapper.le("pay_time", DateUtil.strToDate(payTimeR));
        }
        // id breaks ties between equal pay times so the page order is stable.
        wrapper.last("order by pay_time desc, id desc");
        IPage<Revenue> pageInfo = new Page<Revenue>().setCurrent(current).setSize(size);
        return successData(new PagerVO<>(revenueService.page(pageInfo, wrapper)));
    }

    @RequestMapping("detail")
    @ResponseBody
    public ApiResult detail(String id) {
        return successData(revenueService.getById(id));
    }

    @RequestMapping("save")
    @ResponseBody
    public ApiResult save(@RequestBody Revenue entity) {
        // A blank id creates a record: a new id, the current time if payTime is missing and a
        // default status if none is given.
        if (!StringUtils.hasText(entity.getId())) {
            entity.setId(CommonUtils.newId());
            if (entity.getPayTime() == null) {
                entity.setPayTime(new Date());
            }
            if (!StringUtils.hasText(entity.getStatus())) {
                entity.setStatus("已入账");
            }
            revenueService.save(entity);
            return successMsg("保存成功");
        }
        // With an id, the record is updated as sent and no defaults are filled in.
        revenueService.updateById(entity);
        return successMsg("保存成功");
    }

    @RequestMapping("delete")
    @ResponseBody
    public ApiResult delete(String id) {
        revenueService.removeById(id);
        return success();
    }
}
