/*
 * Serves the public landing data, captcha images, login, registration, logout, current-user lookup
 * and dashboard statistics, each wrapped in an ApiResult. The captcha endpoint caches a 4-digit
 * code under a random key. Login later calls remove on that key and compares the value, so a
 * client fetches a captcha before each login attempt. A verified login is handed to TokenService
 * for a token. Registration writes a User row and a sys-user record that share one id. The
 * dashboard runs raw SQL through SqlMapper, turning single-count queries into number cards and
 * grouped queries into chart series.
 */
package com.beldera.controller;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.beldera.component.TokenService;
import com.beldera.component.VerifiedCodeGenerator;
import com.beldera.component.utils.CacheUtil;
import com.beldera.entity.AuthLoginUser;
import com.beldera.entity.LoginUser;
import com.beldera.entity.Minsu;
import com.beldera.entity.Mtype;
import com.beldera.entity.Notice;
import com.beldera.entity.SysUser;
import com.beldera.entity.User;
import com.beldera.mapper.SqlMapper;
import com.beldera.utils.CommonUtils;
import com.beldera.utils.component.ApiResult;

import jakarta.servlet.http.HttpServletRequest;

import java.io.ByteArrayOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class IndexController extends BaseController {

    @Autowired
    private TokenService tokenService;
    @Autowired
    private CacheUtil cacheUtil;
    /**
     * Runs the raw SQL strings in helloData and numberCard, returning rows of name/value Dto
     * objects.
     */
    @Autowired
    private SqlMapper sqlMapper;

    @ResponseBody
    @RequestMapping({"welcome","/"})
    public ApiResult welcome(Integer n) {
        // Defaults to the six hottest rooms when n is absent; any other value, including zero,
        // goes straight to topN.
        int topN = n == null ? 6 : n;
        Map<String, Object> res = new HashMap<>();
        List<Notice> notices = noticeService.list();
        List<Minsu> roomHotList = minsuService.topN(topN);
        List<Mtype> roomTypeList = mtypeService.list();
        // Keeps only the first four room types; subList returns a view over the fetched list
        // rather than a new list.
        if (roomTypeList.size() > 4) {
            roomTypeList = roomTypeList.subList(0, 4);
        }

        res.put("notices", notices);
        res.put("minsuHotList", roomHotList);
        res.put("roomTypeList", roomTypeList);
        return successData(res);
    }

    @GetMapping("/captcha")
    @ResponseBody
    public ApiResult<Map<String, Object>> captcha() {

        ByteArrayOutputStream outputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            // Draws four characters from the digits only, so case never matters in the later
            // comparison.
            String code = VerifiedCodeGenerator.generateVerifyCode(4, "1234567890");

            VerifiedCodeGenerator.outputImage(100, 50, outputStream, code);
            byte[] images = outputStream.toByteArray();
            // Base64 lets the PNG-style bytes travel inside the JSON body for the client to embed.
            String imageStr = Base64.getEncoder().encodeToString(images);
            Map<String, Object> resMap = new HashMap<>();

            String captchaKey = "Captcha" + CommonUtils.newId();
            // The code is cached with a lifetime argument of 600 (60 × 10); login looks it up by
            // the returned key.
            cacheUtil.set(captchaKey, code, 60 * 10);
            resMap.put("captchaKey", captchaKey);
            resMap.put("captcha", imageStr);
            return successData(resMap);
        } catch (Exception e) {
            return fail(e.getMessage());
        } finally {
            // closeQuietly ignores a null stream and close errors, so this runs even if
            // construction failed.
            IOUtils.closeQuietly(outputStream);
        }
    }

    @ResponseBody
    @RequestMapping({"login","auth/login"})
    public ApiResult<Map<String, Object>> login(@RequestBody Map<String, String> map) {
        String captcha = map.get("captcha");
        String captchaKey = map.get("captchaKey");
        String username = map.get("username");
        String password = map.get("password");
        String usertype = map.get("usertype");

        Map<String, Object> apiRes = new HashMap<>();
        // The cached code is taken out before the comparison, so it is gone whether the check
        // passes or fails; a missing or expired key yields null, and equalsIgnoreCase(null) is
        // false.
        String captchaOrigin = (String) cacheUtil.remove(captchaKey);
        if (captcha == null || !captcha.equalsIgnoreCase(captchaOrigin)) {
            return fail("验证码错误");
        }

        // verifyLogin returns null for any failed check, and both an unknown user and a wrong
        // password get the same message.
        AuthLoginUser loginUser = sysUserService.verifyLogin(username, password, usertype);
        if (loginUser == null) {
            return fail("账号或密码错误");
        }
        String token = tokenService.createToken(loginUser);
        apiRes.put("token", token);
        apiRes.put("user", loginUser);
        return successData(apiRes);
    }

    @PostMapping({"register", "auth/register"})
    @ResponseBody
    public ApiResult<String> register(@RequestBody Map<String, String> map) {
        String username = map.get("username");
        String password = map.get("password");
        String usertype = map.get("usertype");
        // hasText rejects null, empty and whitespace-only values.
        if (!StringUtils.hasText(username) || !StringUtils.hasText(password)) {
            return fail("账号和密码不能为空");
        }
        // An absent usertype is treated as a customer registration; any value other than "user" is
        // refused.
        if (StringUtils.hasText(usertype) && !"user".equals(usertype)) {
            return fail("当前仅开放客户注册");
        }

        // Duplicates are checked against the sys-user table by username, which is where login
        // credentials are verified.
        QueryWrapper<SysUser> sysWrapper = new QueryWrapper<>();
        sysWrapper.eq("username", username);
        if (sysUserService.getOne(sysWrapper) != null) {
            return fail("账号已存在");
        }
        // The same id links the User row to the sys-user record created below.
        String id = CommonUtils.newId();
        User user = new User();
        user.setId(id);
        user.setUsername(username);
        user.setPassword(password);
        user.setName(username);
        userService.save(user);
        // Creates the login record with role "user" and the username as display name, passing null
        // for the nine remaining arguments.
        sysUserService.upsertFromLegacy(id, username, password, "user", username,
                null, null, null, null, null, null, null, null, null);
        return successMsg("注册成功，请登录");
    }

    @PostMapping({"/logout", "/auth/logout"})
    @ResponseBody
    public ApiResult<String> loginOut(HttpServletRequest request) {
        try {
            // Clearing is delegated entirely to tokenService; any exception becomes a fail result
            // carrying its message.
            tokenService.removeLoginInfo();
            return success();
        } catch (Exception e) {
            return fail(e.getMessage());
        }
    }

    @GetMapping({"/userinfo", "/auth/me"})
    @ResponseBody
    public ApiResult<LoginUser> getUser() {
        // Both paths return whatever BaseController resolves as the current user for this request.
        return successData(getCurrentUser());
    }

    @PostMapping("hello")
    @ResponseBody
    public ApiResult<List<SqlMapper.Echart>> helloData() throws SQLException {
        // Cards and charts are appended in a fixed order: four number cards, then the line, bar
        // and pie charts, so clients can rely on list position.
        List<SqlMapper.Echart> charts = new ArrayList<>();

        charts.add(numberCard("房间总数", "SELECT '房间总数' AS name, COUNT(*) AS value FROM biz_room"));
        charts.add(numberCard("待入住订单", "SELECT '待入住订单' AS name, COUNT(*) AS value FROM biz_reservation WHERE status = 'confirmed'"));
        charts.add(numberCard("在住房间", "SELECT '在住房间' AS name, COUNT(*) AS value FROM biz_room WHERE room_status = 'occupied'"));
        charts.add(numberCard("客户总数", "SELECT '客户总数' AS name, COUNT(*) AS value FROM sys_user WHERE role_code = 'user' AND enabled = 1"));

        SqlMapper.Echart bookingTrend = new SqlMapper.Echart();
        bookingTrend.setName("近7天预订趋势");
        bookingTrend.setType("line");
        // Each reservation's day comes from checkin_time, falling back to shij when that is null;
        // cancelled ones are excluded. The inner query keeps the real date so sorting is by date,
        // not by the "%m-%d" label, and LIMIT 7 takes the seven most recent days that have
        // bookings, newest first, so days without bookings are skipped.
        bookingTrend.setDtos(sqlMapper.exec("SELECT t.name AS name, t.value AS value FROM (SELECT DATE_FORMAT(DATE(IFNULL(checkin_time, shij)), '%m-%d') AS name, COUNT(*) AS value, DATE(IFNULL(checkin_time, shij)) AS stat_date FROM biz_reservation WHERE status <> 'cancelled' AND IFNULL(checkin_time, shij) IS NOT NULL GROUP BY stat_date, name) t ORDER BY t.stat_date DESC LIMIT 7"));
        charts.add(bookingTrend.init());

        SqlMapper.Echart revenueTrend = new SqlMapper.Echart();
        revenueTrend.setName("近7天营收趋势");
        revenueTrend.setType("bar");
        // Sums posted revenue per pay date with the same newest-first seven-day grouping as the
        // booking trend.
        revenueTrend.setDtos(sqlMapper.exec("SELECT t.name AS name, t.value AS value FROM (SELECT DATE_FORMAT(DATE(pay_time), '%m-%d') AS name, IFNULL(SUM(amount), 0) AS value, DATE(pay_time) AS stat_date FROM biz_revenue WHERE status = 'posted' AND pay_time IS NOT NULL GROUP BY stat_date, name) t ORDER BY t.stat_date DESC LIMIT 7"));
        charts.add(revenueTrend.init());

        SqlMapper.Echart roomStatusChart = new SqlMapper.Echart();
        roomStatusChart.setName("房态分布");
        roomStatusChart.setType("pie");
        // Counts rooms per status, with the most common status first.
        roomStatusChart.setDtos(sqlMapper.exec("SELECT room_status AS name, COUNT(*) AS value FROM biz_room GROUP BY room_status ORDER BY COUNT(*) DESC"));
        charts.add(roomStatusChart.init());

        return successData(charts);
    }

    /**
     * Runs a single-row count query and stores its first value as a whole-number string on a card
     * of type "n". For example, a COUNT of 42 becomes "42"; no rows or a null value leaves "0".
     */
    private SqlMapper.Echart numberCard(String name, String sql) {
        SqlMapper.Echart echart = new SqlMapper.Echart();
        echart.setName(name);
        echart.setType("n");
        List<SqlMapper.Dto> results = sqlMapper.exec(sql);
        String value = "0";
        if (!results.isEmpty() && results.get(0).getValue() != null) {
            value = String.valueOf(results.get(0).getValue().intValue());
        }
        echart.setValue(value);
        return echart;
    }

}
