package com.norlavan.awae;

import com.norlavan.awae.dao.UserDao;
import com.norlavan.awae.service.ConfigService;
import com.norlavan.awae.service.EmailService;
import com.norlavan.awae.util.SecurityTools;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;

@Controller
public class IndexController {
    
    private static final Logger logger = LoggerFactory.getLogger(IndexController.class);
    
    // this autowires, thanks Spring Boot! :)
    @Autowired
    ConfigService configService;
    @Autowired
    UserDao userDao;
    @Autowired
    EmailService emailService;
    
    /**
     * Default path - sends the basic index.html page.
     * @return index
     */
    @GetMapping("/")
    public String getDefaultIndex() {
        return "index";
    }
        
    @GetMapping("/index")
    public String getIndex() {
        return "index";
    }
        
    @GetMapping("/about")
    public String getAbout() {
        return "about";
    }
    
    @PostMapping("/careers")
    public String postCareers() {
        return "about";
    }
    
    @GetMapping("/interim")
    public String getInterim() {
        return "interim";
    }
    
    @GetMapping("/error")
    public String getError() {
        return "error";
    }
    
    /**
     * Allows for new user self-registration.
     * @return 
     */
    @GetMapping("/registration")
    public String getRegistration() {
        return "registration";
    }
    
    /**
     * Allows for new user self-registration.
     * @param req
     * @param model
     * @param res
     * @return 
     */
    @PostMapping("/registration")
    public String postRegistration(HttpServletRequest req, Model model, HttpServletResponse res) {
        // check to see if new registration is allowed
        if (Boolean.parseBoolean(configService.getConfigValue("registration"))) {
            // get the registration values
            String name = "";
            String email = "";
            String password = "";
            
            if (req.getParameter("register_name") != null) {
                name = SecurityTools.sanitizeString(req.getParameter("register_name"));
            }
            if (req.getParameter("register_email") != null) {
                email = SecurityTools.sanitizeString(req.getParameter("register_email"));
            }
            if (req.getParameter("register_password") != null) {
                password = SecurityTools.encodePassword(req.getParameter("register_password"));
            }
            
            // TODO: check to see if the username (or email?) is in use already
            // register the new account
            if (!name.equalsIgnoreCase("") && !email.equalsIgnoreCase("") && !password.equalsIgnoreCase("")) {
                userDao.addUser(name, email, password);
                emailService.sendRegistration(email);
                model.addAttribute("msg", "Registration complete!");
            } else {
                model.addAttribute("msg", "Name, email and password are all needed.");
            }
            
            // send them back somewhere
            return "interim";
        } else {
            // return a message and redirect
            model.addAttribute("msg", "Registration is currently closed. Please check back later.");
            return "interim";
        }
        
    }
}
