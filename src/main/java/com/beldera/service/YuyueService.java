/*
 * Reservation service contract: custom CRUD, check-in and check-out times worked out from a
 * reservation, and room checks against other reservations.
 */
package com.beldera.service;

import com.beldera.entity.Yuyue;

import java.util.Date;
import java.util.List;

/**
 * <p>
 * 预约表 服务类
 * </p>
 *
 */
public interface YuyueService extends MyService<Yuyue> {

    List<Yuyue> sqlSelectList(Yuyue t);

    int sqlDeleteById(String id);

    int sqlUpdate(Yuyue t);

    int sqlSave(Yuyue t);

    Date resolveCheckinTime(Yuyue reservation);

    Date resolveCheckoutTime(Yuyue reservation);

    int countOverlappingReservations(String roomId, Date checkInDate, Date checkOutDate, String excludeReservationId);

    /**
     * Takes a quantity along with the date range, plus an optional reservation id to leave out of
     * the check.
     */
    boolean isRoomAvailable(String roomId, Date checkInDate, Date checkOutDate, Integer quantity, String excludeReservationId);

    /**
     * Takes a room id and an exclusion id but no dates.
     */
    long countBlockingReservations(String roomId, String excludeReservationId);

}
