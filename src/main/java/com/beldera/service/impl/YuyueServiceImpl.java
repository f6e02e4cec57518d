/*
 * Reservation service that, besides passing four sql-prefixed calls to YuyueMapper, works out a
 * stay's start and end and detects clashes per minid. resolveCheckoutTime builds on
 * resolveCheckinTime, the overlap count uses both, and isRoomAvailable turns that count into a yes
 * or no.
 */
package com.beldera.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.beldera.component.support.BizStatus;
import com.beldera.entity.Yuyue;
import com.beldera.mapper.YuyueMapper;
import com.beldera.service.YuyueService;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;
import org.springframework.stereotype.Service;

@Service
public class YuyueServiceImpl extends AbsServiceImpl<YuyueMapper, Yuyue> implements YuyueService {
    @Override
    public List<Yuyue> sqlSelectList(Yuyue qo) {
        return baseMapper.sqlSelectList(qo);
    }

    @Override
    public int sqlDeleteById(String id) {
        return baseMapper.sqlDeleteById(id);
    }

    @Override
    public int sqlUpdate(Yuyue e) {
        return baseMapper.sqlUpdate(e);
    }

    @Override
    public int sqlSave(Yuyue e) {
        return baseMapper.sqlSave(e);
    }

    @Override
    public Date resolveCheckinTime(Yuyue yuyue) {
        // Explicit checkinTime wins; otherwise shij is used, and null means the start is unknown.
        if (yuyue == null) return null;
        return yuyue.getCheckinTime() != null ? yuyue.getCheckinTime() : yuyue.getShij();
    }

    @Override
    public Date resolveCheckoutTime(Yuyue yuyue) {
        if (yuyue == null) return null;
        if (yuyue.getCheckoutTime() != null) return yuyue.getCheckoutTime();
        Date start = resolveCheckinTime(yuyue);
        if (start == null) return null;
        // Without checkoutTime the end is start plus count days: count 3 gives three days; null, 0
        // or negative gives one.
        int nights = (yuyue.getCount() != null && yuyue.getCount() >= 1) ? yuyue.getCount() : 1;
        return DateUtils.addDays(start, nights);
    }

    @Override
    public int countOverlappingReservations(String minid, Date checkinTime, Date checkoutTime, String excludeId) {
        // Any missing argument yields 0, which reads as no conflict.
        if (minid == null || checkinTime == null || checkoutTime == null) return 0;

        // excludeId drops one reservation, such as the one being edited, so it cannot clash with
        // itself; applied only when non-blank.
        List<Yuyue> reservations = list(new LambdaQueryWrapper<Yuyue>()
                .eq(Yuyue::getMinid, minid)
                .ne(excludeId != null && !excludeId.isBlank(), Yuyue::getId, excludeId));

        int overlapCount = 0;
        for (Yuyue item : reservations) {
            if (!BizStatus.isBlockingReservation(item.getStatus())) continue;
            Date itemStart = resolveCheckinTime(item);
            Date itemEnd = resolveCheckoutTime(item);
            if (itemStart == null || itemEnd == null) continue;

            // Standard check: (StartA < EndB) AND (EndA > StartB)
            if (checkinTime.before(itemEnd) && checkoutTime.after(itemStart)) {
                // Bounds are exclusive: an existing stay from day 10 to day 12 and a request from
                // day 12 to day 14 do not overlap, so back-to-back bookings pass.
                overlapCount++;
            }
        }
        return overlapCount;
    }

    @Override
    public boolean isRoomAvailable(String minid, Date checkinTime, Date checkoutTime, Integer stock, String excludeId) {
        // Because missing arguments produce 0 overlaps, a request without dates is reported
        // available.
        int overlaps = countOverlappingReservations(minid, checkinTime, checkoutTime, excludeId);
        // stock is not consulted: any overlapping blocking reservation makes the room unavailable
        return overlaps < 1;
    }

    @Override
    public long countBlockingReservations(String minid, String excludeId) {
        if (minid == null || minid.isBlank()) return 0;
        // Counts blocking reservations for the minid regardless of dates, loading every matching
        // row and filtering status in memory.
        return list(new LambdaQueryWrapper<Yuyue>()
                .eq(Yuyue::getMinid, minid)
                .ne(excludeId != null && !excludeId.isBlank(), Yuyue::getId, excludeId))
                .stream()
                .filter(item -> BizStatus.isBlockingReservation(item.getStatus()))
                .count();
    }
}
