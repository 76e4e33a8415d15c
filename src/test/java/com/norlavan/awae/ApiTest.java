/*
 * Calls the /api endpoints through MockMvc against the shared database from WebTest and compares
 * the response bodies as exact strings or substrings. The username check is exercised with a fresh
 * name, an existing name given in another case, and a missing parameter.
 */
package com.norlavan.awae;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.hamcrest.Matchers.containsString;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

class ApiTest extends WebTest {

    @Autowired
    JdbcTemplate jdbc;

    @Test
    void listsEndpointsAndChangelog() throws Exception {
        mvc.perform(get("/api")).andExpect(content().string(containsString("/checkForumStatus")));
        mvc.perform(get("/api/changelog")).andExpect(content().string("{\"ok\": \"notok\"}"));
    }

    @Test
    void healthFindsTheSeededAdmin() throws Exception {
        mvc.perform(get("/api/health")).andExpect(content().string(containsString("\"db_health\": \"ok\"")));
    }

    @Test
    void checkUsernameAnswersFreeTakenAndMissing() throws Exception {
        // A GET is answered with a fixed plain-text body, and the test checks only that body.
        mvc.perform(get("/api/checkUsername")).andExpect(content().string("Method Not Supported"));
        mvc.perform(post("/api/checkUsername").param("username", newName("free"))).andExpect(content().string("{\"ok\": 1}"));
        // ADMIN in capitals still counts as taken, so the lookup matches the seeded admin
        // regardless of case; a request with no username is also answered 0.
        mvc.perform(post("/api/checkUsername").param("username", "ADMIN")).andExpect(content().string("{\"ok\": 0}"));
        mvc.perform(post("/api/checkUsername")).andExpect(content().string("{\"ok\": 0}"));
    }

    @Test
    void forumStatusCountsRows() throws Exception {
        // Both counts are read just before the request, so the expected JSON is exact only if no
        // other test adds threads or posts in between.
        int threads = jdbc.queryForObject("SELECT count(*) FROM threads", Integer.class);
        int posts = jdbc.queryForObject("SELECT count(*) FROM posts", Integer.class);
        mvc.perform(get("/api/checkForumStatus"))
            .andExpect(content().string("{\"threads\":" + threads + ", \"posts\":" + posts + "}"));
    }
}
