/*
 * Drives the account endpoints over HTTP and checks both the JSON replies and the stored data. It
 * covers captchas kept in CacheUtil, login with captcha and role, customer registration,
 * token-based me and logout, and login checks on back-office and site paths. It also covers
 * saving, listing and deleting staff and customer accounts. Tests build account names with unique
 * and read rows through JdbcTemplate where the API shows nothing.
 */
package com.beldera;

import com.fasterxml.jackson.databind.JsonNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Captcha, login, register, me, logout, login checks, profile, staff and customers. */
class AccountTest extends ApiTestSupport {

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void captchaIsFourDigitsDrawnAndKeptUnderItsKey() throws Exception {
        // /captcha replies with a Base64 PNG under captcha and, under captchaKey, the cache key of
        // its answer.
        JsonNode data = ok(get(null, "/captcha")).get("data");
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(data.get("captcha").asText())));
        // The image must be 100 by 50 pixels.
        assertEquals(100, image.getWidth());
        assertEquals(50, image.getHeight());
        // Reads the answer with CacheUtil.get, which leaves the entry in place, so the captcha
        // stays usable; the answer must be exactly four digits.
        assertTrue(((String) cacheUtil.get(data.get("captchaKey").asText())).matches("\\d{4}"));
    }

    @Test
    void loginNeedsTheRightCaptchaOnceAndTheRightRole() throws Exception {
        // A full admin login returns the admin role and a non-empty token.
        JsonNode res = ok(login("admin", "123456", "admin"));
        assertEquals("admin", res.at("/data/user/role").asText());
        assertTrue(res.at("/data/token").asText().length() > 0);

        String key = get(null, "/captcha").at("/data/captchaKey").asText();
        // Reads the real answer so the test can build an answer that is sure to be wrong.
        String code = (String) cacheUtil.get(key);
        // No four-digit answer equals both 0000 and 1111, so this always picks a wrong code.
        String wrong = code.equals("0000") ? "1111" : "0000";
        refused(post(null, "/auth/login", Map.of("username", "admin", "password", "123456", "captcha", wrong, "captchaKey", key)), "验证码错误");
        // the wrong try used the code up
        refused(post(null, "/auth/login", Map.of("username", "admin", "password", "123456", "captcha", code, "captchaKey", key)), "验证码错误");
        // /login without a captchaKey is also refused as a captcha error.
        refused(post(null, "/login", Map.of("username", "admin", "password", "123456", "captcha", "1234")), "验证码错误");

        // A wrong password and a wrong role give the same message, so the reply does not tell
        // which one failed.
        refused(login("admin", "wrong", "admin"), "账号或密码错误");
        refused(login("admin", "123456", "merchant"), "账号或密码错误");
    }

    @Test
    void registerMakesACustomerWhoCanLogIn() throws Exception {
        // Registers a customer and then checks its token, the role from /auth/me and the old
        // account table.
        String name = unique("reg");
        String token = newCustomer(name);
        JsonNode me = ok(get(token, "/auth/me")).get("data");
        assertEquals("user", me.get("role").asText());
        // The customer must also appear in tb_user, exactly once.
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM tb_user WHERE username = ?", Integer.class, name));

        // A duplicate name, an empty name and a merchant usertype are each refused with their own
        // message, through both /register and /auth/register.
        refused(post(null, "/register", Map.of("username", name, "password", "x")), "账号已存在");
        refused(post(null, "/auth/register", Map.of("username", "", "password", "x")), "账号和密码不能为空");
        refused(post(null, "/register", Map.of("username", unique("m"), "password", "x", "usertype", "merchant")), "当前仅开放客户注册");
    }

    @Test
    void meAndLogoutFollowTheToken() throws Exception {
        // After logout the same token must read as no user on /auth/me and as not logged in, code
        // 302, on a back-office path.
        String token = adminToken();
        assertEquals("admin", ok(get(token, "/userinfo")).at("/data/username").asText());
        ok(post(token, "/logout", Map.of()));
        assertTrue(ok(get(token, "/auth/me")).get("data").isNull());
        assertEquals(302, get(token, "/floor/list").get("code").asInt());
    }

    @Test
    void backOfficeNeedsALoginAndTheSiteKeepsItsPublicPaths() throws Exception {
        // Each back-office path, called without a token, must return code 302 and the login
        // message.
        for (String path : new String[] {"/merchant/list", "/user/list", "/minsu/list", "/yuyue/list", "/revenue/list", "/menuConfig/runtime"}) {
            JsonNode res = get(null, path);
            assertEquals(302, res.get("code").asInt(), path);
            assertEquals("请先登录", res.get("msg").asText());
        }
        // With an admin token the same kind of path goes through.
        ok(get(adminToken(), "/revenue/list"));

        // Site paths under /webu for browsing rooms, room types and notices must not ask for a
        // login.
        for (String path : new String[] {"/webu/minsu/list-web", "/webu/mtype/list/select", "/webu/minsu/detail", "/webu/notice/list", "/webu/notice/detail"}) {
            assertNotEquals(302, get(null, path).get("code").asInt(), path);
        }
        // Listing reservations on the site needs a login.
        assertEquals(302, get(null, "/webu/yuyue/list").get("code").asInt());
        // the admin is no site user
        assertEquals(302, get(adminToken(), "/webu/yuyue/list").get("code").asInt());
        // A newly registered customer gets through.
        ok(get(newCustomer(unique("site")), "/webu/yuyue/list"));
    }

    @Test
    void personalShowsTheOwnProfileOfStaffAndCustomers() throws Exception {
        String admin = adminToken();
        String staff = unique("st");
        newStaff(admin, staff);
        // Staff created by newStaff log in with password pw and role merchant; their profile name
        // must read 员工 followed by the account name.
        assertEquals("员工" + staff, ok(get(token(staff, "pw", "merchant"), "/webu/personal")).at("/data/user/name").asText());
        String customer = unique("cu");
        // A customer's profile shows its own user name.
        assertEquals(customer, ok(get(newCustomer(customer), "/webu/personal")).at("/data/user/username").asText());
    }

    @Test
    void staffAccountsAreSavedListedAndDeleted() throws Exception {
        String admin = adminToken();
        String name = unique("staff");
        String id = newStaff(admin, name);
        // A second staff account with the same user name is refused.
        refused(post(admin, "/merchant/save", Map.of("username", name, "password", "x")), "用户名已存在");
        // The edit passes the id and leaves out the password.
        ok(post(admin, "/merchant/save", Map.of("id", id, "username", name, "name", "新名字", "tele", "139")));
        String other = unique("staff");
        newStaff(admin, other);
        // One staff member may not edit another staff member's account.
        refused(post(token(other, "pw", "merchant"), "/merchant/save", Map.of("id", id, "username", name, "password", "x")), "无权修改该账号");
        JsonNode detail = ok(get(admin, "/merchant/detail", "id", id)).get("data");
        assertEquals("新名字", detail.get("name").asText());
        // Detail returns an empty password string instead of the stored value.
        assertEquals("", detail.get("password").asText());
        // an edit without a password keeps the old one
        assertEquals("merchant", login(name, "pw", "merchant").at("/data/user/role").asText());
        // The select list must include the new id.
        assertTrue(ok(get(admin, "/merchant/list/select")).get("data").findValuesAsText("id").contains(id));

        ok(get(admin, "/merchant/delete", "id", id));
        // After deletion the list filtered by this name is empty and the account can no longer log
        // in.
        assertEquals(0, get(admin, "/merchant/list", "username", name).at("/data/total").asInt());
        refused(login(name, "pw", "merchant"), "账号或密码错误");
    }

    @Test
    void customerAccountsAreSavedFilteredAndDeleted() throws Exception {
        String admin = adminToken();
        String name = unique("cust");
        // age is sent as the number 30 and must read back as 30 from the detail.
        ok(post(admin, "/user/save", Map.of("username", name, "password", "pw", "name", "客户", "gender", "女", "age", 30)));
        // The list filters by username and gender together, so the same name with 男 finds nothing.
        String id = get(admin, "/user/list", "username", name, "gender", "女").at("/data/records/0/id").asText();
        assertEquals(0, get(admin, "/user/list", "username", name, "gender", "男").at("/data/total").asInt());
        assertEquals(30, ok(get(admin, "/user/detail", "id", id)).at("/data/age").asInt());
        // Saving another customer with the same user name is refused.
        refused(post(admin, "/user/save", Map.of("username", name, "password", "x")), "用户名已存在");
        // A customer created by the admin can log in with role user.
        assertEquals("user", login(name, "pw", "user").at("/data/user/role").asText());
        assertTrue(ok(get(admin, "/user/list/select")).get("data").findValuesAsText("id").contains(id));

        ok(get(admin, "/user/delete", "id", id));
        // After deletion the list filtered by this name is empty.
        assertEquals(0, get(admin, "/user/list", "username", name).at("/data/total").asInt());
    }
}
