/*
 * Serves the admin dashboard and the config-edit form. Each handler first asks SessionService
 * whether the request is authenticated and, except for /admin/config/, fetches the session User
 * and requires isAdmin before calling UserDao or ConfigService. Any failed check ends in a
 * redirect to /index. The dashboard loads every user and config row, the edit form loads one row
 * by path id, and the edit POST writes a new value by key and shows the form again.
 */
package com.norlavan.awae;

import com.norlavan.awae.dao.UserDao;
import com.norlavan.awae.domain.ConfigKV;
import com.norlavan.awae.domain.User;
import com.norlavan.awae.service.ConfigService;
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
public class AdminController {

    private static final Logger logger = LoggerFactory.getLogger(AdminController.class);
    
    @Autowired
    private SessionService sessionService;
    @Autowired
    private UserDao userDao;
    @Autowired
    private ConfigService configService;
    
    @GetMapping("/admin")
    public String getAdmin(HttpServletRequest req, Model model, HttpServletResponse res) {        
        // Authentication is checked before getUser, so the User is only read for an authenticated
        // request; everyone else falls through to the /index redirect.
        if (sessionService.isAuthenticated(req)) {
            User u = sessionService.getUser(req);
            // A logged-in user who is not an admin gets the same /index redirect, not an error
            // page.
            if (u.isAdmin()) {
                model.addAttribute("msg", "Welcome " + u.getUsername() + "!");
                // populate the users
                List<User> users = userDao.getAllUsers();
                model.addAttribute("users", users);

                // populate the config table values
                List<ConfigKV> kvs = configService.getAllAsList();
                model.addAttribute("configs", kvs);

                // The auth flag tells the view that the visitor is logged in; the other handlers
                // set it the same way.
                model.addAttribute("auth", true);
                return "admin";
            }
        }
        return "redirect:/index";
    }
    
    @GetMapping("/admin/config/{id}/edit")
    public String getConfigEdit(@PathVariable("id") int id, HttpServletRequest req, Model model, HttpServletResponse res) {
        // Here auth is set before the admin check, but a non-admin is still redirected, so the
        // flag never reaches a rendered view.
        if (sessionService.isAuthenticated(req)) {
            model.addAttribute("auth", true);
            User u = sessionService.getUser(req);
            if (u.isAdmin()) {
                // get the Key-Value from DB
                ConfigKV kv = configService.getKVById(id);
                // add the key and value 
                model.addAttribute("id", kv.getId());
                // The row's id, key and value go in as separate attributes for the config_edit
                // view.
                model.addAttribute("key", kv.getKey());
                model.addAttribute("value", kv.getValue());
                return "config_edit";
            }
        }
        return "redirect:/index";
    }
    
    // redirect to admin
    @GetMapping("/admin/config/")
    public String getConfig(HttpServletRequest req, Model model, HttpServletResponse res) {
        // Only authentication is checked here; the admin check happens in getAdmin after the
        // redirect, so a non-admin ends at /index after two redirects.
        if (sessionService.isAuthenticated(req)) {
            model.addAttribute("auth", true);
            return "redirect:/admin";
        }
        return "redirect:/index";
    }

    @PostMapping("/admin/config/{id}/edit")
    public String postConfigEdit(@PathVariable("id") int id, HttpServletRequest req, Model model, HttpServletResponse res) {
        
        if (sessionService.isAuthenticated(req)) {
            model.addAttribute("auth", true);
            User u = sessionService.getUser(req);
            if (u.isAdmin()) {
                // Defaulting to empty strings rather than null lets the single emptiness check
                // below cover both a missing and an empty parameter.
                String key = "";
                String value = "";
                // get form values 
                if (req.getParameter("key") != null) {
                    key = SecurityTools.sanitizeString(req.getParameter("key"));
                }
                if (req.getParameter("value") != null) {
                    value = SecurityTools.sanitizeString(req.getParameter("value"));
                }
                
                // Both fields must be non-empty. The update selects the row by the submitted key;
                // the path id is only echoed back to the view.
                if (!key.equalsIgnoreCase("") && !value.equalsIgnoreCase("")) {
                    int count = configService.updateValueByKey(key, value);
                    // A count of zero means no row matched the key; that case, like an empty
                    // field, falls through to the /admin redirect with no message.
                    if (count != 0) {
                        model.addAttribute("msg", "Update successful.");
                        model.addAttribute("id", id);
                        model.addAttribute("key", key);
                        model.addAttribute("value", value);
                        return "config_edit";
                    } 
                }
                
                return "redirect:/admin";
            }
        }
        
        return "redirect:/index";
    }
}
