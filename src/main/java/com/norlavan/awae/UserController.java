/*
 * Renders the user profile view. /user shows the logged-in user's own record from SessionService.
 * /user/{id} loads any user by path id through UserDao, and /user/{id}/posts also adds that user's
 * forum posts from ForumDao with an optional sort. All three render the user view, and
 * unauthenticated requests are redirected.
 */
package com.norlavan.awae;

import com.norlavan.awae.dao.ForumDao;
import com.norlavan.awae.dao.UserDao;
import com.norlavan.awae.domain.ForumPost;
import com.norlavan.awae.domain.User;
import com.norlavan.awae.service.SessionService;
import com.norlavan.awae.util.SecurityTools;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;

@Controller
public class UserController {
    
    private static final Logger logger = LoggerFactory.getLogger(UserController.class);
    
    @Autowired
    private UserDao userDao;
    @Autowired
    private ForumDao forumDao;
    @Autowired
    private SessionService sessionService;

    @GetMapping("/user")
    public String getUser(HttpServletRequest req, Model model, HttpServletResponse res) {
        logger.debug("in UserController.getUser()");
        User u = null;
        // The profile comes from the session rather than the database, so no id is needed and no
        // DAO is called.
        if (sessionService.isAuthenticated(req)) {
            u = sessionService.getUser(req);
            model.addAttribute("user", u);
            model.addAttribute("auth", true);
            return "user";
        }
        return "redirect:/index";
    }

    @GetMapping("/user/{id}")
    public String getUserById(@PathVariable("id") int id, HttpServletRequest req, Model model, HttpServletResponse res) {
        logger.debug("in UserController.getUserById()");
        User u = null;
        
        // getSession(false) does not create a session, so a request with no session at all goes to
        // /login. A request whose session fails isAuthenticated falls through to /index instead.
        if (req.getSession(false) == null) {
            return "redirect:/login";
        }
        
        if (sessionService.isAuthenticated(req)) {
            // The record is chosen by the path id, not by the session user, so an authenticated
            // user can view any id.
            u = userDao.queryForUserById(id);
            model.addAttribute("user", u);
            model.addAttribute("auth", true);
            return "user";
        }
        
        return "redirect:/index";
    }
    
    @GetMapping("/user/{id}/posts")
    public String getPostsByUser(@PathVariable("id") int id, HttpServletRequest req, Model model, HttpServletResponse res) {
        logger.debug("in UserController.getPostsByUser()");
        User u = null;
        if (req.getSession(false) == null) {
            return "redirect:/login";
        }
        
        if (sessionService.isAuthenticated(req)) {
            model.addAttribute("auth", true);
            u = userDao.queryForUserById(id);
            model.addAttribute("user", u);
            // sort stays empty when the parameter is missing; otherwise its sanitized value is
            // passed to getAllPostsForUser together with the path id.
            String sort = "";
            if (req.getParameter("sort") != null) {
                sort = SecurityTools.sanitizeString(req.getParameter("sort"));
            }
            List<ForumPost> posts = forumDao.getAllPostsForUser(id, sort);
            model.addAttribute("posts", posts);
            // This page reuses the user view from the profile handlers; the added posts attribute
            // is what sets it apart.
            return "user";
        }
        return "redirect:/index";
    }
}
