/*
 * Exercises the catalogue endpoints end to end through the inherited request helpers: each test
 * logs in as the admin, makes its own uniquely named types, floors, staff and rooms, then reads
 * them back through the admin list and detail endpoints and the public site endpoints called with
 * no token. Since every test shares one database, assertions filter by the names or ids the test
 * itself made, or compare counts only those rows can change. The private rooms helper turns a site
 * search response into a map keyed by room id so each room's flags can be looked up directly.
 */
package com.beldera;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Home page, floors, room types, rooms and the site's room search. */
class CatalogueTest extends ApiTestSupport {

    /**
     * Five new types and seven new rooms make sure the home page has more rows than it shows, so
     * the sizes asserted below come from the server's own limits rather than from whatever is
     * already in the database.
     */
    @Test
    void welcomeShowsNoticesNewestRoomsAndAtMostFourTypes() throws Exception {
        String admin = adminToken();
        for (int i = 0; i < 5; i++) {
            ok(post(admin, "/mtype/save", Map.of("name", unique("型"))));
        }
        // newest ends up holding the id of the seventh room made; with n=1 the welcome endpoint
        // must return exactly that room, which checks that the list is ordered newest first.
        String newest = null;
        for (int i = 0; i < 7; i++) {
            newest = newRoom(admin, Map.of());
        }
        JsonNode one = ok(get(null, "/welcome", "n", "1")).get("data");
        assertEquals(1, one.get("minsuHotList").size());
        assertEquals(newest, one.at("/minsuHotList/0/id").asText());
        assertTrue(one.get("notices").isArray());
        // Without n the root path returns six rooms and four types, although at least seven rooms
        // and five types exist by now.
        JsonNode home = ok(get(null, "/")).get("data");
        assertEquals(6, home.get("minsuHotList").size());
        assertEquals(4, home.get("roomTypeList").size());
    }

    @Test
    void floorsAreSeededFilteredSortedAndEdited() throws Exception {
        String admin = adminToken();
        // Asking for 100 rows per page puts the seeded floors on the first page, and requiring F1
        // and F2 at the head of the list checks the sort order.
        List<String> codes = ok(get(admin, "/floor/list", "size", "100")).at("/data/records").findValuesAsText("code");
        assertEquals(List.of("F1", "F2"), codes.subList(0, 2));

        String code = unique("F");
        ok(post(admin, "/floor/save", Map.of("name", "三层", "code", code, "sortNum", 3)));
        JsonNode floor = get(admin, "/floor/list", "code", code).at("/data/records/0");
        // Sending the id makes this save update the floor instead of adding a second one with the
        // same code.
        ok(post(admin, "/floor/save", Map.of("id", floor.get("id").asText(), "name", "三层客房", "code", code, "sortNum", 3)));
        assertEquals("三层客房", ok(get(admin, "/floor/detail", "id", floor.get("id").asText())).at("/data/name").asText());
        // The name filter matches part of a name: 客房 finds the floor renamed to 三层客房.
        assertTrue(get(admin, "/floor/list", "name", "客房").at("/data/records").findValuesAsText("code").contains(code));
        ok(get(admin, "/floor/delete", "id", floor.get("id").asText()));
        assertEquals(0, get(admin, "/floor/list", "code", code).at("/data/total").asInt());
    }

    @Test
    void roomTypesRefuseATakenNameAndArePublicOnTheSite() throws Exception {
        String admin = adminToken();
        String name = unique("型");
        ok(post(admin, "/mtype/save", Map.of("name", name, "shuom", "一张大床")));
        // A second type with a taken name is refused with code 500 and this exact message.
        refused(post(admin, "/mtype/save", Map.of("name", name)), "类型名称 已存在！");
        // The select list is read without a token, so it shows the public site endpoint serves the
        // new type; the type is found by its unique name because other runs' types are in the list
        // too.
        JsonNode type = get(null, "/webu/mtype/list/select").get("data").findParents("name").stream()
                .filter(t -> t.get("name").asText().equals(name)).findFirst().orElseThrow();
        String id = type.get("id").asText();
        ok(post(admin, "/mtype/save", Map.of("id", id, "name", name, "shuom", "两张单床")));
        assertEquals("两张单床", ok(get(admin, "/mtype/detail", "id", id)).at("/data/shuom").asText());
        // Saving under the type's own id with its own name is accepted and leaves one row, so the
        // taken-name check leaves out the row being edited.
        assertEquals(1, get(admin, "/mtype/list", "name", name).at("/data/total").asInt());
        ok(get(admin, "/mtype/delete", "id", id));
        assertEquals(0, get(admin, "/mtype/list", "name", name).at("/data/total").asInt());
    }

    @Test
    void roomsAreSavedWithDefaultsAndRefuseTakenTitleNameOrNumber() throws Exception {
        String admin = adminToken();
        // newRoom sends no floorId, so the detail shows the default floor001 with its joined name
        // 一层, and the label 维修中 comes back stored as the code maintenance.
        String id = newRoom(admin, Map.of("roomStatus", "维修中"));
        JsonNode room = ok(get(admin, "/minsu/detail", "id", id)).get("data");
        assertEquals("floor001", room.get("floorId").asText());
        assertEquals("一层", room.at("/floorIdFrn/name").asText());
        assertEquals("maintenance", room.get("roomStatus").asText());
        assertFalse(room.get("publishtime").isNull());

        // newRoom gave title, name and number the same value, so taken is all three; each save
        // below reuses it in one field only, so every refusal comes from its own check.
        String taken = room.get("name").asText();
        refused(post(admin, "/minsu/save", Map.of("showtitle", taken, "name", unique("n"), "numb", unique("n"))), "房间标题已存在");
        refused(post(admin, "/minsu/save", Map.of("showtitle", unique("t"), "name", taken, "numb", unique("n"))), "房间名称已存在");
        refused(post(admin, "/minsu/save", Map.of("showtitle", unique("t"), "name", unique("n"), "numb", taken)), "房间号已存在");

        // Saving under the room's own id with all three taken values is accepted; as no roomStatus
        // is sent the room comes back available, and floor002 joins to 二层.
        ok(post(admin, "/minsu/save", Map.of("id", id, "showtitle", taken, "name", taken, "numb", taken, "price", 260, "floorId", "floor002")));
        room = ok(get(admin, "/minsu/detail", "id", id)).get("data");
        assertEquals(260, room.get("price").asInt());
        assertEquals("available", room.get("roomStatus").asText());
        assertEquals("二层", room.at("/floorIdFrn/name").asText());

        ok(get(admin, "/minsu/delete", "id", id));
        // A deleted room's detail is refused rather than returned empty.
        refused(get(admin, "/minsu/detail", "id", id), "房间不存在");
    }

    @Test
    void roomListFillsRelationsAveragesPricesAndShowsStaffTheirOwnRooms() throws Exception {
        String admin = adminToken();
        String staffName = unique("sj");
        String staffId = newStaff(admin, staffName);
        String typeName = unique("型");
        ok(post(admin, "/mtype/save", Map.of("name", typeName)));
        String typeId = get(admin, "/mtype/list", "name", typeName).at("/data/records/0/id").asText();
        // Two rooms at 100 and 300 belong to the new staff account, so the filtered list shows
        // total 2 and an average of (100 + 300) / 2 = 200.00; the 999 room is left out.
        String first = newRoom(admin, Map.of("sjid", staffId, "typeid", typeId, "price", 100));
        newRoom(admin, Map.of("sjid", staffId, "typeid", typeId, "price", 300));
        String notTheirs = newRoom(admin, Map.of("price", 999));

        JsonNode page = ok(get(admin, "/minsu/list", "sjid", staffId)).get("data");
        assertEquals(2, page.get("total").asInt());
        assertEquals("平均房价：200.00 元/晚", page.get("statisticInfo").asText());
        assertEquals(staffName, page.at("/records/0/sjidFrn/username").asText());
        assertEquals(typeName, page.at("/records/0/typeidFrn/name").asText());
        assertEquals("floor001", page.at("/records/0/floorIdFrn/id").asText());

        // The staff member lists without any sjid filter and still sees only their 2 rooms, so the
        // server narrows the list by the logged-in account.
        String staff = token(staffName, "pw", "merchant");
        JsonNode own = ok(get(staff, "/minsu/list")).get("data");
        assertEquals(2, own.get("total").asInt());
        refused(post(staff, "/minsu/save", Map.of("id", notTheirs, "price", 1)), "无权操作该房间");
        refused(get(staff, "/minsu/delete", "id", notTheirs), "无权操作该房间");
        // The price still reads 999, so the refused save wrote nothing.
        assertEquals(999, get(admin, "/minsu/detail", "id", notTheirs).at("/data/price").asInt());
        ok(post(staff, "/minsu/save", Map.of("id", first, "price", 120)));
        assertTrue(ok(get(admin, "/minsu/list/select")).get("data").findValuesAsText("id").contains(first));

        JsonNode web = ok(get(null, "/webu/minsu/detail", "id", first)).get("data");
        assertEquals(first, web.at("/entity/id").asText());
        assertEquals(typeName, web.at("/entity/typeidFrn/name").asText());
        // The public detail bundles the room with its joined type and between one and five
        // recommended rooms.
        assertTrue(web.get("recommends").size() > 0 && web.get("recommends").size() <= 5);
    }

    @Test
    void roomSearchLeavesOutBookedAndUnbookableRooms() throws Exception {
        String admin = adminToken();
        // The customer id comes from /auth/me with the new customer's token, since the admin
        // booking below needs it as userid.
        String customer = ok(get(newCustomer(unique("guest")), "/auth/me")).at("/data/id").asText();
        String booked = newRoom(admin, Map.of());
        String free = newRoom(admin, Map.of());
        // The booking covers the nights of 10 and 11 March, so a search from 11 to 13 March
        // overlaps it by one night.
        ok(post(admin, "/yuyue/save", Map.of("minid", booked, "userid", customer,
                "checkinTime", "2031-03-10 14:00:00", "checkoutTime", "2031-03-12 12:00:00")));
        // Rooms in maintenance, 停用 and cleaning are each unbookable whatever the dates.
        List<String> closed = List.of(newRoom(admin, Map.of("roomStatus", "maintenance")),
                newRoom(admin, Map.of("roomStatus", "停用")), newRoom(admin, Map.of("roomStatus", "cleaning")));

        // Dates without a time are accepted here; the second search sends full times and
        // availableOnly=1, the third availableOnly=true, and both forms hide unavailable rooms.
        Map<String, JsonNode> rooms = rooms(get(null, "/webu/minsu/list-web", "checkinTime", "2031-03-11", "checkoutTime", "2031-03-13"));
        assertFalse(rooms.get(booked).get("available").asBoolean());
        assertEquals("所选时段不可订", rooms.get(booked).get("smallTip").asText());
        assertTrue(rooms.get(free).get("available").asBoolean());
        assertEquals("可订", rooms.get(free).get("smallTip").asText());
        // Unavailable rooms stay in the plain list with available false; the id is the assertion
        // message so a failure names the room.
        closed.forEach(id -> assertFalse(rooms.get(id).get("available").asBoolean(), id));

        Map<String, JsonNode> only = rooms(get(null, "/webu/minsu/list-web", "checkinTime", "2031-03-11 00:00:00",
                "checkoutTime", "2031-03-13 00:00:00", "availableOnly", "1"));
        assertFalse(only.containsKey(booked));
        assertNotNull(only.get(free));
        closed.forEach(id -> assertFalse(only.containsKey(id), id));

        // the night the booking ends on is free again
        Map<String, JsonNode> after = rooms(get(null, "/webu/minsu/list-web", "checkinTime", "2031-03-12 12:00:00",
                "checkoutTime", "2031-03-13 12:00:00", "availableOnly", "true"));
        // The stay starts at 12:00 on the day the booking checks out at 12:00, so touching ends do
        // not count as an overlap.
        assertNotNull(after.get(booked));
    }

    /**
     * ok checks the response code first; rooms are keyed by id, so a room listed twice keeps its
     * last entry.
     */
    private static Map<String, JsonNode> rooms(JsonNode res) {
        Map<String, JsonNode> rooms = new HashMap<>();
        ok(res).at("/data/listData").forEach(room -> rooms.put(room.get("id").asText(), room));
        return rooms;
    }
}
