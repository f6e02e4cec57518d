/*
 * Serves reservation endpoints under two path prefixes: a paged list, a detail lookup, a
 * transactional save that creates or edits an order, and a transactional delete that marks an
 * order cancelled. List and detail build results with getQueryWrapper, then fillRelations attaches
 * the linked user, room and merchant, and the status is normalized. Save and delete lock the order
 * and the Minsu row with selectByIdForUpdate before checking state. They then write the order, its
 * Revenue entry found by order_id, and the room status, in that order. The service objects and req
 * are inherited from BaseController.
 */
package com.beldera.controller;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.beldera.component.support.BizStatus;
import com.beldera.entity.LoginUser;
import com.beldera.entity.Minsu;
import com.beldera.entity.Revenue;
import com.beldera.entity.Yuyue;
import com.beldera.mapper.MinsuMapper;
import com.beldera.mapper.YuyueMapper;
import com.beldera.utils.CommonUtils;
import com.beldera.utils.DateUtil;
import com.beldera.utils.component.ApiResult;
import com.beldera.utils.component.PagerVO;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 预约订单 Controller
 */

@Controller
@RequestMapping({"yuyue", "webu/yuyue"})
public class YuyueController extends BaseController {

    @Autowired
    private MinsuMapper minsuMapper;

    @Autowired
    private YuyueMapper yuyueMapper;

    @RequestMapping("list")
    @ResponseBody
    public ApiResult list(Integer current, Integer size) {
        // When paging parameters are missing, the defaults are page 1 with 20 rows.
        current = current == null ? 1 : current;
        size = size == null ? 20 : size;
        QueryWrapper<Yuyue> wrapper = this.getQueryWrapper();

        LoginUser currentUser = this.getCurrentUser();
        // Role scoping is ANDed onto the request filters, so a user who passes another userid gets
        // an empty page, not that user's orders.
        if (currentUser != null && "user".equals(currentUser.getRole())) {
            wrapper.eq("userid", currentUser.getId());
        }
        if(currentUser != null && "merchant".equals(currentUser.getRole())){
            wrapper.eq("shangjid", currentUser.getId());
        }

        IPage<Yuyue> pageInfo = new Page<Yuyue>().setCurrent(current).setSize(size);
        pageInfo = yuyueService.page(pageInfo, wrapper);
        // Each record costs three extra service reads, so a full page of 20 runs 60 lookups.
        for (Yuyue record : pageInfo.getRecords()) {
            fillRelations(record);
            // The status is normalized only in the response; the stored value is left unchanged.
            record.setStatus(BizStatus.normalizeReservationStatus(record.getStatus()));
        }

        return successData(new PagerVO<>(pageInfo));
    }

    @RequestMapping("detail")
    @ResponseBody
    public ApiResult detail(String id) {
        Yuyue yuyue = yuyueService.getById(id);
        if (yuyue == null) {
            return fail("预订不存在");
        }
        fillRelations(yuyue);
        yuyue.setStatus(BizStatus.normalizeReservationStatus(yuyue.getStatus()));
        return successData(yuyue);
    }

    @RequestMapping("save")
    @ResponseBody
    @Transactional(rollbackFor = Exception.class)
    public ApiResult save(@RequestBody Yuyue yuyue) {
        // currentUser may be null, and then the userid sent in the body is kept as given.
        LoginUser currentUser = this.getCurrentUser();
        if (!StringUtils.hasText(yuyue.getMinid())) {
            return fail("请选择房间");
        }
        // The user role always books for itself; other roles must name the customer in the body.
        if (currentUser != null && "user".equals(currentUser.getRole())) {
            yuyue.setUserid(currentUser.getId());
        }
        if (!StringUtils.hasText(yuyue.getUserid())) {
            return fail("请选择客户");
        }
        // The check-in time falls back to the shij field when checkinTime is absent.
        Date checkinTime = yuyue.getCheckinTime() != null ? yuyue.getCheckinTime() : yuyue.getShij();
        if (checkinTime == null) {
            return fail("请选择入住时间");
        }
        Date checkoutTime = yuyue.getCheckoutTime();
        // A missing checkout is derived from count, e.g. check-in on the 10th with count 3 gives
        // the 13th.
        if (checkoutTime == null && yuyue.getCount() != null && yuyue.getCount() > 0) {
            checkoutTime = DateUtils.addDays(checkinTime, yuyue.getCount());
        }
        if (checkoutTime == null) {
            return fail("请选择离店时间");
        }
        // Equal times are rejected, so a stay must have a positive length.
        if (!checkoutTime.after(checkinTime)) {
            return fail("离店时间必须晚于入住时间");
        }
        boolean isCreate = !StringUtils.hasText(yuyue.getId());
        Yuyue currentOrder = null;
        if (!isCreate) {
            // The row lock serializes this edit against concurrent saves or cancels of the same
            // order until the transaction ends.
            currentOrder = yuyueMapper.selectByIdForUpdate(yuyue.getId());
            if (currentOrder == null) {
                return fail("预订不存在");
            }
            // Ownership is checked only for the user role; other roles may edit any order that
            // reaches this point.
            if (currentUser != null && "user".equals(currentUser.getRole()) && !currentUser.getId().equals(currentOrder.getUserid())) {
                return fail("无权修改该订单");
            }
            String status = BizStatus.normalizeReservationStatus(currentOrder.getStatus());
            if ("checked_in".equals(status) || "completed".equals(status) || "cancelled".equals(status)) {
                return fail("当前订单状态不允许修改");
            }
        }

        // The room row is locked before the availability check, so two concurrent bookings of one
        // room cannot both pass it.
        Minsu minsu = minsuMapper.selectByIdForUpdate(yuyue.getMinid());
        if (minsu == null) {
            return fail("房间不存在");
        }
        String roomStatus = BizStatus.normalizeRoomStatus(minsu.getRoomStatus());
        // Cleaning rooms are rejected here in addition to the statuses BizStatus treats as
        // unavailable.
        if (BizStatus.isRoomUnavailableForReservation(roomStatus) || "cleaning".equals(roomStatus)) {
            return fail("当前房间不可预订");
        }
        // When editing, the order's own id is excluded so that its current dates do not conflict
        // with themselves.
        String excludeId = isCreate ? null : yuyue.getId();
        if (!yuyueService.isRoomAvailable(yuyue.getMinid(), checkinTime, checkoutTime, 1, excludeId)) {
            return fail("所选时段不可预订");
        }
        // Nights are counted on calendar dates in the server zone, with a minimum of 1. For
        // example, 22:00 on the 10th to 08:00 on the 11th gives 1, and a same-day stay gives 0,
        // which becomes 1.
        LocalDate checkinDate = checkinTime.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate checkoutDate = checkoutTime.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        int days = (int) Math.max(ChronoUnit.DAYS.between(checkinDate, checkoutDate), 1);

        if (isCreate) {
            yuyue.setId(CommonUtils.newId());
            yuyue.setCreatetime(new Date());
            yuyue.setScore("");
            yuyue.setPingj("");
        } else {
            // On edit, the creation time, score and pingj come from the stored order, so values in
            // the body cannot overwrite them.
            yuyue.setCreatetime(currentOrder.getCreatetime());
            yuyue.setScore(currentOrder.getScore());
            yuyue.setPingj(currentOrder.getPingj());
        }
        yuyue.setShij(checkinTime);
        yuyue.setCheckinTime(checkinTime);
        yuyue.setCheckoutTime(checkoutTime);
        yuyue.setCount(days);
        // A missing or non-positive guest count becomes 1.
        yuyue.setGuestCount(yuyue.getGuestCount() == null || yuyue.getGuestCount() < 1 ? 1 : yuyue.getGuestCount());
        yuyue.setShangjid(minsu.getSjid());
        yuyue.setPrice(minsu.getPrice());
        // The total is the room price times the nights, e.g. 300 × 3 = 900; a null price gives 0.
        yuyue.setTprice((minsu.getPrice() == null ? 0D : minsu.getPrice()) * days);
        // Every save, including an edit, resets the order to confirmed.
        yuyue.setStatus("confirmed");
        
        if (isCreate) {
            yuyueService.save(yuyue);
        } else {
            yuyueService.updateById(yuyue);
        }

        // There is at most one Revenue per order, found by order_id. An edit reuses it, and its
        // amount and pay time are refreshed.
        Revenue revenue = revenueService.getBy("order_id", yuyue.getId());
        if (revenue == null) {
            revenue = new Revenue();
            revenue.setId(CommonUtils.newId());
            revenue.setOrderId(yuyue.getId());
        }
        revenue.setItemName(minsu.getName());
        revenue.setAmount(yuyue.getTprice());
        // An existing pay type is kept; only a blank one gets the default.
        revenue.setPayType(StringUtils.hasText(revenue.getPayType()) ? revenue.getPayType() : "线上支付");
        revenue.setPayTime(new Date());
        revenue.setStatus("pending");
        revenue.setRemark("预订订单自动生成");
        // A freshly built Revenue has a new id, so this lookup misses and the record is inserted;
        // a reused one is updated.
        if (revenueService.getById(revenue.getId()) == null) {
            revenueService.save(revenue);
        } else {
            revenueService.updateById(revenue);
        }

        // The room is marked reserved whatever the booked dates are.
        minsu.setRoomStatus("reserved");
        minsuService.updateById(minsu);

        return successMsg(isCreate ? "预订成功" : "预订已更新");
    }

    @RequestMapping("delete")
    @ResponseBody
    @Transactional(rollbackFor = Exception.class)
    public ApiResult delete(String id) {
        // The order is locked so that a concurrent save or cancel waits for this transaction.
        Yuyue yuyue = yuyueMapper.selectByIdForUpdate(id);
        if (yuyue == null) {
            return fail("预订不存在");
        }
        LoginUser currentUser = this.getCurrentUser();
        if (currentUser != null && "user".equals(currentUser.getRole()) && !currentUser.getId().equals(yuyue.getUserid())) {
            return fail("无权取消该订单");
        }
        Date checkinTime = yuyueService.resolveCheckinTime(yuyue);
        // Once check-in time has passed, cancelling is refused whatever the status. If no check-in
        // time resolves, this check is skipped.
        if (checkinTime != null && checkinTime.before(new Date())) {
            return fail("当前订单已过入住时间，不能取消");
        }

        String status = BizStatus.normalizeReservationStatus(yuyue.getStatus());
        if ("checked_in".equals(status) || "completed".equals(status)) {
            return fail("当前订单状态不允许取消");
        }
        if ("cancelled".equals(status)) {
            return fail("当前订单已取消");
        }

        // The room is locked before the order changes. A null result only skips the room release
        // below.
        Minsu minsu = minsuMapper.selectByIdForUpdate(yuyue.getMinid());
        yuyue.setStatus("cancelled");
        yuyueService.updateById(yuyue);

        Revenue revenue = revenueService.getBy("order_id", yuyue.getId());
        if (revenue != null) {
            revenue.setStatus("cancelled");
            revenue.setRemark("订单取消，流水关闭");
            revenueService.updateById(revenue);
        }

        // Release the room only when no other reservation still blocks it
        if (minsu != null && "reserved".equals(BizStatus.normalizeRoomStatus(minsu.getRoomStatus()))
                && yuyueService.countBlockingReservations(minsu.getId(), yuyue.getId()) == 0L) {
            minsu.setRoomStatus("available");
            minsuService.updateById(minsu);
        }

        return successMsg("取消预订成功");
    }

    // Filters are built from request parameters, and blank ones are skipped. The status parameter
    // is normalized so that it matches stored values.
    private QueryWrapper<Yuyue> getQueryWrapper() {
        QueryWrapper<Yuyue> wrapper = new QueryWrapper<>();
        String id = req.getParameter("id");
        wrapper.eq(StringUtils.hasText(id), "id", id);
        String userid = req.getParameter("userid");
        if (StringUtils.hasText(userid)) {
            wrapper.eq("userid", userid);
        }
        String minid = req.getParameter("minid");
        if (StringUtils.hasText(minid)) {
            wrapper.eq("minid", minid);
        }

        String shijL = req.getParameter("shijL");
        if (StringUtils.hasText(shijL)) {
            wrapper.ge("shij", DateUtil.strToDate(shijL));
        }
        String shijR = req.getParameter("shijR");
        if (StringUtils.hasText(shijR)) {
            wrapper.le("shij", DateUtil.strToDate(shijR));
        }
        String shangjid = req.getParameter("shangjid");
        if (StringUtils.hasText(shangjid)) {
            wrapper.eq("shangjid", shangjid);
        }
        String status = req.getParameter("status");
        if (StringUtils.hasText(status)) {
            wrapper.eq("status", BizStatus.normalizeReservationStatus(status));
        }
        // Rows are sorted newest first, with id breaking ties so that page boundaries stay stable.
        wrapper.last("order by createtime desc, id desc");
        return wrapper;
    }

    // These are three separate lookups, and each one sets its field to whatever the service
    // returns for that id.
    private void fillRelations(Yuyue yuyue) {
        yuyue.setUseridFrn(userService.getById(yuyue.getUserid()));
        yuyue.setMinidFrn(minsuService.getById(yuyue.getMinid()));
        yuyue.setShangjidFrn(merchantService.getById(yuyue.getShangjid()));
    }
}
