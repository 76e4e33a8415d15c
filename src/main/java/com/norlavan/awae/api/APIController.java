/*
 * Answers /api requests with hand-built JSON or HTML strings, backed by the injected user and
 * forum DAOs. The health check looks up the "admin" user through UserDao. The username check
 * sanitizes the posted name and counts case-insensitive matches. The forum status reads thread and
 * post totals from ForumDao. The handlers keep no state of their own beyond the two DAOs.
 */
package com.norlavan.awae.api;

import com.norlavan.awae.dao.ForumDao;
import com.norlavan.awae.dao.UserDao;
import com.norlavan.awae.util.SecurityTools;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 
 * controller for misc. api functions
 *
 */
@RestController
public class APIController {
    private static final Logger logger = LoggerFactory.getLogger(APIController.class);

    @Autowired
    private UserDao userDao;

    @Autowired
    private ForumDao forumDao;

    @GetMapping(
        value = {"/api", "/api/"}
    )
    public String getBase() {
        StringBuilder response = new StringBuilder();

        response.append("welcome to qu4ntumf0x's API. Someone should finish this. :P ");
        response.append("<br>Endpoints:<br>");
        response.append("/changelog<br>");
        response.append("/health<br>");
        response.append("/checkUsername<br>");
        response.append("/checkForumStatus<br>");

        return response.toString();
    }


    @GetMapping(value = "/api/changelog")
    public String getChangelog() {
        return "{\"ok\": \"notok\"}";
    }


    @GetMapping(value = "/api/health")
    public String getHealthCheck() {

        // if we can find the admin user its all good (db is working)
        Integer i = userDao.getUserIdByName("admin");
        // getUserIdByName returns null unless exactly one row has the username "admin". An id of 0
        // is also reported as unhealthy, so both cases give db_health "notok".
        if (i != null && i != 0) {
            // return success
            return "{\"db_health\": \"ok\",\"web_health\":\"ok\"}";
        }

        logger.error("no admin user. Possible DB issue");
        // something went wrong
        return "{\"db_health\": \"notok\",\"web_health\":\"ok\"}";
    }


    @RequestMapping(
        value = "/api/checkUsername",
        method = RequestMethod.GET
    )
    public String getUsername(HttpServletRequest req, Model model, HttpServletResponse res) {
        // A GET to this path returns this fixed text with the default status.
        return "Method Not Supported";
    }

    @RequestMapping(
        value = "/api/checkUsername",
        method = RequestMethod.POST,
        produces = "application/json"
    )
    public String postCheckUsername(HttpServletRequest req, Model model, HttpServletResponse res) {
        String name = "";
        // A missing username gets the same {"ok": 0} as a taken name, so callers cannot tell the
        // two cases apart.
        if (req.getParameter("username") == null) {
            res.setStatus(HttpServletResponse.SC_OK);
            return "{\"ok\": 0}";
        }

        name = SecurityTools.sanitizeString(req.getParameter("username"));
        // checkUsername returns the count of case-insensitive matches, or -1 if the query fails.
        // Only 0 gives {"ok": 1}. For example, posting "Admin" while "admin" exists gives 1, so
        // the answer is {"ok": 0}.
        int i = userDao.checkUsername(name);

        if (i == 0) {

            res.setStatus(HttpServletResponse.SC_OK);
            return "{\"ok\": 1}";

        } else {

            res.setStatus(HttpServletResponse.SC_OK);
            return "{\"ok\": 0}";

        }
    }

    @RequestMapping(
        value = "/api/checkForumStatus",
        method = RequestMethod.GET,
        produces = "application/json"
    )
    public String getForumStatus(HttpServletRequest req, Model model, HttpServletResponse res) {
        // Both count methods return 0 when their query throws, so a database failure still yields
        // a normal body such as {"threads":0, "posts":0}.
        int threadCount = forumDao.getThreadCount();
        int postCount = forumDao.getPostCount();
        return new StringBuilder()
            .append("{\"threads\":").append(threadCount)
            .append(", \"posts\":").append(postCount)
            .append("}").toString();
    }
}
