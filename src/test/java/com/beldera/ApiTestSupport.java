package com.beldera;

import com.beldera.component.utils.CacheUtil;
import com.beldera.utils.CommonUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Runs the whole program against MariaDB in the tests' own database, and calls it as the
 * front ends do: JSON bodies, query parameters and the token header.
 */
@SpringBootTest(properties = {"spring.datasource.url=jdbc:mariadb://localhost:3306/beldera_test?createDatabaseIfNotExist=true",
        // strict grouping, as MySQL has by default
        "spring.datasource.hikari.connection-init-sql=SET SESSION sql_mode = CONCAT(@@sql_mode, ',ONLY_FULL_GROUP_BY')"})
@AutoConfigureMockMvc
public abstract class ApiTestSupport {

    @Autowired
    protected MockMvc mvc;
    @Autowired
    protected CacheUtil cacheUtil;
    @Autowired
    protected ObjectMapper json;

    /** A name no other test run has used. */
    protected static String unique(String prefix) {
        // Keeps the last 10 digits of a 16-digit newId, which still rises with each call.
        return prefix + CommonUtils.newId().substring(6);
    }

    /** GET with query parameters given as name, value, name, value... */
    protected JsonNode get(String token, String url, String... params) throws Exception {
        MockHttpServletRequestBuilder request = MockMvcRequestBuilders.get(url);
        // Parameters come in name and value pairs; an odd count throws on the last name.
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return call(request, token);
    }

    protected JsonNode post(String token, String url, Object body) throws Exception {
        return call(MockMvcRequestBuilders.post(url).contentType(MediaType.APPLICATION_JSON).content(json.writeValueAsString(body)), token);
    }

    private JsonNode call(MockHttpServletRequestBuilder request, String token) throws Exception {
        // A null token sends no header, just as an anonymous caller would.
        if (token != null) {
            request.header("token", token);
        }
        // Every reply is read as JSON whatever the HTTP status, and checks go on its code field.
        return json.readTree(mvc.perform(request).andReturn().getResponse().getContentAsString());
    }

    /** Logs in through the captcha, reading its code where the server keeps it. */
    protected JsonNode login(String username, String password, String usertype) throws Exception {
        String key = get(null, "/captcha").at("/data/captchaKey").asText();
        // This reads the captcha from cacheUtil, so it only works while the test shares the
        // server's cache.
        return post(null, "/login", Map.of("username", username, "password", password, "usertype", usertype,
                "captcha", (String) cacheUtil.get(key), "captchaKey", key));
    }

    protected String token(String username, String password, String usertype) throws Exception {
        JsonNode res = login(username, password, usertype);
        // When the login is refused, the test fails and shows the whole reply.
        assertEquals(200, res.get("code").asInt(), res.toString());
        return res.at("/data/token").asText();
    }

    protected String adminToken() throws Exception {
        return token("admin", "123456", "admin");
    }

    /** A new staff account; returns its id. */
    protected String newStaff(String admin, String username) throws Exception {
        ok(post(admin, "/merchant/save", Map.of("username", username, "password", "pw", "name", "员工" + username)));
        // The new id is found by listing on the username, which unique keeps to one row.
        return get(admin, "/merchant/list", "username", username).at("/data/records/0/id").asText();
    }

    /** A new customer registered through the site; returns its login token. */
    protected String newCustomer(String username) throws Exception {
        // usertype user is the only kind that registration accepts.
        ok(post(null, "/register", Map.of("username", username, "password", "pw", "usertype", "user")));
        return token(username, "pw", "user");
    }

    /** A new room with the given fields beside unique title, name and number; returns its id. */
    protected String newRoom(String admin, Map<String, Object> fields) throws Exception {
        String name = unique("房");
        // A HashMap copy, since Map.of cannot be changed, lets fields override these defaults,
        // price 200 included.
        Map<String, Object> room = new HashMap<>(Map.of("showtitle", name, "name", name, "numb", name, "price", 200));
        room.putAll(fields);
        ok(post(admin, "/minsu/save", room));
        return get(admin, "/minsu/list", "name", name).at("/data/records/0/id").asText();
    }

    protected static JsonNode ok(JsonNode res) {
        assertEquals(200, res.get("code").asInt(), res.toString());
        return res;
    }

    protected static void refused(JsonNode res, String msg) {
        // A refusal is code 500 with this exact message.
        assertEquals(500, res.get("code").asInt(), res.toString());
        assertEquals(msg, res.get("msg").asText());
    }
}
