/*
 * Defines canonical English status codes for rooms, reservations, check-ins and revenue records,
 * and maps stored or submitted values, including the listed Chinese labels, onto them. Each
 * normalize method trims and lower-cases its input, so "  Reserved " matches, and returns a
 * default for null, blank or unknown text instead of throwing. The two predicates call the
 * normalizers, so they accept the same free-form input.
 */
package com.beldera.component.support;

public final class BizStatus {

	public static final String ROOM_AVAILABLE = "available";
	public static final String ROOM_RESERVED = "reserved";
	public static final String ROOM_OCCUPIED = "occupied";
	public static final String ROOM_CLEANING = "cleaning";
	public static final String ROOM_MAINTENANCE = "maintenance";
	public static final String ROOM_DISABLED = "disabled";

	/**
	 * The reservation and revenue families share the texts "pending" and "cancelled", so a bare
	 * string cannot tell which entity it belongs to; callers must use the normalizer for the right
	 * family.
	 */
	public static final String RESERVATION_PENDING = "pending";
	public static final String RESERVATION_CONFIRMED = "confirmed";
	public static final String RESERVATION_CANCELLED = "cancelled";
	public static final String RESERVATION_CHECKED_IN = "checked_in";
	public static final String RESERVATION_COMPLETED = "completed";

	public static final String CHECKIN_IN_HOUSE = "in_house";
	public static final String CHECKIN_CHECKED_OUT = "checked_out";

	public static final String REVENUE_PENDING = "pending";
	public static final String REVENUE_POSTED = "posted";
	public static final String REVENUE_CANCELLED = "cancelled";
	public static final String REVENUE_REFUNDED = "refunded";

	/**
	 * The private constructor keeps this a static-only holder.
	 */
	private BizStatus() {
	}

	/**
	 * A null, blank or unrecognized value becomes available; for example, "broken" returns
	 * "available".
	 */
	public static String normalizeRoomStatus(String status) {
		if (status == null || status.isBlank()) {
			return ROOM_AVAILABLE;
		}
		// Lower-casing only affects Latin letters, so the Chinese labels must match exactly once
		// they are trimmed.
		String value = status.trim().toLowerCase();
		switch (value) {
		case ROOM_AVAILABLE:
		case "可预订":
			return ROOM_AVAILABLE;
		case ROOM_RESERVED:
		case "已预订":
		// The same label maps to reserved here but to confirmed in normalizeReservationStatus, so
		// the result depends on which normalizer is called.
		case "待入住":
			return ROOM_RESERVED;
		case ROOM_OCCUPIED:
		case "已入住":
		case "在住":
		case "已满房":
			return ROOM_OCCUPIED;
		case ROOM_CLEANING:
		case "保洁中":
			return ROOM_CLEANING;
		case ROOM_MAINTENANCE:
		case "维修中":
			return ROOM_MAINTENANCE;
		case ROOM_DISABLED:
		case "禁用":
		case "停用":
			return ROOM_DISABLED;
		default:
			return ROOM_AVAILABLE;
		}
	}

	/**
	 * Unknown or blank input defaults to confirmed, which isBlockingReservation then counts as
	 * blocking; isBlockingReservation(null) is true.
	 */
	public static String normalizeReservationStatus(String status) {
		if (status == null || status.isBlank()) {
			return RESERVATION_CONFIRMED;
		}
		String value = status.trim().toLowerCase();
		switch (value) {
		case RESERVATION_PENDING:
		case "待确认":
			return RESERVATION_PENDING;
		case RESERVATION_CONFIRMED:
		case "待入住":
		case "预定成功":
		case "预订成功":
			return RESERVATION_CONFIRMED;
		case RESERVATION_CHECKED_IN:
		case "已入住":
			return RESERVATION_CHECKED_IN;
		case RESERVATION_COMPLETED:
		case "已完成":
			return RESERVATION_COMPLETED;
		case RESERVATION_CANCELLED:
		case "退订":
		case "取消":
		case "已退订":
		case "已取消":
			return RESERVATION_CANCELLED;
		default:
			return RESERVATION_CONFIRMED;
		}
	}

	/**
	 * The default is in_house, so CheckinController treats a save without a status as a check-in.
	 */
	public static String normalizeCheckinStatus(String status) {
		if (status == null || status.isBlank()) {
			return CHECKIN_IN_HOUSE;
		}
		String value = status.trim().toLowerCase();
		switch (value) {
		case CHECKIN_IN_HOUSE:
		case "在住":
		case "入住中":
			return CHECKIN_IN_HOUSE;
		case CHECKIN_CHECKED_OUT:
		case "已退房":
			return CHECKIN_CHECKED_OUT;
		default:
			return CHECKIN_IN_HOUSE;
		}
	}

	/**
	 * A null, blank or unknown value becomes pending.
	 */
	public static String normalizeRevenueStatus(String status) {
		if (status == null || status.isBlank()) {
			return REVENUE_PENDING;
		}
		String value = status.trim().toLowerCase();
		switch (value) {
		case REVENUE_PENDING:
		case "待确认":
			return REVENUE_PENDING;
		case REVENUE_POSTED:
		case "已入账":
			return REVENUE_POSTED;
		case REVENUE_CANCELLED:
		case "已取消":
			return REVENUE_CANCELLED;
		case REVENUE_REFUNDED:
		case "已退款":
			return REVENUE_REFUNDED;
		default:
			return REVENUE_PENDING;
		}
	}

	/**
	 * Pending, confirmed and checked_in hold the room; cancelled and completed do not. For
	 * example, "已取消" normalizes to cancelled and returns false.
	 */
	public static boolean isBlockingReservation(String status) {
		String normalized = normalizeReservationStatus(status);
		return RESERVATION_PENDING.equals(normalized)
				|| RESERVATION_CONFIRMED.equals(normalized)
				|| RESERVATION_CHECKED_IN.equals(normalized);
	}

	/**
	 * Only maintenance and disabled block a booking. Reserved, occupied and cleaning do not, and
	 * unknown text normalizes to available, so it returns false.
	 */
	public static boolean isRoomUnavailableForReservation(String status) {
		String normalized = normalizeRoomStatus(status);
		return ROOM_MAINTENANCE.equals(normalized) || ROOM_DISABLED.equals(normalized);
	}
}
