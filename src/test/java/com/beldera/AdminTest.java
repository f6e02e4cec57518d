/*
 * Checks the admin configuration over HTTP and SQL. Role and menu configs must be copied into
 * sys_role, sys_menu and sys_role_menu on save and removed again on delete. The runtime menu tree
 * must follow the caller's role, notices must reach the public site, and feedback must reach its
 * chosen staff member and carry the reply back. The count helper reads single integers through
 * JdbcTemplate.
 */
package com.beldera;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Roles, menus and the runtime menu, notices, customer feedback. */
class AdminTest extends ApiTestSupport {

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Runs a scalar query and returns its integer, such as a COUNT(*).
     */
    private int count(String sql, Object... args) {
        return jdbc.queryForObject(sql, Integer.class, args);
    }

    @Test
    void rolesAreMirroredIntoSysRoleByKey() throws Exception {
        String admin = adminToken();
        // The three built-in roles have fixed ids; size 100 lets them all fit on one page.
        assertTrue(ok(get(admin, "/roleConfig/list", "size", "100")).at("/data/records").findValuesAsText("id")
                .containsAll(List.of("role_admin", "role_staff", "role_customer")));
        // Filtering by the name 管理员 must find the admin role key.
        assertEquals("admin", get(admin, "/roleConfig/list", "name", "管理员").at("/data/records/0/roleKey").asText());

        String key = unique("desk");
        // Saving a new role config with a fresh key must create a sys_role row whose description
        // is the remark.
        ok(post(admin, "/roleConfig/save", Map.of("name", "前台", "roleKey", key, "remark", "前台接待")));
        JsonNode role = get(admin, "/roleConfig/list", "roleKey", key).at("/data/records/0");
        assertEquals("前台接待", jdbc.queryForObject("SELECT description FROM sys_role WHERE code = ?", String.class, key));

        // Renaming by id must update the config and its sys_role row, which is found by code.
        ok(post(admin, "/roleConfig/save", Map.of("id", role.get("id").asText(), "name", "前台主管", "roleKey", key)));
        assertEquals("前台主管", ok(get(admin, "/roleConfig/detail", "id", role.get("id").asText())).at("/data/name").asText());
        assertEquals("前台主管", jdbc.queryForObject("SELECT name FROM sys_role WHERE code = ?", String.class, key));

        // Deleting removes both the config and its sys_role row.
        ok(get(admin, "/roleConfig/delete", "id", role.get("id").asText()));
        assertEquals(0, count("SELECT COUNT(*) FROM sys_role WHERE code = ?", key));
        assertEquals(0, get(admin, "/roleConfig/list", "roleKey", key).at("/data/total").asInt());
    }

    @Test
    void menusAreMirroredIntoSysMenuWithTheirRoleBindings() throws Exception {
        String admin = adminToken();
        String path = "/" + unique("page");
        // The path is sent with a /hello/beldera prefix, and roleCodes is a comma list with a
        // space after the comma.
        ok(post(admin, "/menuConfig/save", Map.of("name", "报表", "path", "/hello/beldera" + path, "roleCodes", "admin, merchant", "sortNum", 30)));
        // Several configs may share the name 报表, so the test picks the one whose path ends with
        // its own suffix.
        JsonNode config = get(admin, "/menuConfig/list", "name", "报表").at("/data/records").findParents("path").stream()
                .filter(m -> m.get("path").asText().endsWith(path)).findFirst().orElseThrow();
        // The copied menu id is sys_menu_cfg_ followed by the config id.
        String menuId = "sys_menu_cfg_" + config.get("id").asText();
        // sys_menu must store the path without the /hello/beldera prefix.
        assertEquals(path, jdbc.queryForObject("SELECT path FROM sys_menu WHERE id = ?", String.class, menuId));
        // Two role codes must give two role bindings.
        assertEquals(2, count("SELECT COUNT(*) FROM sys_role_menu WHERE menu_id = ?", menuId));

        ok(post(admin, "/menuConfig/save", Map.of("id", config.get("id").asText(), "name", "报表", "path", path, "roleCodes", "admin")));
        assertEquals("admin", ok(get(admin, "/menuConfig/detail", "id", config.get("id").asText())).at("/data/roleCodes").asText());
        // Narrowing roleCodes to admin replaces the bindings, leaving only sys_role_admin.
        assertEquals(List.of("sys_role_admin"), jdbc.queryForList("SELECT role_id FROM sys_role_menu WHERE menu_id = ?", String.class, menuId));

        ok(get(admin, "/menuConfig/delete", "id", config.get("id").asText()));
        // Deleting clears both the menu row and every binding to it.
        assertEquals(0, count("SELECT COUNT(*) FROM sys_menu WHERE id = ?", menuId));
        assertEquals(0, count("SELECT COUNT(*) FROM sys_role_menu WHERE menu_id = ?", menuId));
    }

    @Test
    void runtimeMenuFollowsTheLoggedInRole() throws Exception {
        String admin = adminToken();
        // Element 2 of the admin's tree must hold the role, menu, room and check-in pages among
        // its children.
        List<String> adminPaths = ok(get(admin, "/menuConfig/runtime")).at("/data/2/children").findValuesAsText("path");
        assertTrue(adminPaths.containsAll(List.of("/roleConfig", "/menuConfig", "/minsu", "/checkin")), adminPaths.toString());

        String staff = unique("sj");
        newStaff(admin, staff);
        JsonNode tree = ok(get(token(staff, "pw", "merchant"), "/menuConfig/runtime")).get("data");
        // For staff, element 2 is the /hello/beldera group.
        assertEquals("/hello/beldera", tree.at("/2/path").asText());
        List<String> staffPaths = tree.at("/2/children").findValuesAsText("path");
        // Staff see room, reservation, check-in and revenue pages but not role or menu
        // configuration.
        assertTrue(staffPaths.containsAll(List.of("/minsu", "/yuyue", "/checkin", "/revenue")), staffPaths.toString());
        assertFalse(staffPaths.contains("/roleConfig"));
        assertFalse(staffPaths.contains("/menuConfig"));
    }

    @Test
    void noticesAreKeptAndShownOnTheSiteWithoutLogin() throws Exception {
        String admin = adminToken();
        String title = unique("公告");
        // The notice is saved without a createtime, yet the site list must show one set.
        ok(post(admin, "/notice/save", Map.of("title", title, "content", "全场八折")));
        // The public list is read without a token and searched for this test's title.
        JsonNode notice = ok(get(null, "/webu/notice/list", "size", "100")).at("/data/records").findParents("title").stream()
                .filter(n -> n.get("title").asText().equals(title)).findFirst().orElseThrow();
        assertFalse(notice.get("createtime").isNull());
        String id = notice.get("id").asText();
        // Saving with the id updates the content in place, as the public detail then shows.
        ok(post(admin, "/notice/save", Map.of("id", id, "title", title, "content", "全场七折")));
        assertEquals("全场七折", ok(get(null, "/webu/notice/detail", "id", id)).at("/data/content").asText());
        assertEquals(id, ok(get(admin, "/notice/list", "id", id)).at("/data/records/0/id").asText());
        ok(get(admin, "/notice/delete", "id", id));
        // After deletion the detail returns null data.
        assertTrue(get(admin, "/notice/detail", "id", id).get("data").isNull());
    }

    @Test
    void feedbackReachesItsStaffMemberAndGetsAReply() throws Exception {
        String admin = adminToken();
        String staffName = unique("sj");
        String staffId = newStaff(admin, staffName);
        String staff = token(staffName, "pw", "merchant");
        String customer = newCustomer(unique("guest"));
        String customerId = get(customer, "/auth/me").at("/data/id").asText();
        String other = newCustomer(unique("other"));

        // The customer addresses feedback to the new staff member; a second customer sends
        // feedback with no staff id.
        ok(post(customer, "/webu/tousu/save", Map.of("userid", customerId, "shangjid", staffId, "title", "噪音", "content", "隔壁太吵")));
        ok(post(other, "/webu/tousu/save", Map.of("userid", get(other, "/auth/me").at("/data/id").asText(), "title", "其他", "content", "x")));
        // A customer's list shows only their own feedback, total 1, with an empty reply and a set
        // createtime.
        JsonNode mine = ok(get(customer, "/webu/tousu/list")).get("data");
        assertEquals(1, mine.get("total").asInt());
        JsonNode feedback = mine.at("/records/0");
        assertEquals("", feedback.get("reply").asText());
        assertFalse(feedback.get("createtime").isNull());

        // The staff list shows only feedback addressed to that staff member, with the customer and
        // staff objects filled in.
        JsonNode addressed = ok(get(staff, "/tousu/list")).get("data");
        assertEquals(1, addressed.get("total").asInt());
        assertEquals(customerId, addressed.at("/records/0/useridFrn/id").asText());
        assertEquals(staffName, addressed.at("/records/0/shangjidFrn/username").asText());

        String id = feedback.get("id").asText();
        // The staff member saves the whole record again with a reply, which the customer then
        // reads in the site detail.
        ok(post(staff, "/tousu/save", Map.of("id", id, "userid", customerId, "shangjid", staffId, "title", "噪音",
                "content", "隔壁太吵", "reply", "已为您换房")));
        assertEquals("已为您换房", ok(get(customer, "/webu/tousu/detail", "id", id)).at("/data/reply").asText());
        // After the admin deletes the feedback, the customer's list drops to zero.
        ok(get(admin, "/tousu/delete", "id", id));
        assertEquals(0, get(customer, "/webu/tousu/list").at("/data/total").asInt());
    }
}
