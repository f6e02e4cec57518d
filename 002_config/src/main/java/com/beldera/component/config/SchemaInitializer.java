/*
 * Brings the database into the shape the rest of the application expects each time it starts, then
 * seeds roles, menus and their links. On one JDBC connection it creates missing tables and
 * columns, fills defaults and seed rows in the tb_ tables, copies tb_ rows into empty biz_ tables,
 * and rewrites status columns to fixed English codes. After that connection closes, it calls the
 * user, role and menu services to sync users and to upsert roles, menus and role-menu links. Every
 * step goes through safeRun, so a failing step is logged and the next one still runs, though later
 * steps depend on tables that earlier steps create. The statements are guarded with IF NOT EXISTS,
 * metadata checks, NOT EXISTS inserts, empty-table checks and upserts by fixed id, so the sequence
 * can repeat on every start.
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
 * Spring Boot calls run once, after the application context is ready, so the injected services and
 * data source are available by then.
 */
@Component
public class SchemaInitializer implements CommandLineRunner {
    /**
     * Used for raw JDBC work: DDL, metadata lookups and bulk UPDATE or INSERT ... SELECT
     * statements that the entity services do not cover.
     */
    @Autowired
    private DataSource dataSource;

    /**
     * Used only for the syncLegacyUsers step, which runs after the JDBC connection has been
     * closed.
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
     * Any exception escaping init is printed with its stack trace and then dropped, so Spring Boot
     * continues starting.
     */
    @Override
    public void run(String... args) throws Exception {
        try {
            init();
        } catch (Exception e) {
            // 即使初始化失败，也不要阻止应用启动
            System.err.println("Schema initialization encountered an error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The order matters: tables must exist before they are seeded, tb_yuyue times are backfilled
     * before they are copied, and statuses are normalized after copying so both the tb_ and biz_
     * tables end with the same codes.
     */
    public void init() throws Exception {
        // The connection is shared by the six JDBC steps and closed by try-with-resources before
        // the service-based steps, which do not receive it.
        try (Connection connection = dataSource.getConnection()) {
            // 只对每个小步骤进行容错处理
            safeRun("createLegacyBridgeTables", () -> createLegacyBridgeTables(connection));
            safeRun("createBizTables",         () -> createBizTables(connection));
            safeRun("createSystemTables",      () -> createSystemTables(connection));
            safeRun("seedLegacyBridge",        () -> seedLegacyBridge(connection));
            // If createBizTables failed, the row count on a missing biz table throws here and the
            // rest of this step is skipped.
            safeRun("migrateLegacyToBiz",      () -> migrateLegacyToBiz(connection));
            safeRun("normalizeBizData",        () -> normalizeBizData(connection));
        }
        // These three steps go through the MyBatis-Plus services rather than the raw connection
        // opened above.
        safeRun("syncLegacyUsers", () -> sysUserService.syncLegacyUsers());
        safeRun("seedSystemRoles", () -> seedSystemRoles());
        safeRun("seedSystemMenus", () -> seedSystemMenus());
        System.out.println("Schema initialization completed successfully. Application should continue running.");
    }

    /**
     * Needed because java.lang.Runnable cannot throw checked exceptions such as SQLException,
     * which most steps declare.
     */
    @FunctionalInterface
    private interface ThrowingRunnable {
        void run() throws Exception;
    }

    /**
     * Catches Exception from one step and prints only its message, with no stack trace, so one
     * failure neither stops later steps nor reaches run.
     */
    private void safeRun(String step, ThrowingRunnable runnable) {
        try {
            runnable.run();
        } catch (Exception e) {
            System.err.println("Schema init step [" + step + "] failed: " + e.getMessage());
            // 继续执行下一步，不抛出异常
        }
    }

    /**
     * Creates the tb_ tables that seedLegacyBridge writes to. tb_minsu and tb_yuyue are never
     * created here; they only gain columns when they already exist.
     */
    private void createLegacyBridgeTables(Connection connection) throws SQLException {
        execute(connection, "CREATE TABLE IF NOT EXISTS tb_floor (id VARCHAR(32) NOT NULL PRIMARY KEY,name VARCHAR(32) NULL,code VARCHAR(32) NULL,sort_num INT NULL,remark VARCHAR(255) NULL)");
        execute(connection, "CREATE TABLE IF NOT EXISTS tb_checkin (id VARCHAR(32) NOT NULL PRIMARY KEY,order_id VARCHAR(32) NULL,userid VARCHAR(32) NULL,minid VARCHAR(32) NULL,checkin_time DATETIME NULL,checkout_time DATETIME NULL,guest_count INT NULL,deposit DOUBLE NULL,status VARCHAR(32) NULL,remark VARCHAR(255) NULL)");
        execute(connection, "CREATE TABLE IF NOT EXISTS tb_role_config (id VARCHAR(32) NOT NULL PRIMARY KEY,name VARCHAR(32) NULL,role_key VARCHAR(32) NULL,remark VARCHAR(255) NULL)");
        execute(connection, "CREATE TABLE IF NOT EXISTS tb_menu_config (id VARCHAR(32) NOT NULL PRIMARY KEY,name VARCHAR(64) NULL,path VARCHAR(128) NULL,role_codes VARCHAR(255) NULL,sort_num INT NULL,remark VARCHAR(255) NULL)");
        execute(connection, "CREATE TABLE IF NOT EXISTS tb_revenue (id VARCHAR(32) NOT NULL PRIMARY KEY,order_id VARCHAR(32) NULL,item_name VARCHAR(64) NULL,amount DOUBLE NULL,pay_type VARCHAR(32) NULL,pay_time DATETIME NULL,status VARCHAR(32) NULL,remark VARCHAR(255) NULL)");
        // ensureColumn is reached only for existing tables, because adding a column to a missing
        // table would throw and end the step.
        if (tableExists(connection, "tb_minsu")) {
            ensureColumn(connection, "tb_minsu", "room_status", "VARCHAR(32) NULL COMMENT '房态'");
            ensureColumn(connection, "tb_minsu", "floor_id", "VARCHAR(32) NULL COMMENT '楼层'");
        }
        // These columns are read by seedLegacyBridge and by the tb_yuyue-to-biz_reservation copy,
        // so they must exist before both.
        if (tableExists(connection, "tb_yuyue")) {
            ensureColumn(connection, "tb_yuyue", "checkin_time", "DATETIME NULL COMMENT '入住时间'");
            ensureColumn(connection, "tb_yuyue", "checkout_time", "DATETIME NULL COMMENT '离店时间'");
            ensureColumn(connection, "tb_yuyue", "guest_count", "INT NULL COMMENT '入住人数'");
            ensureColumn(connection, "tb_yuyue", "contact_name", "VARCHAR(32) NULL COMMENT '联系人'");
            ensureColumn(connection, "tb_yuyue", "contact_phone", "VARCHAR(20) NULL COMMENT '联系电话'");
        }
    }

    /**
     * The biz_ column lists match the SELECT lists in migrateLegacyToBiz one to one; changing a
     * column here means changing the matching INSERT ... SELECT too.
     */
    private void createBizTables(Connection connection) throws SQLException {
        execute(connection, "CREATE TABLE IF NOT EXISTS biz_floor (id VARCHAR(32) NOT NULL PRIMARY KEY,name VARCHAR(32) NULL,code VARCHAR(32) NULL,sort_num INT NULL,remark VARCHAR(255) NULL)");
        execute(connection, "CREATE TABLE IF NOT EXISTS biz_room_type (id VARCHAR(32) NOT NULL PRIMARY KEY,name VARCHAR(32) NULL,shuom VARCHAR(255) NULL)");
        // count is quoted with backticks because it is also the name of an SQL function; the same
        // quoting is used in the migration statements.
        execute(connection, "CREATE TABLE IF NOT EXISTS biz_room (id VARCHAR(32) NOT NULL PRIMARY KEY,showpic VARCHAR(255) NULL,showtitle VARCHAR(25) NULL,showdesc VARCHAR(30) NULL,showdetail TEXT NULL,publishtime DATE NULL,vv VARCHAR(255) NULL,pic VARCHAR(255) NULL,name VARCHAR(18) NULL,numb VARCHAR(32) NULL,type VARCHAR(255) NULL,price DOUBLE NULL,`count` INT NULL,room_status VARCHAR(32) NULL,floor_id VARCHAR(32) NULL,sjid VARCHAR(32) NULL,typeid VARCHAR(32) NULL,place VARCHAR(255) NULL,sheshi VARCHAR(255) NULL)");
        execute(connection, "CREATE TABLE IF NOT EXISTS biz_reservation (id VARCHAR(32) NOT NULL PRIMARY KEY,userid VARCHAR(32) NULL,minid VARCHAR(32) NULL,shij DATETIME NULL,checkin_time DATETIME NULL,checkout_time DATETIME NULL,shangjid VARCHAR(32) NULL,price DOUBLE NULL,`count` INT NULL,guest_count INT NULL,contact_name VARCHAR(32) NULL,contact_phone VARCHAR(20) NULL,tprice DOUBLE NULL,status VARCHAR(255) NULL,score VARCHAR(255) NULL,pingj VARCHAR(255) NULL,createtime DATETIME NULL)");
        execute(connection, "CREATE TABLE IF NOT EXISTS biz_checkin (id VARCHAR(32) NOT NULL PRIMARY KEY,order_id VARCHAR(32) NULL,userid VARCHAR(32) NULL,minid VARCHAR(32) NULL,checkin_time DATETIME NULL,checkout_time DATETIME NULL,guest_count INT NULL,deposit DOUBLE NULL,status VARCHAR(32) NULL,remark VARCHAR(255) NULL)");
        execute(connection, "CREATE TABLE IF NOT EXISTS biz_revenue (id VARCHAR(32) NOT NULL PRIMARY KEY,order_id VARCHAR(32) NULL,item_name VARCHAR(64) NULL,amount DOUBLE NULL,pay_type VARCHAR(32) NULL,pay_time DATETIME NULL,status VARCHAR(32) NULL,remark VARCHAR(255) NULL)");
        execute(connection, "CREATE TABLE IF NOT EXISTS biz_notice (id VARCHAR(32) NOT NULL PRIMARY KEY,title VARCHAR(255) NULL,content VARCHAR(255) NULL,createtime DATETIME NULL)");
        execute(connection, "CREATE TABLE IF NOT EXISTS biz_feedback (id VARCHAR(32) NOT NULL PRIMARY KEY,userid VARCHAR(32) NULL,shangjid VARCHAR(32) NULL,title VARCHAR(255) NULL,content VARCHAR(255) NULL,createtime DATETIME NULL,reply VARCHAR(255) NULL)");
    }

    /**
     * The CREATE statement for sys_user already includes age, place, jies, tese and jianjie, so
     * the ensureColumn calls below only matter for a sys_user table created earlier without them.
     */
    private void createSystemTables(Connection connection) throws SQLException {
        execute(connection, "CREATE TABLE IF NOT EXISTS sys_user (id VARCHAR(32) NOT NULL PRIMARY KEY,username VARCHAR(32) NULL,password_hash VARCHAR(255) NULL,real_name VARCHAR(32) NULL,phone VARCHAR(20) NULL,gender VARCHAR(10) NULL,id_card VARCHAR(32) NULL,age INT NULL,place VARCHAR(255) NULL,jies VARCHAR(255) NULL,tese VARCHAR(255) NULL,jianjie VARCHAR(255) NULL,avatar VARCHAR(255) NULL,role_code VARCHAR(32) NULL,enabled INT NULL,create_time DATETIME NULL)");
        execute(connection, "CREATE TABLE IF NOT EXISTS sys_role (id VARCHAR(32) NOT NULL PRIMARY KEY,code VARCHAR(32) NULL,name VARCHAR(32) NULL,description VARCHAR(255) NULL,enabled INT NULL,sort_no INT NULL)");
        execute(connection, "CREATE TABLE IF NOT EXISTS sys_menu (id VARCHAR(32) NOT NULL PRIMARY KEY,parent_id VARCHAR(32) NULL,name VARCHAR(64) NULL,path VARCHAR(128) NULL,component VARCHAR(128) NULL,menu_type VARCHAR(32) NULL,perms VARCHAR(128) NULL,icon VARCHAR(64) NULL,visible INT NULL,enabled INT NULL,sort_no INT NULL)");
        execute(connection, "CREATE TABLE IF NOT EXISTS sys_role_menu (id VARCHAR(32) NOT NULL PRIMARY KEY,role_id VARCHAR(32) NULL,menu_id VARCHAR(32) NULL)");
        // Each call checks the metadata first, so on a fresh table these calls add nothing and
        // repeat runs never fail with a duplicate column.
        ensureColumn(connection, "sys_user", "age", "INT NULL");
        ensureColumn(connection, "sys_user", "place", "VARCHAR(255) NULL");
        ensureColumn(connection, "sys_user", "jies", "VARCHAR(255) NULL");
        ensureColumn(connection, "sys_user", "tese", "VARCHAR(255) NULL");
        ensureColumn(connection, "sys_user", "jianjie", "VARCHAR(255) NULL");
    }

    /**
     * Each block has its own try, so a failure on tb_minsu still lets the tb_yuyue backfill run.
     * The seed inserts below have no local catch, and a failure there skips the remaining inserts
     * through safeRun.
     */
    private void seedLegacyBridge(Connection connection) throws SQLException {
        try {
            // 确保房间状态初始化（仅当表存在时）
            if (tableExists(connection, "tb_minsu")) {
                // Runs before normalizeBizData, which would also turn empty room_status into
                // available; doing it here means the value is already set when tb_minsu is copied
                // into biz_room.
                execute(connection, "UPDATE tb_minsu SET room_status='available' WHERE room_status IS NULL OR room_status=''");
                execute(connection, "UPDATE tb_minsu SET floor_id='floor001' WHERE floor_id IS NULL OR floor_id=''");
            }
        } catch (SQLException e) {
            System.err.println("seedLegacyBridge tb_minsu: " + e.getMessage());
        }
        try {
            // 根据原表包含的 shij 或 start_time 字段回填入住时间
            if (tableExists(connection, "tb_yuyue")) {
                // shij takes priority; start_time is only used when shij is absent, and rows that
                // already have checkin_time are left alone in either case.
                if (columnExists(connection, "tb_yuyue", "shij")) {
                    execute(connection, "UPDATE tb_yuyue SET checkin_time=shij WHERE checkin_time IS NULL AND shij IS NOT NULL");
                } else if (columnExists(connection, "tb_yuyue", "start_time")) {
                    execute(connection, "UPDATE tb_yuyue SET checkin_time=start_time WHERE checkin_time IS NULL AND start_time IS NOT NULL");
                }
                // Example: a row checked in at 14:00 with count 3 gets checkout_time at 14:00
                // three days later; a null count gives one day. Rows still lacking checkin_time
                // keep a null checkout_time.
                execute(connection, "UPDATE tb_yuyue SET checkout_time=DATE_ADD(checkin_time, INTERVAL IFNULL(`count`,1) DAY) WHERE checkout_time IS NULL AND checkin_time IS NOT NULL");
                // Zero, negative and null guest counts all become 1.
                execute(connection, "UPDATE tb_yuyue SET guest_count=1 WHERE guest_count IS NULL OR guest_count < 1");
            }
        } catch (SQLException e) {
            System.err.println("seedLegacyBridge tb_yuyue: " + e.getMessage());
        }
        // Each INSERT ... SELECT ... WHERE NOT EXISTS adds its row only when that fixed id is
        // absent, so repeat runs add nothing and edits to an existing row are kept.
        execute(connection, "INSERT INTO tb_floor (id,name,code,sort_num,remark) SELECT 'floor001','一层','F1',1,'前台与大厅区域' WHERE NOT EXISTS (SELECT 1 FROM tb_floor WHERE id='floor001')");
        execute(connection, "INSERT INTO tb_floor (id,name,code,sort_num,remark) SELECT 'floor002','二层','F2',2,'标准客房区域' WHERE NOT EXISTS (SELECT 1 FROM tb_floor WHERE id='floor002')");
        // role_key values admin, merchant and user are the same codes that seedSystemRoles stores
        // in sys_role.code.
        execute(connection, "INSERT INTO tb_role_config (id,name,role_key,remark) SELECT 'role_admin','管理员','admin','系统管理员，拥有全部后台权限' WHERE NOT EXISTS (SELECT 1 FROM tb_role_config WHERE id='role_admin')");
        execute(connection, "INSERT INTO tb_role_config (id,name,role_key,remark) SELECT 'role_staff','员工','merchant','负责房态、预订、入住和流水处理' WHERE NOT EXISTS (SELECT 1 FROM tb_role_config WHERE id='role_staff')");
        execute(connection, "INSERT INTO tb_role_config (id,name,role_key,remark) SELECT 'role_customer','客户','user','客户端下单与订单查询' WHERE NOT EXISTS (SELECT 1 FROM tb_role_config WHERE id='role_customer')");
        // role_codes is a comma-separated list of role keys; only the role and menu configuration
        // entries are limited to admin, matching the staff list in seedSystemMenus.
        execute(connection, "INSERT INTO tb_menu_config (id,name,path,role_codes,sort_num,remark) SELECT 'menu_merchant','员工管理','/hello/beldera/merchant','admin,merchant',1,'维护员工档案与账号' WHERE NOT EXISTS (SELECT 1 FROM tb_menu_config WHERE id='menu_merchant')");
        execute(connection, "INSERT INTO tb_menu_config (id,name,path,role_codes,sort_num,remark) SELECT 'menu_user','客户管理','/hello/beldera/user','admin,merchant',2,'维护客户资料和联系方式' WHERE NOT EXISTS (SELECT 1 FROM tb_menu_config WHERE id='menu_user')");
        execute(connection, "INSERT INTO tb_menu_config (id,name,path,role_codes,sort_num,remark) SELECT 'menu_floor','楼层管理','/hello/beldera/floor','admin,merchant',3,'维护楼层和房间分布' WHERE NOT EXISTS (SELECT 1 FROM tb_menu_config WHERE id='menu_floor')");
        execute(connection, "INSERT INTO tb_menu_config (id,name,path,role_codes,sort_num,remark) SELECT 'menu_mtype','房型管理','/hello/beldera/mtype','admin,merchant',4,'维护房型信息和价格说明' WHERE NOT EXISTS (SELECT 1 FROM tb_menu_config WHERE id='menu_mtype')");
        execute(connection, "INSERT INTO tb_menu_config (id,name,path,role_codes,sort_num,remark) SELECT 'menu_minsu','房间管理','/hello/beldera/minsu','admin,merchant',5,'维护房态、价格和房间资料' WHERE NOT EXISTS (SELECT 1 FROM tb_menu_config WHERE id='menu_minsu')");
        execute(connection, "INSERT INTO tb_menu_config (id,name,path,role_codes,sort_num,remark) SELECT 'menu_yuyue','预订管理','/hello/beldera/yuyue','admin,merchant',6,'查看和处理预订订单' WHERE NOT EXISTS (SELECT 1 FROM tb_menu_config WHERE id='menu_yuyue')");
        execute(connection, "INSERT INTO tb_menu_config (id,name,path,role_codes,sort_num,remark) SELECT 'menu_checkin','入住管理','/hello/beldera/checkin','admin,merchant',7,'登记入住和退房信息' WHERE NOT EXISTS (SELECT 1 FROM tb_menu_config WHERE id='menu_checkin')");
        execute(connection, "INSERT INTO tb_menu_config (id,name,path,role_codes,sort_num,remark) SELECT 'menu_revenue','营业流水','/hello/beldera/revenue','admin,merchant',8,'查看订单收入流水' WHERE NOT EXISTS (SELECT 1 FROM tb_menu_config WHERE id='menu_revenue')");
        execute(connection, "INSERT INTO tb_menu_config (id,name,path,role_codes,sort_num,remark) SELECT 'menu_role','角色管理','/hello/beldera/roleConfig','admin',9,'维护后台角色权限' WHERE NOT EXISTS (SELECT 1 FROM tb_menu_config WHERE id='menu_role')");
        execute(connection, "INSERT INTO tb_menu_config (id,name,path,role_codes,sort_num,remark) SELECT 'menu_menu','菜单管理','/hello/beldera/menuConfig','admin',10,'维护后台菜单可见性' WHERE NOT EXISTS (SELECT 1 FROM tb_menu_config WHERE id='menu_menu')");
        execute(connection, "INSERT INTO tb_menu_config (id,name,path,role_codes,sort_num,remark) SELECT 'menu_notice','系统公告','/hello/beldera/notice','admin,merchant',11,'发布运营公告' WHERE NOT EXISTS (SELECT 1 FROM tb_menu_config WHERE id='menu_notice')");
        execute(connection, "INSERT INTO tb_menu_config (id,name,path,role_codes,sort_num,remark) SELECT 'menu_feedback','客户反馈','/hello/beldera/tousu','admin,merchant',12,'处理客户反馈与回复' WHERE NOT EXISTS (SELECT 1 FROM tb_menu_config WHERE id='menu_feedback')");
        execute(connection, "INSERT INTO tb_revenue (id,order_id,item_name,amount,pay_type,pay_time,status,remark) SELECT 'revenue001','order001','云上精品房',776,'线上支付','2025-12-15 10:30:00','posted','历史订单导入' WHERE NOT EXISTS (SELECT 1 FROM tb_revenue WHERE id='revenue001')");
    }

    /**
     * Each copy runs only while the target biz table has zero rows and the source tb_ table
     * exists, so it happens at most once; after any row lands in a biz table, later tb_ rows are
     * not copied.
     */
    private void migrateLegacyToBiz(Connection connection) throws SQLException {
        if (tableCount(connection, "biz_floor") == 0 && tableExists(connection, "tb_floor")) {
            execute(connection, "INSERT INTO biz_floor (id,name,code,sort_num,remark) SELECT id,name,code,sort_num,remark FROM tb_floor");
        }
        if (tableCount(connection, "biz_room_type") == 0 && tableExists(connection, "tb_mtype")) {
            execute(connection, "INSERT INTO biz_room_type (id,name,shuom) SELECT id,name,shuom FROM tb_mtype");
        }
        if (tableCount(connection, "biz_room") == 0 && tableExists(connection, "tb_minsu")) {
            execute(connection, "INSERT INTO biz_room (id,showpic,showtitle,showdesc,showdetail,publishtime,vv,pic,name,numb,type,price,`count`,room_status,floor_id,sjid,typeid,place,sheshi) SELECT id,showpic,showtitle,showdesc,showdetail,publishtime,vv,pic,name,numb,type,price,`count`,room_status,floor_id,sjid,typeid,place,sheshi FROM tb_minsu");
        }
        // When tb_yuyue has no shij column, the value written into biz_reservation.shij is taken
        // from checkin_time instead.
        if (tableCount(connection, "biz_reservation") == 0 && tableExists(connection, "tb_yuyue")) {
            // A table with start_time instead of shij gives checkin_time, which seedLegacyBridge
            // filled from start_time.
            String shij = columnExists(connection, "tb_yuyue", "shij") ? "shij" : "checkin_time";
            execute(connection, "INSERT INTO biz_reservation (id,userid,minid,shij,checkin_time,checkout_time,shangjid,price,`count`,guest_count,contact_name,contact_phone,tprice,status,score,pingj,createtime) SELECT id,userid,minid," + shij + ",checkin_time,checkout_time,shangjid,price,`count`,guest_count,contact_name,contact_phone,tprice,status,score,pingj,createtime FROM tb_yuyue");
        }
        if (tableCount(connection, "biz_checkin") == 0 && tableExists(connection, "tb_checkin")) {
            execute(connection, "INSERT INTO biz_checkin (id,order_id,userid,minid,checkin_time,checkout_time,guest_count,deposit,status,remark) SELECT id,order_id,userid,minid,checkin_time,checkout_time,guest_count,deposit,status,remark FROM tb_checkin");
        }
        if (tableCount(connection, "biz_revenue") == 0 && tableExists(connection, "tb_revenue")) {
            execute(connection, "INSERT INTO biz_revenue (id,order_id,item_name,amount,pay_type,pay_time,status,remark) SELECT id,order_id,item_name,amount,pay_type,pay_time,status,remark FROM tb_revenue");
        }
        if (tableCount(connection, "biz_notice") == 0 && tableExists(connection, "tb_notice")) {
            execute(connection, "INSERT INTO biz_notice (id,title,content,createtime) SELECT id,title,content,createtime FROM tb_notice");
        }
        if (tableCount(connection, "biz_feedback") == 0 && tableExists(connection, "tb_tousu")) {
            execute(connection, "INSERT INTO biz_feedback (id,userid,shangjid,title,content,createtime,reply) SELECT id,userid,shangjid,title,content,createtime,reply FROM tb_tousu");
        }
    }

    /**
     * Both the tb_ and biz_ forms of each table are normalized on every start, so rows written
     * later with the Chinese labels are also rewritten. Each helper skips a table that does not
     * exist.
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
     * Each UPDATE includes its own English target in the IN list, so rows already using a code are
     * rewritten to the same value and any repeat run changes nothing. Values in none of the lists
     * are left as they are.
     */
    private void normalizeRoomStatus(Connection connection, String tableName) throws SQLException {
        if (!tableExists(connection, tableName)) {
            return;
        }
        // This first statement also turns null and empty room_status into available, so after this
        // method no room row has an empty status.
        execute(connection, "UPDATE " + tableName + " SET room_status='available' WHERE room_status IN ('可预订','available') OR room_status IS NULL OR room_status=''");
        // The label 待入住 means reserved here but confirmed in normalizeReservationStatus; the two
        // mappings apply to different tables and do not conflict.
        execute(connection, "UPDATE " + tableName + " SET room_status='reserved' WHERE room_status IN ('已预订','待入住','reserved')");
        execute(connection, "UPDATE " + tableName + " SET room_status='occupied' WHERE room_status IN ('已入住','在住','已满房','occupied')");
        execute(connection, "UPDATE " + tableName + " SET room_status='cleaning' WHERE room_status IN ('保洁中','cleaning')");
        execute(connection, "UPDATE " + tableName + " SET room_status='maintenance' WHERE room_status IN ('维修中','maintenance')");
        execute(connection, "UPDATE " + tableName + " SET room_status='disabled' WHERE room_status IN ('停用','禁用','disabled')");
    }

    /**
     * Maps reservation status to one of pending, confirmed, checked_in, completed or cancelled;
     * only the listed labels change.
     */
    private void normalizeReservationStatus(Connection connection, String tableName) throws SQLException {
        if (!tableExists(connection, tableName)) {
            return;
        }
        execute(connection, "UPDATE " + tableName + " SET status='pending' WHERE status IN ('待确认','pending')");
        // A null or empty reservation status becomes confirmed, not pending.
        execute(connection, "UPDATE " + tableName + " SET status='confirmed' WHERE status IN ('待入住','预定成功','预订成功','confirmed') OR status IS NULL OR status=''");
        execute(connection, "UPDATE " + tableName + " SET status='checked_in' WHERE status IN ('已入住','checked_in')");
        execute(connection, "UPDATE " + tableName + " SET status='completed' WHERE status IN ('已完成','completed')");
        execute(connection, "UPDATE " + tableName + " SET status='cancelled' WHERE status IN ('已取消','已退订','cancelled')");
    }

    /**
     * A null or empty check-in status is treated as still in house.
     */
    private void normalizeCheckinStatus(Connection connection, String tableName) throws SQLException {
        if (!tableExists(connection, tableName)) {
            return;
        }
        execute(connection, "UPDATE " + tableName + " SET status='in_house' WHERE status IN ('在住','入住中','in_house') OR status IS NULL OR status=''");
        execute(connection, "UPDATE " + tableName + " SET status='checked_out' WHERE status IN ('已退房','checked_out')");
    }

    /**
     * A null or empty revenue status becomes pending, unlike reservations, where it becomes
     * confirmed.
     */
    private void normalizeRevenueStatus(Connection connection, String tableName) throws SQLException {
        if (!tableExists(connection, tableName)) {
            return;
        }
        execute(connection, "UPDATE " + tableName + " SET status='pending' WHERE status IN ('待确认','pending') OR status IS NULL OR status=''");
        execute(connection, "UPDATE " + tableName + " SET status='posted' WHERE status IN ('已入账','posted')");
        execute(connection, "UPDATE " + tableName + " SET status='cancelled' WHERE status IN ('已取消','cancelled')");
        execute(connection, "UPDATE " + tableName + " SET status='refunded' WHERE status IN ('已退款','refunded')");
    }

    /**
     * The codes admin, merchant and user match the role_key values seeded into tb_role_config;
     * sort numbers 1 to 3 set their order.
     */
    private void seedSystemRoles() {
        upsertRole("sys_role_admin", "admin", "管理员", "系统管理员，拥有全部后台权限", 1, 1);
        upsertRole("sys_role_staff", "merchant", "员工", "负责房态、预订、入住和流水处理", 1, 2);
        upsertRole("sys_role_customer", "user", "客户", "客户端下单与订单查询", 1, 3);
    }

    /**
     * Upserts thirteen menus by fixed id: one group root with a null parent and twelve children
     * pointing to it. Existing rows are overwritten with these values on every start.
     */
    private void seedSystemMenus() {
        // Child paths are relative to the root path /hello/beldera, which together give the same
        // full paths as the tb_menu_config seed rows.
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
        // Lookup by id decides between insert and update, so a menu deleted by hand is recreated
        // at the next start.
        for (SysMenu menu : menus) {
            if (sysMenuService.getById(menu.getId()) == null) {
                sysMenuService.save(menu);
            } else {
                sysMenuService.updateById(menu);
            }
        }
        // Retiring happens before binding, and none of these three ids appear in the bind lists
        // below, so they end disabled and unbound.
        retireMenu("sys_menu_admin");
        retireMenu("sys_menu_news");
        retireMenu("sys_menu_comment");
        // The admin role gets all twelve child menus; the staff list below is the same minus
        // sys_menu_role and sys_menu_menu.
        bindRoleMenus("sys_role_admin", Arrays.asList("sys_menu_staff", "sys_menu_customer", "sys_menu_floor", "sys_menu_room_type", "sys_menu_room", "sys_menu_reservation", "sys_menu_checkin", "sys_menu_revenue", "sys_menu_role", "sys_menu_menu", "sys_menu_notice", "sys_menu_feedback"));
        bindRoleMenus("sys_role_staff", Arrays.asList("sys_menu_staff", "sys_menu_customer", "sys_menu_floor", "sys_menu_room_type", "sys_menu_room", "sys_menu_reservation", "sys_menu_checkin", "sys_menu_revenue", "sys_menu_notice", "sys_menu_feedback"));
        // An empty list still clears every existing link, leaving the customer role with no
        // back-office menus.
        bindRoleMenus("sys_role_customer", Arrays.asList());
    }

    /**
     * Parameter order is visible, enabled, sortNo; every seeded menu passes 1, 1 and its position,
     * with 0 for the root.
     */
    private SysMenu menu(String id, String parentId, String name, String path, String component, String menuType, String perms, Integer visible, Integer enabled, Integer sortNo) {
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
     * Loads the role by id or starts a new one with that id, then sets every field. An existing
     * role therefore has its code, name, description, enabled flag and sort order reset on every
     * start.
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
        // The lookup is repeated here to choose between insert and update.
        if (sysRoleService.getById(id) == null) {
            sysRoleService.save(role);
        } else {
            sysRoleService.updateById(role);
        }
    }

    /**
     * Removes all links for the role first, then inserts one per menu. Ids are built from the role
     * id and position, e.g. sys_role_admin_1 for sys_menu_staff and sys_role_admin_2 for
     * sys_menu_customer, so reinserting after the delete never collides, and the role prefix keeps
     * ids unique across roles.
     */
    private void bindRoleMenus(String roleId, List<String> menuIds) {
        QueryWrapper<SysRoleMenu> removeWrapper = new QueryWrapper<>();
        removeWrapper.eq("role_id", roleId);
        sysRoleMenuService.remove(removeWrapper);
        int index = 1;
        for (String menuId : menuIds) {
            SysRoleMenu roleMenu = new SysRoleMenu();
            roleMenu.setId(roleId + "_" + index++);
            roleMenu.setRoleId(roleId);
            roleMenu.setMenuId(menuId);
            sysRoleMenuService.save(roleMenu);
        }
    }

    /**
     * Disables the menu only if the row exists, but its role-menu links are removed either way.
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
     * Adds the column only when the metadata lookup finds no match, which keeps repeat starts free
     * of duplicate-column errors.
     */
    private void ensureColumn(Connection connection, String tableName, String columnName, String ddl) throws SQLException {
        DatabaseMetaData metaData = connection.getMetaData();
        try (ResultSet rs = metaData.getColumns(connection.getCatalog(), null, tableName, columnName)) {
            if (rs.next()) {
                return;
            }
        }
        // ddl is appended after the column name, e.g. ALTER TABLE tb_yuyue ADD COLUMN guest_count
        // INT NULL COMMENT followed by its quoted comment.
        execute(connection, "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + ddl);
    }

    /**
     * The lookup is limited to the current catalog and to type TABLE, so a view with the given
     * name does not count as an existing table.
     */
    private boolean tableExists(Connection connection, String tableName) throws SQLException {
        DatabaseMetaData metaData = connection.getMetaData();
        try (ResultSet rs = metaData.getTables(connection.getCatalog(), null, tableName, new String[]{"TABLE"})) {
            return rs.next();
        }
    }

    /**
     * Opens a new Statement for each SQL string and closes it right away.
     */
    private void execute(Connection connection, String sql) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            statement.execute(sql);
        }
    }

    /**
     * Throws if the table does not exist, so callers must make sure it was created first.
     */
    private int tableCount(Connection connection, String tableName) throws SQLException {
        try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery("SELECT COUNT(*) FROM " + tableName)) {
            // COUNT(*) returns exactly one row, so the fallback of 0 below is only reached if the
            // result set is empty.
            if (rs.next()) {
                return rs.getInt(1);
            }
        }
        return 0;
    }

    /**
     * Returns true when the metadata lists at least one matching column in the current catalog.
     * Used to choose between shij and start_time.
     */
    private boolean columnExists(Connection connection, String tableName, String columnName) throws SQLException {
        DatabaseMetaData metaData = connection.getMetaData();
        try (ResultSet rs = metaData.getColumns(connection.getCatalog(), null, tableName, columnName)) {
            return rs.next();
        }
    }
}
