/*
 * Checks what start-up leaves in the database by querying it directly through JdbcTemplate and
 * calling the user service, without going through HTTP. The second test moves the live
 * reservations table aside, builds a legacy-shaped table with one row, runs the schema initializer
 * again and reads the converted row, then puts the original table back in a finally block so later
 * tests find their reservations unchanged.
 */
package com.beldera;

import com.beldera.component.config.SchemaInitializer;
import com.beldera.entity.AuthLoginUser;
import com.beldera.entity.SysUser;
import com.beldera.service.SysUserService;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The start makes the tables, seeds roles and menus and syncs the first admin. */
class StartupTest extends ApiTestSupport {

    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private SysUserService sysUserService;
    @Autowired
    private SchemaInitializer schemaInitializer;

    @Test
    void startCreatesSeedsAndSyncsTheAdmin() {
        List<String> tables = jdbc.queryForList("SHOW TABLES", String.class);
        assertTrue(tables.containsAll(List.of("biz_room", "biz_reservation", "biz_checkin", "biz_revenue", "biz_floor",
                "biz_room_type", "biz_notice", "biz_feedback", "sys_user", "sys_role", "sys_menu", "sys_role_menu",
                "tb_admin", "tb_merchant", "tb_user")), tables.toString());
        // Only the three seeded roles have ids starting sys_role_, and sort_no orders them admin,
        // merchant, user.
        assertEquals(List.of("admin", "merchant", "user"),
                jdbc.queryForList("SELECT code FROM sys_role WHERE id LIKE 'sys_role_%' ORDER BY sort_no", String.class));
        // The admin role is linked to 12 menus and the customer role to none.
        assertEquals(12, jdbc.queryForObject("SELECT COUNT(*) FROM sys_role_menu WHERE role_id = 'sys_role_admin'", Integer.class));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM sys_role_menu WHERE role_id = 'sys_role_customer'", Integer.class));

        SysUser admin = sysUserService.getBy("username", "admin");
        // The stored hash starts with $2a$, the BCrypt prefix, so the seeded password is not kept
        // in clear.
        assertTrue(admin.getPasswordHash().startsWith("$2a$"), admin.getPasswordHash());
        AuthLoginUser user = sysUserService.verifyLogin("admin", "123456", "admin");
        assertNotNull(user);
        assertEquals(false, user.getIsWuser());
        // The same credentials fail when the requested user type does not match the account's
        // role.
        assertNull(sysUserService.verifyLogin("admin", "123456", "user"));
    }

    @Test
    void startMigratesLegacyReservationsThatKeepTheirStartInStartTime() throws Exception {
        jdbc.execute("RENAME TABLE biz_reservation TO biz_reservation_kept");
        try {
            jdbc.execute("CREATE TABLE tb_yuyue (id VARCHAR(32) PRIMARY KEY, userid VARCHAR(32), minid VARCHAR(32), start_time DATETIME,"
                    + " shangjid VARCHAR(32), price DOUBLE, `count` INT, tprice DOUBLE, status VARCHAR(255), score VARCHAR(255),"
                    + " pingj VARCHAR(255), createtime DATETIME)");
            jdbc.update("INSERT INTO tb_yuyue (id, start_time, `count`, status) VALUES ('legacy1', '2030-01-01 14:00:00', 2, '预订成功')");
            schemaInitializer.init();
            assertEquals("2030-01-01 14:00:00 2030-01-03 14:00:00 confirmed", jdbc.queryForObject(
                    "SELECT CONCAT_WS(' ', shij, checkout_time, status) FROM biz_reservation WHERE id = 'legacy1'", String.class));
        } finally {
            // The rebuilt biz_reservation is dropped before the rename, because the kept table
            // cannot be renamed onto a name that still exists.
            jdbc.execute("DROP TABLE IF EXISTS tb_yuyue, biz_reservation");
            jdbc.execute("RENAME TABLE biz_reservation_kept TO biz_reservation");
        }
    }
}
