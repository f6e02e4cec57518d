/*
 * Walks reservations through their life through the admin and site endpoints: booking, editing,
 * check-in, check-out and cancelling, plus the revenue rows and dashboard figures these move. The
 * private helpers read back a room's first listed order, an order's revenue row and a room's
 * status, and stay builds a booking body. Each test makes its own rooms and customers, so
 * order(admin, room) sees that test's orders only; where a room has several, the tests rely on the
 * list putting the order just made first.
 */
package com.beldera;

import com.fasterxml.jackson.databind.JsonNode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Reservations, cancelling, check-in and check-out, revenue and the dashboard. */
class StayTest extends ApiTestSupport {

    private JsonNode order(String admin, String room) throws Exception {
        return get(admin, "/yuyue/list", "minid", room).at("/data/records/0");
    }

    private JsonNode revenueOf(String admin, String orderId) throws Exception {
        return get(admin, "/revenue/list", "orderId", orderId).at("/data/records/0");
    }

    private String roomStatus(String admin, String room) throws Exception {
        return get(admin, "/minsu/detail", "id", room).at("/data/roomStatus").asText();
    }

    /**
     * A HashMap is returned rather than the Map.of result because callers add id or userid or
     * change fields, and Map.of gives a map that cannot be changed.
     */
    private static Map<String, Object> stay(String room, String in, String out) {
        return new HashMap<>(Map.of("minid", room, "checkinTime", in, "checkoutTime", out));
    }

    /**
     * Admin saves must name the customer, while site saves take it from the token, so only this
     * overload adds userid.
     */
    private static Map<String, Object> stay(String room, String customer, String in, String out) {
        Map<String, Object> order = stay(room, in, out);
        order.put("userid", customer);
        return order;
    }

    @Test
    void customerReservesAndSeesOnlyTheirOwnOrders() throws Exception {
        String admin = adminToken();
        String staffName = unique("sj");
        String staff = newStaff(admin, staffName);
        String room = newRoom(admin, Map.of("price", 300, "sjid", staff));
        String customer = newCustomer(unique("guest"));
        String customerId = get(customer, "/auth/me").at("/data/id").asText();
        String otherCustomer = newCustomer(unique("other"));
        String otherId = ok(get(otherCustomer, "/auth/me")).at("/data/id").asText();

        // a customer books for themselves, whatever userid is sent
        ok(post(customer, "/webu/yuyue/save", stay(room, otherId, "2031-05-01 14:00:00", "2031-05-04 12:00:00")));
        JsonNode order = order(admin, room);
        assertEquals(customerId, order.get("userid").asText());
        assertEquals("confirmed", order.get("status").asText());
        // 14:00 on 1 May to 12:00 on 4 May counts as 3 nights, so the total is 3 × 300 = 900;
        // shangjid is copied from the room's sjid.
        assertEquals(3, order.get("count").asInt());
        assertEquals(300, order.get("price").asInt());
        assertEquals(900, order.get("tprice").asInt());
        assertEquals(staff, order.get("shangjid").asText());
        // Booking also creates a pending revenue row for the full 900 and marks the room reserved.
        JsonNode revenue = revenueOf(admin, order.get("id").asText());
        assertEquals("pending", revenue.get("status").asText());
        assertEquals(900, revenue.get("amount").asInt());
        assertEquals("reserved", roomStatus(admin, room));

        // The other customer gets an order of their own, then tries to save over the first
        // customer's order by its id; the save is refused by ownership, even with a different room
        // and dates.
        String other = newRoom(admin, Map.of());
        ok(post(admin, "/yuyue/save", stay(other, otherId, "2031-05-01 14:00:00", "2031-05-02 12:00:00")));
        Map<String, Object> takeOver = stay(other, "2031-05-10 14:00:00", "2031-05-11 12:00:00");
        takeOver.put("id", order.get("id").asText());
        refused(post(otherCustomer, "/webu/yuyue/save", takeOver), "无权修改该订单");
        JsonNode mine = ok(get(customer, "/webu/yuyue/list", "size", "100")).get("data");
        assertEquals(1, mine.get("total").asInt());
        // The staff account sees one order because only the first room belongs to them.
        assertEquals(1, get(token(staffName, "pw", "merchant"), "/yuyue/list").at("/data/total").asInt());
        // The status filter accepts the label 预订成功 and matches the order stored as confirmed.
        assertEquals(1, get(admin, "/yuyue/list", "minid", room, "status", "预订成功").at("/data/total").asInt());
        assertEquals(0, get(admin, "/yuyue/list", "minid", room, "status", "已取消").at("/data/total").asInt());

        JsonNode detail = ok(get(admin, "/yuyue/detail", "id", order.get("id").asText())).get("data");
        assertEquals(room, detail.at("/minidFrn/id").asText());
        assertEquals(customerId, detail.at("/useridFrn/id").asText());
        assertEquals(staffName, detail.at("/shangjidFrn/username").asText());
    }

    @Test
    void reserveRefusesMissingFieldsClosedRoomsAndOverlaps() throws Exception {
        String admin = adminToken();
        String customer = ok(get(newCustomer(unique("guest")), "/auth/me")).at("/data/id").asText();
        String room = newRoom(admin, Map.of());
        // Each save leaves out one more required value in turn, room, customer, check-in,
        // checkout, so every refusal message is shown to come from its own check; equal check-in
        // and checkout times are refused as well.
        refused(post(admin, "/yuyue/save", Map.of("userid", customer, "checkinTime", "2031-06-01 14:00:00")), "请选择房间");
        refused(post(admin, "/yuyue/save", stay(room, "2031-06-01 14:00:00", "2031-06-02 12:00:00")), "请选择客户");
        refused(post(admin, "/yuyue/save", Map.of("minid", room, "userid", customer)), "请选择入住时间");
        refused(post(admin, "/yuyue/save", Map.of("minid", room, "userid", customer, "checkinTime", "2031-06-01 14:00:00")), "请选择离店时间");
        refused(post(admin, "/yuyue/save", stay(room, customer, "2031-06-02 14:00:00", "2031-06-02 14:00:00")), "离店时间必须晚于入住时间");
        refused(post(admin, "/yuyue/save", stay(newRoom(admin, Map.of("roomStatus", "维修中")), customer,
                "2031-06-01 14:00:00", "2031-06-02 12:00:00")), "当前房间不可预订");

        // With a stay from 06-01 14:00 to 06-03 12:00, the next save overlaps its end and the one
        // after overlaps its start by a single hour; both are refused.
        ok(post(admin, "/yuyue/save", stay(room, customer, "2031-06-01 14:00:00", "2031-06-03 12:00:00")));
        refused(post(admin, "/yuyue/save", stay(room, customer, "2031-06-02 14:00:00", "2031-06-04 12:00:00")), "所选时段不可预订");
        refused(post(admin, "/yuyue/save", stay(room, customer, "2031-05-31 14:00:00", "2031-06-01 15:00:00")), "所选时段不可预订");
        // a stay may begin when the other ends
        Map<String, Object> next = new HashMap<>(Map.of("minid", room, "userid", customer, "shij", "2031-06-03 12:00:00", "count", 2));
        ok(post(admin, "/yuyue/save", next));
        assertEquals("2031-06-05 12:00:00", order(admin, room).get("checkoutTime").asText());
    }

    @Test
    void editRechecksDatesWithoutCountingItselfAndOnlyBeforeCheckIn() throws Exception {
        String admin = adminToken();
        String customer = ok(get(newCustomer(unique("guest")), "/auth/me")).at("/data/id").asText();
        String room = newRoom(admin, Map.of("price", 100));
        // The later stay is made first so that, after the second booking, order(admin, room)
        // returns the 1 July stay.
        ok(post(admin, "/yuyue/save", stay(room, customer, "2031-07-10 14:00:00", "2031-07-12 12:00:00")));
        String later = order(admin, room).get("id").asText();
        ok(post(admin, "/yuyue/save", stay(room, customer, "2031-07-01 14:00:00", "2031-07-03 12:00:00")));
        String first = order(admin, room).get("id").asText();

        // Moving the first stay to 07-02..07-05 overlaps its own old dates, which is accepted, and
        // gives 3 nights and revenue of 3 × 100 = 300.
        Map<String, Object> edit = stay(room, customer, "2031-07-02 14:00:00", "2031-07-05 12:00:00");
        edit.put("id", first);
        ok(post(admin, "/yuyue/save", edit));
        JsonNode changed = ok(get(admin, "/yuyue/detail", "id", first)).get("data");
        assertEquals(3, changed.get("count").asInt());
        assertEquals(300, revenueOf(admin, first).get("amount").asInt());

        // A checkout on 07-11 runs into the later stay starting 07-10, so the edit is refused.
        edit.put("checkoutTime", "2031-07-11 12:00:00");
        refused(post(admin, "/yuyue/save", edit), "所选时段不可预订");

        // Once the later order is checked in, changing its dates is refused.
        ok(post(admin, "/checkin/save", Map.of("orderId", later)));
        Map<String, Object> moveCheckedIn = stay(room, customer, "2031-08-01 14:00:00", "2031-08-02 12:00:00");
        moveCheckedIn.put("id", later);
        refused(post(admin, "/yuyue/save", moveCheckedIn), "当前订单状态不允许修改");
    }

    @Test
    void checkInAndCheckOutMoveOrderRoomAndRevenue() throws Exception {
        String admin = adminToken();
        String customer = ok(get(newCustomer(unique("guest")), "/auth/me")).at("/data/id").asText();
        String room = newRoom(admin, Map.of());
        refused(post(admin, "/checkin/save", Map.of()), "请选择预订订单");
        ok(post(admin, "/yuyue/save", stay(room, customer, "2031-09-01 14:00:00", "2031-09-02 12:00:00")));
        String orderId = order(admin, room).get("id").asText();
        // Checking out an order that was never checked in is refused.
        refused(post(admin, "/checkin/save", Map.of("orderId", orderId, "status", "checked_out")), "请先办理入住");

        // The list filter uses the label 在住 and finds the record stored as checked_in; check-in
        // also posts the revenue and marks the room occupied.
        ok(post(admin, "/checkin/save", Map.of("orderId", orderId, "guestCount", 2, "deposit", 100)));
        JsonNode stay = get(admin, "/checkin/list", "orderId", orderId, "status", "在住").at("/data/records/0");
        assertEquals(2, stay.get("guestCount").asInt());
        assertEquals("checked_in", order(admin, room).get("status").asText());
        assertEquals("occupied", roomStatus(admin, room));
        assertEquals("posted", revenueOf(admin, orderId).get("status").asText());
        refused(post(admin, "/checkin/save", Map.of("orderId", orderId)), "该订单已办理入住");
        String otherRoom = newRoom(admin, Map.of());
        ok(post(admin, "/yuyue/save", stay(otherRoom, customer, "2031-09-01 14:00:00", "2031-09-02 12:00:00")));
        // The check-in record's id is paired with another room's order, so the save is refused
        // before anything is checked out.
        refused(post(admin, "/checkin/save", Map.of("id", stay.get("id").asText(), "orderId", order(admin, otherRoom).get("id").asText(),
                "status", "checked_out")), "入住记录与订单不符");

        // Checkout needs only the order id; the record is found from it, keeps its deposit, the
        // order becomes completed and the room goes to cleaning.
        ok(post(admin, "/checkin/save", Map.of("orderId", orderId, "status", "checked_out")));
        JsonNode out = ok(get(admin, "/checkin/detail", "id", stay.get("id").asText())).get("data");
        assertEquals("checked_out", out.get("status").asText());
        assertEquals(100, out.get("deposit").asInt());
        assertEquals("completed", order(admin, room).get("status").asText());
        assertEquals("cleaning", roomStatus(admin, room));
        refused(post(admin, "/checkin/save", Map.of("orderId", orderId)), "当前订单状态不允许办理入住");

        ok(get(admin, "/checkin/delete", "id", stay.get("id").asText()));
        assertEquals(0, get(admin, "/checkin/list", "orderId", orderId).at("/data/total").asInt());
    }

    @Test
    void cancelClosesRevenueAndReleasesTheRoomOnlyWhenFree() throws Exception {
        String admin = adminToken();
        String customer = newCustomer(unique("guest"));
        String room = newRoom(admin, Map.of());
        // The customer books two separate stays on the same room through the site, so the room
        // status depends on both.
        ok(post(customer, "/webu/yuyue/save", stay(room, "2031-10-01 14:00:00", "2031-10-02 12:00:00")));
        String first = order(admin, room).get("id").asText();
        ok(post(customer, "/webu/yuyue/save", stay(room, "2031-10-05 14:00:00", "2031-10-06 12:00:00")));
        String second = order(admin, room).get("id").asText();

        // A new customer's token cannot cancel an order made by someone else.
        refused(get(newCustomer(unique("other")), "/yuyue/delete", "id", first), "无权取消该订单");
        ok(get(customer, "/yuyue/delete", "id", first));
        assertEquals("cancelled", get(admin, "/yuyue/detail", "id", first).at("/data/status").asText());
        assertEquals("cancelled", revenueOf(admin, first).get("status").asText());
        // The room stays reserved after the first cancel because the second order is still active;
        // cancelling that one too frees the room.
        assertEquals("reserved", roomStatus(admin, room));
        refused(get(customer, "/yuyue/delete", "id", first), "当前订单已取消");

        ok(get(admin, "/yuyue/delete", "id", second));
        assertEquals("available", roomStatus(admin, room));
    }

    @Test
    void cancelRefusesStartedAndCheckedInOrders() throws Exception {
        String admin = adminToken();
        String customer = ok(get(newCustomer(unique("guest")), "/auth/me")).at("/data/id").asText();
        // Dates are built from the current clock so the stay started a day ago and ends a day from
        // now; day is 24 × 3600 × 1000 = 86,400,000 ms.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long day = 24L * 3600 * 1000;
        String past = newRoom(admin, Map.of());
        ok(post(admin, "/yuyue/save", stay(past, customer, format.format(new Date(System.currentTimeMillis() - day)),
                format.format(new Date(System.currentTimeMillis() + day)))));
        refused(get(admin, "/yuyue/delete", "id", order(admin, past).get("id").asText()), "当前订单已过入住时间，不能取消");

        String room = newRoom(admin, Map.of());
        ok(post(admin, "/yuyue/save", stay(room, customer, "2031-11-01 14:00:00", "2031-11-02 12:00:00")));
        String orderId = order(admin, room).get("id").asText();
        // A checked-in order is refused for its status rather than its start time, since its stay
        // begins in 2031.
        ok(post(admin, "/checkin/save", Map.of("orderId", orderId)));
        refused(get(admin, "/yuyue/delete", "id", orderId), "当前订单状态不允许取消");
    }

    @Test
    void revenueLedgerIsFilteredSavedAndDeleted() throws Exception {
        String admin = adminToken();
        // The order id is a unique made-up value; a revenue row is saved without any reservation
        // behind it.
        String orderId = unique("ord");
        ok(post(admin, "/revenue/save", Map.of("orderId", orderId, "itemName", "加床", "amount", 80, "payTime", "2031-12-01 10:00:00")));
        JsonNode row = revenueOf(admin, orderId);
        assertEquals("已入账", row.get("status").asText());
        String id = row.get("id").asText();
        // payTimeL 12-01 and payTimeR 12-02 include the 10:00 payment on 12-01, while payTimeL
        // 12-02 alone excludes it.
        assertEquals(1, get(admin, "/revenue/list", "orderId", orderId, "payTimeL", "2031-12-01", "payTimeR", "2031-12-02").at("/data/total").asInt());
        assertEquals(0, get(admin, "/revenue/list", "orderId", orderId, "payTimeL", "2031-12-02").at("/data/total").asInt());
        // The row shows the label 已入账, and a status filter of posted does not find it.
        assertEquals(0, get(admin, "/revenue/list", "orderId", orderId, "status", "posted").at("/data/total").asInt());

        ok(post(admin, "/revenue/save", Map.of("id", id, "orderId", orderId, "amount", 90, "status", "refunded")));
        JsonNode edited = ok(get(admin, "/revenue/detail", "id", id)).get("data");
        assertEquals(90, edited.get("amount").asInt());
        assertEquals("refunded", edited.get("status").asText());
        ok(get(admin, "/revenue/delete", "id", id));
        // Detail of a deleted revenue row returns null data instead of a refusal.
        assertTrue(get(admin, "/revenue/detail", "id", id).get("data").isNull());
    }

    @Test
    void dashboardCountsAndChartsFollowTheRows() throws Exception {
        String admin = adminToken();
        // Cards are read before and after, so rows left by other tests cancel out and only the
        // differences are asserted.
        Map<String, Integer> before = cards();
        String customer = ok(get(newCustomer(unique("guest")), "/auth/me")).at("/data/id").asText();
        String booked = newRoom(admin, Map.of());
        String occupied = newRoom(admin, Map.of("price", 500));
        ok(post(admin, "/yuyue/save", stay(booked, customer, "2039-01-02 14:00:00", "2039-01-03 12:00:00")));
        ok(post(admin, "/yuyue/save", stay(occupied, customer, "2039-01-02 14:00:00", "2039-01-03 12:00:00")));
        // Of the two 2039 bookings, one is checked in, so the cards gain 2 rooms, 1 pending order,
        // 1 occupied room and the 1 new customer.
        ok(post(admin, "/checkin/save", Map.of("orderId", order(admin, occupied).get("id").asText())));

        Map<String, Integer> after = cards();
        assertEquals(before.get("房间总数") + 2, after.get("房间总数"));
        assertEquals(before.get("待入住订单") + 1, after.get("待入住订单"));
        assertEquals(before.get("在住房间") + 1, after.get("在住房间"));
        assertEquals(before.get("客户总数") + 1, after.get("客户总数"));

        // The charts are read by position: entry 4 counts bookings by check-in date as MM-dd,
        // entry 5 counts revenue by date and entry 6 counts rooms by status.
        JsonNode charts = ok(post(null, "/hello", Map.of())).get("data");
        JsonNode bookings = charts.get(4);
        assertEquals("01-02", bookings.at("/names/0").asText());
        // Both stays start on 2039-01-02; other tests' rows may share that date, so at least 2 is
        // asserted.
        assertTrue(bookings.at("/values/0").asInt() >= 2);
        String today = new SimpleDateFormat("MM-dd").format(new Date());
        JsonNode revenue = charts.get(5);
        // The revenue posted at check-in today appears under today's MM-dd.
        assertTrue(revenue.get("names").toString().contains(today), revenue.toString());
        assertTrue(charts.get(6).get("names").toString().contains("occupied"));
        assertEquals(charts.get(6).get("dtos").size(), charts.get(6).get("values").size());
    }

    /**
     * Only the entries of type n are cards, each keyed by its name with its integer value; the
     * chart entries are skipped.
     */
    private Map<String, Integer> cards() throws Exception {
        Map<String, Integer> cards = new HashMap<>();
        ok(post(null, "/hello", Map.of())).get("data").forEach(chart -> {
            if ("n".equals(chart.get("type").asText())) {
                cards.put(chart.get("name").asText(), chart.get("value").asInt());
            }
        });
        return cards;
    }
}
