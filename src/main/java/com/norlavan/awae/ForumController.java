/*
 * Runs the forum through ForumDao: it lists threads, shows a thread with its posts and shows one
 * user's activity, and it lets logged-in users start threads and post replies. The three read
 * pages need no login; there the session only adds the auth model flag. The two POST handlers send
 * anonymous visitors to /login. Request strings pass through SecurityTools.sanitizeString before
 * they reach the DAO or the model. Starting a thread takes two DAO calls in order: createNewThread
 * returns the new thread id, and addPostToThread then attaches the opening post to it.
 */
package com.norlavan.awae;

import com.norlavan.awae.dao.ForumDao;
import com.norlavan.awae.dao.UserDao;
import com.norlavan.awae.domain.ForumActivity;
import com.norlavan.awae.domain.ForumPost;
import com.norlavan.awae.domain.ForumThread;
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
import org.springframework.web.bind.annotation.PostMapping;

@Controller
public class ForumController {
    
    private static final Logger logger = LoggerFactory.getLogger(ForumController.class);
    
    // Dao that accesses Forum content for users
    @Autowired
    private ForumDao dao;
    @Autowired
    private UserDao userDao;
    @Autowired
    private SessionService sessionService;
    
    @GetMapping("/forums")
    public String getForums(HttpServletRequest req, Model model, HttpServletResponse res) {
        // The thread list is public; a login only sets the auth flag for the view.
        if (sessionService.isAuthenticated(req)) {
            model.addAttribute("auth", true);
        }

        // sort = title or id
        List<ForumThread> threads = null;
        if (req.getParameter("sort") != null) {
            String sort = SecurityTools.sanitizeString(req.getParameter("sort"));
            // Sorting is honoured only for "id" or "title", ignoring case; any other value leaves
            // threads null.
            if (sort.equalsIgnoreCase("id") || sort.equalsIgnoreCase("title")) {
                threads = dao.getAllThreadsSorted(sort);
            }
        }
        
        // threads is still null when sort is missing or unrecognised, for example ?sort=date, and
        // the unsorted getAllThreads list is used instead.
        if (threads == null) {
            threads = dao.getAllThreads();
        }
        model.addAttribute("threads", threads);
        return "forums";
    }
    
    /**
     * Neither path carries a thread id, so both send the visitor back to the thread list.
     */
    @GetMapping({"/forums/thread", "/forums/thread/"})
    public String getThread(HttpServletRequest req, Model model, HttpServletResponse res) {
        return "redirect:/forums";
    }
    
    /**
     * id is bound as an int, so Spring rejects a non-numeric path segment before this body runs.
     * The thread and its posts are fetched by the same id in two separate DAO calls.
     */
    @GetMapping("/forums/thread/{id}")
    public String getForumThread(@PathVariable("id") int id, HttpServletRequest req, Model model, HttpServletResponse res) {
        if (sessionService.isAuthenticated(req)) {
            model.addAttribute("auth", true);
        }
        
        // get the thread from the DAO
        ForumThread thread = dao.getThreadById(id);
        // get the posts for the thread
        List<ForumPost> posts = dao.getPostsForThread(id);
        // populate the model, send it back
        model.addAttribute("thread", thread);
        model.addAttribute("posts", posts);
        
        return "threads";
    }

    @PostMapping("/forums/thread/{id}/reply")
    public String addPostToThread(@PathVariable("id") int id, HttpServletRequest req, Model model, HttpServletResponse res) {
        // Only a logged-in user can reply. The author id comes from the session user, not from the
        // form, and a missing message becomes an empty string.
        if (sessionService.isAuthenticated(req)) {
            // allow logged on users to POST a reply to a thread
            int userId = sessionService.getUser(req).getId();
            // get the message from POST data
            String message = req.getParameter("message") == null ? "" : SecurityTools.sanitizeString(req.getParameter("message"));
            // get the ID of the thread from the path varaiable @PathVariable("id")
            // add the post to the DB and redirect, this will auto show the post now
            dao.addPostToThread(id, userId, message);
            // Redirecting after the POST makes the browser load the thread with a GET, so the new
            // post is shown and a refresh does not resubmit it.
            return "redirect:/forums/thread/"+id;
        }
        return "redirect:/login";
    }
    
    @PostMapping("/forums/newThread")
    public String createNewThread(HttpServletRequest req, Model model, HttpServletResponse res) {
        if (sessionService.isAuthenticated(req)) {
            int userId = sessionService.getUser(req).getId();
            String title = req.getParameter("title") == null ? "" : SecurityTools.sanitizeString(req.getParameter("title"));
            String message = req.getParameter("message") == null ? "" : SecurityTools.sanitizeString(req.getParameter("message"));
            
            // call the DAO, create thread and add initial post, redirect
            if (!title.equalsIgnoreCase("") && !message.equalsIgnoreCase("")) {
                // createNewThread must run first because its returned id is the thread the opening
                // post is added to; both rows use the session user's id.
                int threadId = dao.createNewThread(title, userId);
                dao.addPostToThread(threadId, userId, message);
                return "redirect:/forums/thread/"+threadId;
            } 
            // When a field is missing, the "/forums" view is rendered directly rather than
            // redirected, so msg stays in this request's model.
            model.addAttribute("msg", "Missing title or message.");
            return "/forums";
        }
        return "redirect:/login";
    }
    
    /**
     * Matches the path with and without a trailing slash. An absent or empty sort selects
     * getUserActivity; any other value is sanitized and passed to getUserActivitySorted. The user
     * segment is sanitized both for the DAO call and for display.
     */
    @GetMapping({"/forums/{user}/", "/forums/{user}"})
    public String getActivityByUser(@PathVariable("user") String user, HttpServletRequest req, Model model, HttpServletResponse res) {
        
        if (sessionService.isAuthenticated(req)) {
            model.addAttribute("auth", true);
        }
        
        // sort
        String sort = req.getParameter("sort") == null ? "" : SecurityTools.sanitizeString(req.getParameter("sort"));
        // call the DAO and get the activity
        List<ForumActivity> activities = sort.equalsIgnoreCase("") ? dao.getUserActivity(SecurityTools.sanitizeString(user)) : dao.getUserActivitySorted(SecurityTools.sanitizeString(user), sort);
        // send results back
        model.addAttribute("user", SecurityTools.sanitizeString(user));
        model.addAttribute("activities", activities);
        
        return "user_activity";        
    }

}
