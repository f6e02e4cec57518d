/*
 * Admin endpoints for check-in records: a filtered paged list, lookup, delete, and a save endpoint
 * that handles both check-in and check-out. Inside one transaction, save reads the order and then
 * its room through selectByIdForUpdate, writes the check-in record, moves the order and the room
 * to matching statuses, and marks the order's revenue entry posted. Status values pass through
 * BizStatus when filtering and before records are returned. The services and req come from
 * BaseController.
 */
package com.beldera.controller;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.beldera.component.support.BizStatus;
import com.beldera.entity.Checkin;
import com.beldera.entity.Minsu;
import com.beldera.entity.Revenue;
import com.beldera.entity.Yuyue;
import com.beldera.mapper.MinsuMapper;
import com.beldera.mapper.YuyueMapper;
import com.beldera.utils.CommonUtils;
import com.beldera.utils.component.ApiResult;
import com.beldera.utils.component.PagerVO;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("checkin")
public class CheckinController extends BaseController {

	@Autowired
	private MinsuMapper minsuMapper;

	@Autowired
	private YuyueMapper yuyueMapper;

	@RequestMapping("list")
	@ResponseBody
	public ApiResult list(Integer current, Integer size) {
		// Missing paging parameters default to page 1 with 20 rows.
		current = current == null ? 1 : current;
		size = size == null ? 20 : size;
		QueryWrapper<Checkin> wrapper = new QueryWrapper<>();
		String orderId = req.getParameter("orderId");
		if (StringUtils.hasText(orderId)) {
			wrapper.like("order_id", orderId);
		}
		String status = req.getParameter("status");
		if (StringUtils.hasText(status)) {
			// The filter value is normalized, so only rows whose stored status is the canonical
			// code match; rows stored with a Chinese label are missed even though they display
			// normalized.
			wrapper.eq("status", BizStatus.normalizeCheckinStatus(status));
		}
		// Newest check-in first, with id as the tie-breaker so rows sharing a time keep a stable
		// order across pages.
		wrapper.last("order by checkin_time desc, id desc");

		IPage<Checkin> pageInfo = new Page<Checkin>().setCurrent(current).setSize(size);
		pageInfo = checkinService.page(pageInfo, wrapper);
		// This rewrites only the returned objects; the stored rows keep their original text.
		pageInfo.getRecords().forEach(item -> item.setStatus(BizStatus.normalizeCheckinStatus(item.getStatus())));
		return successData(new PagerVO<>(pageInfo));
	}

	@RequestMapping("detail")
	@ResponseBody
	public ApiResult detail(String id) {
		Checkin entity = checkinService.getById(id);
		if (entity == null) {
			return fail("入住记录不存在");
		}
		entity.setStatus(BizStatus.normalizeCheckinStatus(entity.getStatus()));
		return successData(entity);
	}

	@RequestMapping("save")
	@ResponseBody
	@Transactional(rollbackFor = Exception.class)
	public ApiResult save(@RequestBody Checkin entity) {
		if (!StringUtils.hasText(entity.getOrderId())) {
			return fail("请选择预订订单");
		}
		// The order is read before its room, both through selectByIdForUpdate, so the checks below
		// use those rows within this transaction.
		Yuyue order = yuyueMapper.selectByIdForUpdate(entity.getOrderId());
		if (order == null) {
			return fail("预订订单不存在");
		}
		Minsu room = minsuMapper.selectByIdForUpdate(order.getMinid());
		if (room == null) {
			return fail("房间不存在");
		}

		Checkin currentRecord = null;
		// A client-supplied id must belong to this same order. If no record has that id, the
		// lookup falls back to the order_id lookup, so one order resolves to one record either
		// way.
		if (StringUtils.hasText(entity.getId())) {
			currentRecord = checkinService.getById(entity.getId());
			if (currentRecord != null && !order.getId().equals(currentRecord.getOrderId())) {
				return fail("入住记录与订单不符");
			}
		}
		if (currentRecord == null) {
			currentRecord = checkinService.getBy("order_id", entity.getOrderId());
		}

		// Only "checked_out" or its label reaches the check-out branch; blank or unrecognized text
		// normalizes to in_house and is handled as a check-in.
		String targetStatus = BizStatus.normalizeCheckinStatus(entity.getStatus());
		if (BizStatus.CHECKIN_IN_HOUSE.equals(targetStatus)) {
			String reservationStatus = BizStatus.normalizeReservationStatus(order.getStatus());
			// Pending, confirmed and checked_in orders may check in; cancelled and completed ones
			// are refused.
			if (BizStatus.RESERVATION_CANCELLED.equals(reservationStatus)
					|| BizStatus.RESERVATION_COMPLETED.equals(reservationStatus)) {
				return fail("当前订单状态不允许办理入住");
			}
			// A second check-in is refused while a record is in-house; a checked-out record is
			// reused and overwritten by a new check-in.
			if (currentRecord != null && BizStatus.CHECKIN_IN_HOUSE.equals(BizStatus.normalizeCheckinStatus(currentRecord.getStatus()))) {
				return fail("该订单已办理入住");
			}

			Checkin record = currentRecord == null ? new Checkin() : currentRecord;
			if (!StringUtils.hasText(record.getId())) {
				// When no record exists, the client's id is kept if it sent one; otherwise a fresh
				// id is generated.
				record.setId(StringUtils.hasText(entity.getId()) ? entity.getId() : CommonUtils.newId());
			}
			record.setOrderId(order.getId());
			record.setUserid(order.getUserid());
			record.setMinid(order.getMinid());
			// Request values take precedence. Missing times and guest count fall back to now or to
			// the order's values, and a missing deposit becomes 0.
			record.setCheckinTime(entity.getCheckinTime() != null ? entity.getCheckinTime() : new Date());
			record.setCheckoutTime(entity.getCheckoutTime() != null ? entity.getCheckoutTime() : order.getCheckoutTime());
			record.setGuestCount(entity.getGuestCount() != null ? entity.getGuestCount() : order.getGuestCount());
			record.setDeposit(entity.getDeposit() == null ? 0D : entity.getDeposit());
			record.setStatus(BizStatus.CHECKIN_IN_HOUSE);
			record.setRemark(entity.getRemark());
			persistCheckin(record);

			// The order becomes checked_in and the room occupied, then revenue is posted.
			order.setStatus(BizStatus.RESERVATION_CHECKED_IN);
			yuyueService.updateById(order);
			room.setRoomStatus(BizStatus.ROOM_OCCUPIED);
			minsuService.updateById(room);
			postRevenue(order.getId(), "入住登记后自动入账");
			return successMsg("办理入住成功");
		}

		// 其余目标状态按退房处理
		if (currentRecord == null) {
			return fail("请先办理入住");
		}
		// A missing checkout time becomes now, and an omitted guest count or deposit keeps the
		// stored value.
		currentRecord.setCheckoutTime(entity.getCheckoutTime() != null ? entity.getCheckoutTime() : new Date());
		currentRecord.setGuestCount(entity.getGuestCount() != null ? entity.getGuestCount() : currentRecord.getGuestCount());
		currentRecord.setDeposit(entity.getDeposit() != null ? entity.getDeposit() : currentRecord.getDeposit());
		currentRecord.setStatus(BizStatus.CHECKIN_CHECKED_OUT);
		currentRecord.setRemark(entity.getRemark());
		persistCheckin(currentRecord);

		// Check-out completes the order and moves the room to cleaning, not straight to available.
		order.setStatus(BizStatus.RESERVATION_COMPLETED);
		yuyueService.updateById(order);
		room.setRoomStatus(BizStatus.ROOM_CLEANING);
		minsuService.updateById(room);
		postRevenue(order.getId(), "退房完成，流水保持已入账");
		return successMsg("退房办理成功");
	}

	@RequestMapping("delete")
	@ResponseBody
	public ApiResult delete(String id) {
		// The order and room statuses are left as they are when a record is removed.
		checkinService.removeById(id);
		return success();
	}

	/**
	 * Because a new record may already carry an id, the existence lookup, not the id, decides
	 * between insert and update.
	 */
	private void persistCheckin(Checkin record) {
		if (checkinService.getById(record.getId()) == null) {
			checkinService.save(record);
		} else {
			checkinService.updateById(record);
		}
	}

	/**
	 * With no revenue row for the order, nothing happens. The remark is replaced on each call, but
	 * payTime is only set the first time.
	 */
	private void postRevenue(String orderId, String remark) {
		Revenue revenue = revenueService.getBy("order_id", orderId);
		if (revenue == null) {
			return;
		}
		revenue.setStatus(BizStatus.REVENUE_POSTED);
		revenue.setRemark(remark);
		if (revenue.getPayTime() == null) {
			revenue.setPayTime(new Date());
		}
		revenueService.updateById(revenue);
	}
}
