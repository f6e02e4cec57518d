/*
 * Brings the database schema and its seed data up to date each time the application starts, by
 * running as a Spring CommandLineRunner. init opens one JDBC connection and runs raw SQL steps in
 * a fixed order. First it creates the legacy tb_ tables and their extra columns, then the biz_ and
 * sys_ tables, then fills legacy defaults and seed rows, copies legacy rows into empty biz_
 * tables, and rewrites status values into English codes in both table sets. After that connection
 * closes, three steps go through the MyBatis-Plus services: user sync, role upsert, and menu
 * upsert with role-menu binding. Each step is wrapped so that a failure is printed and the next
 * step still runs.
 */
package com.beldera.component.config;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.beldera.entity.SysMenu;
import com.beldera.entity.SysRole;
import com.beldera.entity.SysRoleMenu;
import com.beldera.service.SysMenuService;
import com.beldera.service.SysRoleMenuService;
import com.beldera.service.SysRoleService;
import com.beldera.service.SysUserService;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.stereotype.Component;

/**
 * Spring creates this component and calls run once after the application context has started. The
 * injected services and data source are its only state, and it keeps nothing between calls.
 */
@Component
public class SchemaInitializer implements CommandLineRunner {

    /**
     * Used only by init to open the single JDBC connection that the six SQL steps share.
     */
    @Autowired
    private DataSource dataSource;
    /**
     * Used only by the syncLegacyUsers step, which runs after the JDBC connection has closed.
     */
    @Autowired
    private SysUserService sysUserService;
    @Autowired
    private SysRoleService sysRoleService;
    @Autowired
    private SysMenuService sysMenuService;
    @Autowired
    private SysRoleMenuService sysRoleMenuService;

    /**
     * Delegates to init and catches what escapes it. Step failures are already caught inside
     * safeRun, so this mainly catches a failure to obtain the connection, or to close it.
     */
    @Override
    public void run(String... args) throws Exception {
        try {
            init();
        } catch (Exception e) {
            // Log the error but don't fail the application startup
            System.err.println("Schema initialization encountered an error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Step order matters: later SQL steps read columns and rows that earlier steps create. The
     * service steps run after the JDBC connection is closed, so they get connections of their own
     * through the services.
     */
    public void init() throws Exception {
        // The same connection is passed to every SQL step, and try-with-resources closes it before
        // the service steps begin.
        try (Connection connection = dataSource.getConnection()) {
            // Must come first. It adds checkin_time, guest_count and the other columns to tb_yuyue
            // and tb_minsu, which seedLegacyBridge and migrateLegacyToBiz select by name.
            safeRun("createLegacyBridgeTables", () -> createLegacyBridgeTables(connection));
            // The biz_ tables must exist before migrateLegacyToBiz, because its tableCount query
            // on a missing table would throw and skip every later copy.
            safeRun("createBizTables", () -> createBizTables(connection));
            safeRun("createSystemTables", () -> createSystemTables(connection));
            // Runs before the migration, so the defaults it writes (room_status, floor_id,
            // checkout_time, guest_count) are copied into biz_ tables with the rows.
            safeRun("seedLegacyBridge", () -> seedLegacyBridge(connection));
            safeRun("migrateLegacyToBiz", () -> migrateLegacyToBiz(connection));
            // Runs after the migration, so rows that were copied with raw legacy status labels are
            // also rewritten to the English codes.
            safeRun("normalizeBizData", () -> normalizeBizData(connection));
        }
        
        // The three service steps are independent of the JDBC connection above. Each still goes
        // through safeRun, so one failure does not stop the next.
        safeRun("syncLegacyUsers", () -> sysUserService.syncLegacyUsers());
        // Roles are upserted before menus because seedSystemMenus binds menus to these same role
        // ids.
        safeRun("seedSystemRoles", () -> seedSystemRoles());
        safeRun("seedSystemMenus", () -> seedSystemMenus());
        
        System.out.println("Schema initialization completed successfully. Application should continue running.");
    }

    /**
     * Lets the step lambdas throw checked exceptions such as SQLException, which
     * java.lang.Runnable does not allow.
     */
    @FunctionalInterface
    private interface ThrowingRunnable {
        void run() throws Exception;
    }

    /**
     * Prints only the step name and the exception message, with no stack trace, then returns
     * normally. Statements that ran inside the step before the failure are not undone by this
     * method.
     */
    private void safeRun(String step, ThrowingRunnable action) {
        try {
            action.run();
        } catch (Exception e) {
            System.err.println("Schema init step [" + step + "] failed: " + e.getMessage());
        }
    }

    /**
     * CREATE TABLE IF NOT EXISTS leaves an existing table as it is, so columns added to these
     * definitions later do not reach an older table. Only tb_minsu and tb_yuyue are patched column
     * by column below.
     */
    private void createLegacyBridgeTables(Connection connection) throws SQLException {
        execute(connection,
                "CREATE TABLE IF NOT EXISTS tb_floor (id VARCHAR(32) NOT NULL PRIMARY KEY," +
                        "name VARCHAR(32) NULL," +
                        "code VARCHAR(32) NULL," +
                        "sort_num INT NULL," +
                        "remark VARCHAR(255) NULL)");

        execute(connection,
                "CREATE TABLE IF NOT EXISTS tb_checkin (id VARCHAR(32) NOT NULL PRIMARY KEY," +
                        "order_id VARCHAR(32) NULL," +
                        "userid VARCHAR(32) NULL," +
                        "minid VARCHAR(32) NULL," +
                        "checkin_time DATETIME NULL," +
                        "checkout_time DATETIME NULL," +
                        "guest_count INT NULL," +
                        "deposit DOUBLE NULL," +
                        "status VARCHAR(32) NULL," +
                        "remark VARCHAR(255) NULL)");

        execute(connection,
                "CREATE TABLE IF NOT EXISTS tb_role_config (id VARCHAR(32) NOT NULL PRIMARY KEY," +
                        "name VARCHAR(32) NULL," +
                        "role_key VARCHAR(32) NULL," +
                        "remark VARCHAR(255) NULL)");

        execute(connection,
                "CREATE TABLE IF NOT EXISTS tb_menu_config (id VARCHAR(32) NOT NULL PRIMARY KEY," +
                        "name VARCHAR(64) NULL," + 
                        "path VARCHAR(128) NULL," +
                        "role_codes VARCHAR(255) NULL," +
                        "sort_num INT NULL," +
                        "remark VARCHAR(255) NULL)");

        execute(connection,
                "CREATE TABLE IF NOT EXISTS tb_revenue (id VARCHAR(32) NOT NULL PRIMARY KEY," +
                        "order_id VARCHAR(32) NULL," +
                        "item_name VARCHAR(64) NULL," +
                        "amount DOUBLE NULL," +
                        "pay_type VARCHAR(32) NULL," +
                        "pay_time DATETIME NULL," +
                        "status VARCHAR(32) NULL," +
                        "remark VARCHAR(255) NULL)");

        // tb_minsu and tb_yuyue are not created anywhere in this class. They are altered only when
        // they already exist, and ensureColumn skips any column that is already there, so repeated
        // startups add nothing twice.
        if (tableExists(connection, "tb_minsu")) {
            ensureColumn(connection, "tb_minsu", "room_status", "VARCHAR(32) NULL COMMENT '房态'");
            ensureColumn(connection, "tb_minsu", "floor_id", "VARCHAR(32) NULL COMMENT '楼层'");
        }
        if (tableExists(connection, "tb_yuyue")) {
            ensureColumn(connection, "tb_yuyue", "checkin_time", "DATETIME NULL COMMENT '入住时间'");
            ensureColumn(connection, "tb_yuyue", "checkout_time", "DATETIME NULL COMMENT '离店时间'");
            ensureColumn(connection, "tb_yuyue", "guest_count", "INT NULL COMMENT '入住人数'");
            ensureColumn(connection, "tb_yuyue", "contact_name", "VARCHAR(32) NULL COMMENT '联系人'");
            ensureColumn(connection, "tb_yuyue", "contact_phone", "VARCHAR(20) NULL COMMENT '联系电话'");
        }
    }

    /**
     * Each biz_ table repeats the column names of its legacy counterpart. migrateLegacyToBiz
     * depends on this, because it copies rows column by column under the same names.
     */
    private void createBizTables(Connection connection) throws SQLException {
        execute(connection,
                "CREATE TABLE IF NOT EXISTS biz_floor (id VARCHAR(32) NOT NULL PRIMARY KEY," +
                        "name VARCHAR(32) NULL," +
                        "code VARCHAR(32) NULL," +
                        "sort_num INT NULL," +
                        "remark VARCHAR(255) NULL)");

        execute(connection,
                "CREATE TABLE IF NOT EXISTS biz_room_type (id VARCHAR(32) NOT NULL PRIMARY KEY," +
                        "name VARCHAR(32) NULL," +
                        "shuom VARCHAR(255) NULL)");

        // The column named count is quoted with backticks, MySQL identifier quoting, here and in
        // every statement that selects or inserts it.
        execute(connection,
                "CREATE TABLE IF NOT EXISTS biz_room (id VARCHAR(32) NOT NULL PRIMARY KEY," +
                        "showpic VARCHAR(255) NULL," +
                        "showtitle VARCHAR(25) NULL," +
                        "showdesc VARCHAR(30) NULL," +
                        "showdetail TEXT NULL," +
                        "publishtime DATE NULL," +
                        "vv VARCHAR(255) NULL," +
                        "pic VARCHAR(255) NULL," +
                        "name VARCHAR(18) NULL," +
                        "numb VARCHAR(32) NULL," +
                        "type VARCHAR(255) NULL," +
                        "price DOUBLE NULL," +
                        "`count` INT NULL," +
                        "room_status VARCHAR(32) NULL," +
                        "floor_id VARCHAR(32) NULL," +
                        "sjid VARCHAR(32) NULL," +
                        "typeid VARCHAR(32) NULL," +
                        "place VARCHAR(255) NULL," +
                        "sheshi VARCHAR(255) NULL)");

        execute(connection,
                "CREATE TABLE IF NOT EXISTS biz_reservation (id VARCHAR(32) NOT NULL PRIMARY KEY," +
                        "userid VARCHAR(32) NULL," +
                        "minid VARCHAR(32) NULL," +
                        "shij DATETIME NULL," +
                        "checkin_time DATETIME NULL," +
                        "checkout_time DATETIME NULL," +
                        "shangjid VARCHAR(32) NULL," +
                        "price DOUBLE NULL," +
                        "`count` INT NULL," +
                        "guest_count INT NULL," +
                        "contact_name VARCHAR(32) NULL," +
                        "contact_phone VARCHAR(20) NULL," +
                        "tprice DOUBLE NULL," +
                        "status VARCHAR(255) NULL," +
                        "score VARCHAR(255) NULL," +
                        "pingj VARCHAR(255) NULL," +
                        "createtime DATETIME NULL)");

        execute(connection,
                "CREATE TABLE IF NOT EXISTS biz_checkin (id VARCHAR(32) NOT NULL PRIMARY KEY," +
                        "order_id VARCHAR(32) NULL," +
                        "userid VARCHAR(32) NULL," +
                        "minid VARCHAR(32) NULL," +
                        "checkin_time DATETIME NULL," +
                        "checkout_time DATETIME NULL," +
                        "guest_count INT NULL," +
                        "deposit DOUBLE NULL," +
                        "status VARCHAR(32) NULL," +
                        "remark VARCHAR(255) NULL)");

        execute(connection,
                "CREATE TABLE IF NOT EXISTS biz_revenue (id VARCHAR(32) NOT NULL PRIMARY KEY," +
                        "order_id VARCHAR(32) NULL," +
                        "item_name VARCHAR(64) NULL," +
                        "amount DOUBLE NULL," +
                        "pay_type VARCHAR(32) NULL," +
                        "pay_time DATETIME NULL," +
                        "status VARCHAR(32) NULL," +
                        "remark VARCHAR(255) NULL)");

        execute(connection,
                "CREATE TABLE IF NOT EXISTS biz_notice (id VARCHAR(32) NOT NULL PRIMARY KEY," +
                        "title VARCHAR(255) NULL," +
                        "content VARCHAR(255) NULL," +
                        "createtime DATETIME NULL)");

        execute(connection,
                "CREATE TABLE IF NOT EXISTS biz_feedback (id VARCHAR(32) NOT NULL PRIMARY KEY," +
                        "userid VARCHAR(32) NULL," +
                        "shangjid VARCHAR(32) NULL," +
                        "title VARCHAR(255) NULL," +
                        "content VARCHAR(255) NULL," +
                        "createtime DATETIME NULL," +
                        "reply VARCHAR(255) NULL)");
    }

    /**
     * The system tables that the sys_ services read and write. The ensureColumn calls at the end
     * add the profile columns to a sys_user table that already existed without them, because the
     * CREATE statement does not alter an existing table.
     */
    private void createSystemTables(Connection connection) throws SQLException {
        execute(connection,
                "CREATE TABLE IF NOT EXISTS sys_user (id VARCHAR(32) NOT NULL PRIMARY KEY," +
                        "username VARCHAR(32) NULL," + 
                        "password_hash VARCHAR(255) NULL," +
                        "real_name VARCHAR(32) NULL," + 
                        "phone VARCHAR(20) NULL," + 
                        "gender VARCHAR(10) NULL," + 
                        "id_card VARCHAR(32) NULL," +
                        "age INT NULL," + 
                        "place VARCHAR(255) NULL," + 
                        "jies VARCHAR(255) NULL," + 
                        "tese VARCHAR(255) NULL," + 
                        "jianjie VARCHAR(255) NULL," + 
                        "avatar VARCHAR(255) NULL," +
                        "role_code VARCHAR(32) NULL," + 
                        "enabled INT NULL," + 
                        "create_time DATETIME NULL)");

        execute(connection,
                "CREATE TABLE IF NOT EXISTS sys_role (id VARCHAR(32) NOT NULL PRIMARY KEY," +
                        "code VARCHAR(32) NULL," +
                        "name VARCHAR(32) NULL," +
                        "description VARCHAR(255) NULL," + 
                        "enabled INT NULL," + 
                        "sort_no INT NULL)");

        execute(connection,
                "CREATE TABLE IF NOT EXISTS sys_menu (id VARCHAR(32) NOT NULL PRIMARY KEY," +
                        "parent_id VARCHAR(32) NULL," + 
                        "name VARCHAR(64) NULL," +
                        "path VARCHAR(128) NULL," +
                        "component VARCHAR(128) NULL," +
                        "menu_type VARCHAR(32) NULL," + 
                        "perms VARCHAR(128) NULL," + 
                        "icon VARCHAR(64) NULL," +
                        "visible INT NULL," +
                        "enabled INT NULL," +
                        "sort_no INT NULL)");

        execute(connection,
                "CREATE TABLE IF NOT EXISTS sys_role_menu (id VARCHAR(32) NOT NULL PRIMARY KEY," +
                        "role_id VARCHAR(32) NULL," + 
                        "menu_id VARCHAR(32) NULL)");
                        
        // Ensure additional columns exist
        ensureColumn(connection, "sys_user", "age", "INT NULL");
        ensureColumn(connection, "sys_user", "place", "VARCHAR(255) NULL");
        ensureColumn(connection, "sys_user", "jies", "VARCHAR(255) NULL");
        ensureColumn(connection, "sys_user", "tese", "VARCHAR(255) NULL");
        ensureColumn(connection, "sys_user", "jianjie", "VARCHAR(255) NULL");
    }

    /**
     * Fills defaults in the legacy tables, then inserts fixed seed rows that are keyed by id. The
     * two try blocks are separate, so a SQL failure on tb_minsu still lets tb_yuyue be processed,
     * and neither failure stops the seed inserts that follow.
     */
    private void seedLegacyBridge(Connection connection) throws SQLException {
        try {
            if (tableExists(connection, "tb_minsu")) {
                // The default 'floor001' is the id of the first floor row seeded further down, so
                // rooms without a floor point at a row that this method creates.
                execute(connection, "UPDATE tb_minsu SET room_status='available' WHERE room_status IS NULL OR room_status=''");
                execute(connection, "UPDATE tb_minsu SET floor_id='floor001' WHERE floor_id IS NULL OR floor_id=''");
            }
        } catch (SQLException e) {
            System.err.println("seedLegacyBridge tb_minsu: " + e.getMessage());
        }
        try {
            if (tableExists(connection, "tb_yuyue")) {
                // shij is preferred over start_time as the source of checkin_time. If neither
                // column exists, checkin_time stays null and the checkout update below skips those
                // rows.
                if (columnExists(connection, "tb_yuyue", "shij")) {
                    execute(connection, "UPDATE tb_yuyue SET checkin_time=shij WHERE checkin_time IS NULL AND shij IS NOT NULL");
                } else if (columnExists(connection, "tb_yuyue", "start_time")) {
                    execute(connection, "UPDATE tb_yuyue SET checkin_time=start_time WHERE checkin_time IS NULL AND start_time IS NOT NULL");
                }
                // Derives checkout from check-in plus count days, with a missing count treated as
                // 1. For example, a row with count 3 gets a checkout three days after its check-in
                // time, and a row with count NULL gets one day after.
                execute(connection,
                        "UPDATE tb_yuyue SET checkout_time=DATE_ADD(checkin_time, INTERVAL IFNULL(`count`,1) DAY) WHERE checkout_time IS NULL AND checkin_time IS NOT NULL");
                // Forces a guest count of at least one: NULL, 0 and negative values all become 1.
                execute(connection, "UPDATE tb_yuyue SET guest_count=1 WHERE guest_count IS NULL OR guest_count < 1");
            }
        } catch (SQLException e) {
            System.err.println("seedLegacyBridge tb_yuyue: " + e.getMessage());
        }

        // Each INSERT ... SELECT ... WHERE NOT EXISTS adds its row only when no row with that id
        // exists, and it never updates an existing row. Edited seed rows therefore keep their
        // edits across restarts.
        execute(connection,
                "INSERT INTO tb_floor (id,name,code,sort_num,remark) SELECT 'floor001','一层','F1',1,'前台与大厅区域' WHERE NOT EXISTS (SELECT 1 FROM tb_floor WHERE id='floor001')");
        execute(connection,
                "INSERT INTO tb_floor (id,name,code,sort_num,remark) SELECT 'floor002','二层','F2',2,'标准客房区域' WHERE NOT EXISTS (SELECT 1 FROM tb_floor WHERE id='floor002')");
        // The role_key values admin, merchant and user are the same codes that seedSystemRoles
        // writes to sys_role.
        execute(connection,
                "INSERT INTO tb_role_config (id,name,role_key,remark) SELECT 'role_admin','管理员','admin','系统管理员，拥有全部后台权限' WHERE NOT EXISTS (SELECT 1 FROM tb_role_config WHERE id='role_admin')");
        execute(connection,
                "INSERT INTO tb_role_config (id,name,role_key,remark) SELECT 'role_staff','员工','merchant','负责房态、预订、入住和流水处理' WHERE NOT EXISTS (SELECT 1 FROM tb_role_config WHERE id='role_staff')");
        execute(connection,
                "INSERT INTO tb_role_config (id,name,role_key,remark) SELECT 'role_customer','客户','user','客户端下单与订单查询' WHERE NOT EXISTS (SELECT 1 FROM tb_role_config WHERE id='role_customer')");
        // role_codes holds comma-separated role keys. Each path equals the sys_menu root path plus
        // the matching child path from seedSystemMenus.
        execute(connection,
                "INSERT INTO tb_menu_config (id,name,path,role_codes,sort_num,remark) SELECT 'menu_merchant','员工管理','/hello/beldera/merchant','admin,merchant',1,'维护员工档案与账号' WHERE NOT EXISTS (SELECT 1 FROM tb_menu_config WHERE id='menu_merchant')");
        execute(connection,
                "INSERT INTO tb_menu_config (id,name,path,role_codes,sort_num,remark) SELECT 'menu_user','客户管理','/hello/beldera/user','admin,merchant',2,'维护客户资料和联系方式' WHERE NOT EXISTS (SELECT 1 FROM tb_menu_config WHERE id='menu_user')");
        execute(connection,
                "INSERT INTO tb_menu_config (id,name,path,role_codes,sort_num,remark) SELECT 'menu_floor','楼层管理','/hello/beldera/floor','admin,merchant',3,'维护楼层和房间分布' WHERE NOT EXISTS (SELECT 1 FROM tb_menu_config WHERE id='menu_floor')");
        execute(connection,
                "INSERT INTO tb_menu_config (id,name,path,role_codes,sort_num,remark) SELECT 'menu_mtype','房型管理','/hello/beldera/mtype','admin,merchant',4,'维护房型信息和价格说明' WHERE NOT EXISTS (SELECT 1 FROM tb_menu_config WHERE id='menu_mtype')");
        execute(connection,
                "INSERT INTO tb_menu_config (id,name,path,role_codes,sort_num,remark) SELECT 'menu_minsu','房间管理','/hello/beldera/minsu','admin,merchant',5,'维护房态、价格和房间资料' WHERE NOT EXISTS (SELECT 1 FROM tb_menu_config WHERE id='menu_minsu')");
        execute(connection,
                "INSERT INTO tb_menu_config (id,name,path,role_codes,sort_num,remark) SELECT 'menu_yuyue','预订管理','/hello/beldera/yuyue','admin,merchant',6,'查看和处理预订订单' WHERE NOT EXISTS (SELECT 1 FROM tb_menu_config WHERE id='menu_yuyue')");
        execute(connection,
                "INSERT INTO tb_menu_config (id,name,path,role_codes,sort_num,remark) SELECT 'menu_checkin','入住管理','/hello/beldera/checkin','admin,merchant',7,'登记入住和退房信息' WHERE NOT EXISTS (SELECT 1 FROM tb_menu_config WHERE id='menu_checkin')");
        execute(connection,
                "INSERT INTO tb_menu_config (id,name,path,role_codes,sort_num,remark) SELECT 'menu_revenue','营业流水','/hello/beldera/revenue','admin,merchant',8,'查看订单收入流水' WHERE NOT EXISTS (SELECT 1 FROM tb_menu_config WHERE id='menu_revenue')");
        // The role and menu configuration entries list only admin. This matches seedSystemMenus,
        // which leaves these two menus out of the staff binding.
        execute(connection,
                "INSERT INTO tb_menu_config (id,name,path,role_codes,sort_num,remark) SELECT 'menu_role','角色管理','/hello/beldera/roleConfig','admin',9,'维护后台角色权限' WHERE NOT EXISTS (SELECT 1 FROM tb_menu_config WHERE id='menu_role')");
        execute(connection,
                "INSERT INTO tb_menu_config (id,name,path,role_codes,sort_num,remark) SELECT 'menu_menu','菜单管理','/hello/beldera/menuConfig','admin',10,'维护后台菜单可见性' WHERE NOT EXISTS (SELECT 1 FROM tb_menu_config WHERE id='menu_menu')");
        execute(connection,
                "INSERT INTO tb_menu_config (id,name,path,role_codes,sort_num,remark) SELECT 'menu_notice','系统公告','/hello/beldera/notice','admin,merchant',11,'发布运营公告' WHERE NOT EXISTS (SELECT 1 FROM tb_menu_config WHERE id='menu_notice')");
        execute(connection,
                "INSERT INTO tb_menu_config (id,name,path,role_codes,sort_num,remark) SELECT 'menu_feedback','客户反馈','/hello/beldera/tousu','admin,merchant',12,'处理客户反馈与回复' WHERE NOT EXISTS (SELECT 1 FROM tb_menu_config WHERE id='menu_feedback')");
        // This seed row already uses the normalized status code 'posted'. Because it is inserted
        // before migrateLegacyToBiz, a first run copies it into biz_revenue.
        execute(connection,
                "INSERT INTO tb_revenue (id,order_id,item_name,amount,pay_type,pay_time,status,remark) SELECT 'revenue001','order001','云上精品房',776,'线上支付','2025-12-15 10:30:00','posted','历史订单导入' WHERE NOT EXISTS (SELECT 1 FROM tb_revenue WHERE id='revenue001')");
    }

    /**
     * Each copy runs only while its biz_ target table is completely empty, so it happens once. A
     * target that holds any rows is skipped entirely and is never merged or topped up. A
     * SQLException stops the remaining copies, because safeRun wraps the whole method.
     */
    private void migrateLegacyToBiz(Connection connection) throws SQLException {
        // tableCount is evaluated first. The biz_ table was created by createBizTables, so the
        // count query can run even when the legacy table is absent.
        if (tableCount(connection, "biz_floor") == 0 && tableExists(connection, "tb_floor")) {
            execute(connection,
                    "INSERT INTO biz_floor (id,name,code,sort_num,remark) SELECT id,name,code,sort_num,remark FROM tb_floor");
        }
        // tb_mtype, tb_minsu, tb_yuyue, tb_notice and tb_tousu are not created in this class, so
        // their copies happen only when those tables already exist.
        if (tableCount(connection, "biz_room_type") == 0 && tableExists(connection, "tb_mtype")) {
            execute(connection,
                    "INSERT INTO biz_room_type (id,name,shuom) SELECT id,name,shuom FROM tb_mtype");
        }
        // room_status and floor_id can be selected from tb_minsu because createLegacyBridgeTables
        // added them whenever the table existed.
        if (tableCount(connection, "biz_room") == 0 && tableExists(connection, "tb_minsu")) {
            execute(connection,
                    "INSERT INTO biz_room (id,showpic,showtitle,showdesc,showdetail,publishtime,vv,pic,name,numb,type,price,`count`,room_status,floor_id,sjid,typeid,place,sheshi) " +
                            "SELECT id,showpic,showtitle,showdesc,showdetail,publishtime,vv,pic,name,numb,type,price,`count`,room_status,floor_id,sjid,typeid,place,sheshi FROM tb_minsu");
        }
        if (tableCount(connection, "biz_reservation") == 0 && tableExists(connection, "tb_yuyue")) {
            // This relies on tb_yuyue already having checkin_time, checkout_time, guest_count,
            // contact_name and contact_phone. createLegacyBridgeTables adds them, and that step
            // must run before this one. A table with start_time instead of shij gives checkin_time,
            // which seedLegacyBridge filled from start_time.
            String shij = columnExists(connection, "tb_yuyue", "shij") ? "shij" : "checkin_time";
            execute(connection,
                    "INSERT INTO biz_reservation (id,userid,minid,shij,checkin_time,checkout_time,shangjid,price,`count`,guest_count,contact_name,contact_phone,tprice,status,score,pingj,createtime) " +
                            "SELECT id,userid,minid," + shij + ",checkin_time,checkout_time,shangjid,price,`count`,guest_count,contact_name,contact_phone,tprice,status,score,pingj,createtime FROM tb_yuyue");
        }
        // tb_checkin and tb_revenue are created in createLegacyBridgeTables, so these copies
        // depend only on the biz_ tables being empty.
        if (tableCount(connection, "biz_checkin") == 0 && tableExists(connection, "tb_checkin")) {
            execute(connection,
                    "INSERT INTO biz_checkin (id,order_id,userid,minid,checkin_time,checkout_time,guest_count,deposit,status,remark) " +
                            "SELECT id,order_id,userid,minid,checkin_time,checkout_time,guest_count,deposit,status,remark FROM tb_checkin");
        }
        if (tableCount(connection, "biz_revenue") == 0 && tableExists(connection, "tb_revenue")) {
            execute(connection,
                    "INSERT INTO biz_revenue (id,order_id,item_name,amount,pay_type,pay_time,status,remark) " +
                            "SELECT id,order_id,item_name,amount,pay_type,pay_time,status,remark FROM tb_revenue");
        }
        // The source table name tb_tousu differs from the target name biz_feedback, but the column
        // lists are identical.
        if (tableCount(connection, "biz_notice") == 0 && tableExists(connection, "tb_notice")) {
            execute(connection,
                    "INSERT INTO biz_notice (id,title,content,createtime) SELECT id,title,content,createtime FROM tb_notice");
        }
        if (tableCount(connection, "biz_feedback") == 0 && tableExists(connection, "tb_tousu")) {
            execute(connection,
                    "INSERT INTO biz_feedback (id,userid,shangjid,title,content,createtime,reply) " +
                            "SELECT id,userid,shangjid,title,content,createtime,reply FROM tb_tousu");
        }
    }

    /**
     * Each helper returns early when the table does not exist, so legacy and biz tables are
     * normalized the same way whichever of them are present.
     */
    private void normalizeBizData(Connection connection) throws SQLException {
        normalizeRoomStatus(connection, "tb_minsu");
        normalizeRoomStatus(connection, "biz_room");
        normalizeReservationStatus(connection, "tb_yuyue");
        normalizeReservationStatus(connection, "biz_reservation");
        normalizeCheckinStatus(connection, "tb_checkin");
        normalizeCheckinStatus(connection, "biz_checkin");
        normalizeRevenueStatus(connection, "tb_revenue");
        normalizeRevenueStatus(connection, "biz_revenue");
    }

    /**
     * Each UPDATE rewrites a fixed list of labels to one code, and each list includes the code
     * itself, so a rerun leaves normalized rows unchanged. A value that appears in no list is left
     * as it is. For example, '待入住' becomes reserved, and NULL or '' becomes available.
     */
    private void normalizeRoomStatus(Connection connection, String tableName) throws SQLException {
        if (!tableExists(connection, tableName)) return;
        execute(connection, "UPDATE " + tableName + " SET room_status='available' WHERE room_status IN ('可预订','available') OR room_status IS NULL OR room_status=''");
        execute(connection, "UPDATE " + tableName + " SET room_status='reserved' WHERE room_status IN ('已预订','待入住','reserved')");
        execute(connection, "UPDATE " + tableName + " SET room_status='occupied' WHERE room_status IN ('已入住','在住','已满房','occupied')");
        execute(connection, "UPDATE " + tableName + " SET room_status='cleaning' WHERE room_status IN ('保洁中','cleaning')");
        execute(connection, "UPDATE " + tableName + " SET room_status='maintenance' WHERE room_status IN ('维修中','maintenance')");
        execute(connection, "UPDATE " + tableName + " SET room_status='disabled' WHERE room_status IN ('停用','禁用','disabled')");
    }

    /**
     * NULL and '' become confirmed, not pending. The label '待入住' maps to confirmed here, although
     * normalizeRoomStatus maps the same label to reserved for rooms.
     */
    private void normalizeReservationStatus(Connection connection, String tableName) throws SQLException {
        if (!tableExists(connection, tableName)) return;
        execute(connection, "UPDATE " + tableName + " SET status='pending' WHERE status IN ('待确认','pending')");
        execute(connection, "UPDATE " + tableName + " SET status='confirmed' WHERE status IN ('待入住','预定成功','预订成功','confirmed') OR status IS NULL OR status=''");
        execute(connection, "UPDATE " + tableName + " SET status='checked_in' WHERE status IN ('已入住','checked_in')");
        execute(connection, "UPDATE " + tableName + " SET status='completed' WHERE status IN ('已完成','completed')");
        execute(connection, "UPDATE " + tableName + " SET status='cancelled' WHERE status IN ('已取消','已退订','cancelled')");
    }

    /**
     * Only two codes exist here. NULL and '' are treated as in_house.
     */
    private void normalizeCheckinStatus(Connection connection, String tableName) throws SQLException {
        if (!tableExists(connection, tableName)) return;
        execute(connection, "UPDATE " + tableName + " SET status='in_house' WHERE status IN ('在住','入住中','in_house') OR status IS NULL OR status=''");
        execute(connection, "UPDATE " + tableName + " SET status='checked_out' WHERE status IN ('已退房','checked_out')");
    }

    /**
     * Unlike reservations, a missing revenue status becomes pending.
     */
    private void normalizeRevenueStatus(Connection connection, String tableName) throws SQLException {
        if (!tableExists(connection, tableName)) return;
        execute(connection, "UPDATE " + tableName + " SET status='pending' WHERE status IN ('待确认','pending') OR status IS NULL OR status=''");
        execute(connection, "UPDATE " + tableName + " SET status='posted' WHERE status IN ('已入账','posted')");
        execute(connection, "UPDATE " + tableName + " SET status='cancelled' WHERE status IN ('已取消','cancelled')");
        execute(connection, "UPDATE " + tableName + " SET status='refunded' WHERE status IN ('已退款','refunded')");
    }

    /**
     * The codes admin, merchant and user and the sort order 1 to 3 match the tb_role_config seed.
     * The ids sys_role_admin and sys_role_staff are the ones that bindRoleMenus uses.
     */
    private void seedSystemRoles() {
        upsertRole("sys_role_admin", "admin", "管理员", "系统管理员，拥有全部后台权限", 1, 1);
        upsertRole("sys_role_staff", "merchant", "员工", "负责房态、预订、入住和流水处理", 1, 2);
        upsertRole("sys_role_customer", "user", "客户", "客户端下单与订单查询", 1, 3);
    }

    /**
     * Upserts a fixed two-level menu tree, disables menus that are no longer used, and then
     * rebuilds the menu bindings of each seeded role from scratch.
     */
    private void seedSystemMenus() {
        // The arguments are id, parentId, name, path, component, menuType, perms, visible, enabled
        // and sortNo. The root has no parent and no component, its type is group, and its path is
        // the prefix under which the child paths sit.
        List<SysMenu> menus = Arrays.asList(
                menu("sys_menu_root", null, "业务管理", "/hello/beldera", null, "group", null, 1, 1, 0),
                menu("sys_menu_staff", "sys_menu_root", "员工管理", "/merchant", "../views/merchant/Index.vue", "menu", "merchant", 1, 1, 1),
                menu("sys_menu_customer", "sys_menu_root", "客户管理", "/user", "../views/user/Index.vue", "menu", "user", 1, 1, 2),
                menu("sys_menu_floor", "sys_menu_root", "楼层管理", "/floor", "../views/floor/Index.vue", "menu", "floor", 1, 1, 3),
                menu("sys_menu_room_type", "sys_menu_root", "房型管理", "/mtype", "../views/mtype/Index.vue", "menu", "mtype", 1, 1, 4),
                menu("sys_menu_room", "sys_menu_root", "房间管理", "/minsu", "../views/minsu/Index.vue", "menu", "minsu", 1, 1, 5),
                menu("sys_menu_reservation", "sys_menu_root", "预订管理", "/yuyue", "../views/yuyue/Index.vue", "menu", "yuyue", 1, 1, 6),
                menu("sys_menu_checkin", "sys_menu_root", "入住管理", "/checkin", "../views/checkin/Index.vue", "menu", "checkin", 1, 1, 7),
                menu("sys_menu_revenue", "sys_menu_root", "营业流水", "/revenue", "../views/revenue/Index.vue", "menu", "revenue", 1, 1, 8),
                menu("sys_menu_role", "sys_menu_root", "角色管理", "/roleConfig", "../views/roleConfig/Index.vue", "menu", "roleConfig", 1, 1, 9),
                menu("sys_menu_menu", "sys_menu_root", "菜单管理", "/menuConfig", "../views/menuConfig/Index.vue", "menu", "menuConfig", 1, 1, 10),
                menu("sys_menu_notice", "sys_menu_root", "系统公告", "/notice", "../views/notice/Index.vue", "menu", "notice", 1, 1, 11),
                menu("sys_menu_feedback", "sys_menu_root", "客户反馈", "/tousu", "../views/tousu/Index.vue", "menu", "tousu", 1, 1, 12)
        );
        // Each menu is inserted when its id is absent and otherwise overwritten field by field.
        // Edits made elsewhere to these menus are reverted on every startup.
        for (SysMenu menu : menus) {
            if (sysMenuService.getById(menu.getId()) == null) {
                sysMenuService.save(menu);
            } else {
                sysMenuService.updateById(menu);
            }
        }
        // Retired menus keep their rows but are disabled, and their bindings to every role are
        // removed.
        retireMenu("sys_menu_admin");
        retireMenu("sys_menu_news");
        retireMenu("sys_menu_comment");

        // The admin role gets all 12 child menus. The staff list has the same menus except
        // sys_menu_role and sys_menu_menu, 10 in all. Neither role is bound to sys_menu_root.
        bindRoleMenus("sys_role_admin", Arrays.asList(
                "sys_menu_staff", "sys_menu_customer", "sys_menu_floor", "sys_menu_room_type", "sys_menu_room",
                "sys_menu_reservation", "sys_menu_checkin", "sys_menu_revenue", "sys_menu_role", "sys_menu_menu",
                "sys_menu_notice", "sys_menu_feedback"
        ));
        bindRoleMenus("sys_role_staff", Arrays.asList(
                "sys_menu_staff", "sys_menu_customer", "sys_menu_floor", "sys_menu_room_type", "sys_menu_room",
                "sys_menu_reservation", "sys_menu_checkin", "sys_menu_revenue", "sys_menu_notice", "sys_menu_feedback"
        ));
        // An empty list still clears any existing bindings, so the customer role ends up with no
        // menus.
        bindRoleMenus("sys_role_customer", Arrays.asList());
    }

    /**
     * Builds an unsaved SysMenu from the given fields, in argument order. Null arguments are
     * stored as null.
     */
    private SysMenu menu(String id, String parentId, String name, String path, String component, String menuType,
                         String perms, Integer visible, Integer enabled, Integer sortNo) {
        SysMenu menu = new SysMenu();
        menu.setId(id);
        menu.setParentId(parentId);
        menu.setName(name);
        menu.setPath(path);
        menu.setComponent(component);
        menu.setMenuType(menuType);
        menu.setPerms(perms);
        menu.setVisible(visible);
        menu.setEnabled(enabled);
        menu.setSortNo(sortNo);
        return menu;
    }

    /**
     * Overwrites code, name, description, enabled and sortNo on an existing role, or fills a new
     * role with the given id. Values edited elsewhere for these three ids are reset on each
     * startup.
     */
    private void upsertRole(String id, String code, String name, String description, Integer enabled, Integer sortNo) {
        SysRole role = sysRoleService.getById(id);
        if (role == null) {
            role = new SysRole();
            role.setId(id);
        }
        role.setCode(code);
        role.setName(name);
        role.setDescription(description);
        role.setEnabled(enabled);
        role.setSortNo(sortNo);
        // A second lookup by id chooses between insert and update by primary key.
        if (sysRoleService.getById(id) == null) {
            sysRoleService.save(role);
        } else {
            sysRoleService.updateById(role);
        }
    }

    /**
     * Deletes every binding of the role and then inserts the list in order. Rebinding therefore
     * never leaves stale rows and never clashes with the generated primary keys of an earlier run.
     */
    private void bindRoleMenus(String roleId, List<String> menuIds) {
        QueryWrapper<SysRoleMenu> removeWrapper = new QueryWrapper<>();
        removeWrapper.eq("role_id", roleId);
        sysRoleMenuService.remove(removeWrapper);
        
        int i = 1;
        for (String menuId : menuIds) {
            SysRoleMenu rm = new SysRoleMenu();
            // Ids are the role id plus a 1-based position. For example, the staff role's ten menus
            // get sys_role_staff_1 through sys_role_staff_10.
            rm.setId(roleId + "_" + (i++));
            rm.setRoleId(roleId);
            rm.setMenuId(menuId);
            sysRoleMenuService.save(rm);
        }
    }

    /**
     * The menu row is disabled only when it exists. Bindings that reference the id are removed
     * either way, including bindings to menus that no longer exist.
     */
    private void retireMenu(String menuId) {
        SysMenu menu = sysMenuService.getById(menuId);
        if (menu != null) {
            menu.setEnabled(0);
            sysMenuService.updateById(menu);
        }
        QueryWrapper<SysRoleMenu> removeWrapper = new QueryWrapper<>();
        removeWrapper.eq("menu_id", menuId);
        sysRoleMenuService.remove(removeWrapper);
    }

    /**
     * Adds the column only when the metadata lookup returns no match. The ddl text is appended
     * after the column name, so a call for sys_user and age with "INT NULL" produces ALTER TABLE
     * sys_user ADD COLUMN age INT NULL. When the table itself is missing, the ALTER throws.
     */
    private void ensureColumn(Connection connection, String tableName, String columnName, String ddl) throws SQLException {
        DatabaseMetaData metaData = connection.getMetaData();
        try (ResultSet rs = metaData.getColumns(connection.getCatalog(), null, tableName, columnName)) {
            if (rs.next()) {
                return;
            }
        }
        execute(connection, "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + ddl);
    }

    /**
     * Searches the connection's current catalog across all schemas and matches only objects of
     * type TABLE, so a view with the same name does not count as existing.
     */
    private boolean tableExists(Connection connection, String tableName) throws SQLException {
        DatabaseMetaData metaData = connection.getMetaData();
        try (ResultSet rs = metaData.getTables(connection.getCatalog(), null, tableName, new String[]{"TABLE"})) {
            return rs.next();
        }
    }

    /**
     * Opens a new Statement for each call and closes it afterwards. Every SQL string is built
     * inside this class from fixed text and fixed table names.
     */
    private void execute(Connection connection, String sql) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            statement.execute(sql);
        }
    }

    /**
     * Returns the single value of COUNT(*), or 0 if the result has no row. It throws SQLException
     * when the table does not exist, which is why callers check biz_ tables that were created
     * earlier.
     */
    private int tableCount(Connection connection, String tableName) throws SQLException {
        try (Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery("SELECT COUNT(*) FROM " + tableName)) {
            if (rs.next()) {
                return rs.getInt(1);
            }
            return 0;
        }
    }

    /**
     * Uses the same metadata lookup as ensureColumn but only reports whether a matching column
     * exists, without altering anything.
     */
    private boolean columnExists(Connection connection, String tableName, String columnName) throws SQLException {
        DatabaseMetaData metaData = connection.getMetaData();
        try (ResultSet rs = metaData.getColumns(connection.getCatalog(), null, tableName, columnName)) {
            return rs.next();
        }
    }
}
