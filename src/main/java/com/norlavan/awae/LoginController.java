package com.norlavan.awae;

import com.norlavan.awae.dao.UserDao;
import com.norlavan.awae.domain.User;
import com.norlavan.awae.service.ConfigService;
import com.norlavan.awae.service.EmailService;
import com.norlavan.awae.service.SessionService;
import com.norlavan.awae.service.TokenService;
import com.norlavan.awae.util.SecurityTools;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
public class LoginController {
    
    private static final Logger logger = LoggerFactory.getLogger(LoginController.class);
    
    @Autowired
    private UserDao userDao;
    @Autowired
    private TokenService tokenService;
    @Autowired
    private ConfigService configService;
    @Autowired
    private SessionService sessionService;
    @Autowired
    private EmailService emailService;
    @Value("${app.base-url}")
    private String baseUrl;
    
    @GetMapping("/login")
    public String getLoginPage(HttpServletRequest req, Model model, HttpServletResponse res) {
        if (sessionService.isAuthenticated(req)) {
            return "redirect:/user";
        } else {
            return "login";
        }
        
    }
    
    /**
     * Handles POST login. Checks username and password. If validated, sets up the
     * user session and redirects to the user page.
     * @param req
     * @param model
     * @param res
     * @return 
     */
    @PostMapping("/login")
    public String postLogin(HttpServletRequest req, Model model, HttpServletResponse res) {
        // get the login params
        String username = null;
        String password = null;
        
        if (req.getParameter("login_name") != null) {
            username = SecurityTools.sanitizeString(req.getParameter("login_name").trim());
        }
        if (req.getParameter("login_password") != null) {
            password = req.getParameter("login_password");
        }
        
        if (username != null && password != null) {
            // get the matching user account
            Integer id = userDao.getUserIdByName(username);
            // check the user's password
            if (id != null && SecurityTools.matchPasswords(userDao.getPasswordForUser(id), password)) {
                // found the user, redirect to user page
                User u = userDao.queryForUserById(id);
                if (u != null) {
                    // found the user
                    sessionService.setupSession(req, res, u);
                    return "redirect:/user";
                }
            }
            // user wasn't found -
            // login wasn't matched
            model.addAttribute("msg", "Invalid username or password.");
        }
        // redirect back to login page
        return "login";
    }
    
    /**
     * Handles GET exit/logout.
     * @param req
     * @param model
     * @param res
     * @return 
     */
    @GetMapping("/exit")
    public String getLogout(HttpServletRequest req, Model model, HttpServletResponse res) {
        logger.error("GET logout");
        sessionService.terminateSession(req, res);
        return "redirect:/index";
    }
    
    /**
     * Handles POST exit/logout.
     * @param req
     * @param model
     * @param res
     * @return 
     */
    @PostMapping("/exit")
    public String postLogout(HttpServletRequest req, Model model, HttpServletResponse res) {
        logger.info("POST logout");
        sessionService.terminateSession(req, res);
        return "redirect:/index";
    }
    
    /**
     * Handles the GET for forgot password page. Simply forwards to the page.
     * @param req
     * @param model
     * @param res
     * @return 
     */
    @GetMapping("/forgotPassword")
    public String getForgotPasswordPage(HttpServletRequest req, Model model, HttpServletResponse res) {
        return "forgot_password";
    }
    
    /**
     * Endpoint for handling forgot password requests. User can provide their email
     * and receive a password reset link. If the email does not match, no info
     * is revealed.
     * @param req
     * @param model
     * @param res
     * @param redir
     * @return 
     */
    @PostMapping("/forgotPassword")
    public String postForgotPassword(HttpServletRequest req, Model model, HttpServletResponse res, RedirectAttributes redir) {
        String email = req.getParameter("forgot_email") != null ? req.getParameter("forgot_email") : "";
        
        if (!email.equalsIgnoreCase("")) {
            User u = userDao.getUserByEmail(email);
            if (u == null) {
                // send to interim page, if a redirect is not used, data gets duplicated
                String msg = "Password recovery email sent. Please check your inbox.";
                redir.addFlashAttribute("msg", msg);
                return "redirect:/interim";
            }
        
            // generate the cipher token and get password reset URL
            // send the email off, send back to interim with message about email being sent
            try {
                String token = tokenService.encryptToken(u);
                int index = req.getRequestURI().lastIndexOf("/");
                String url = baseUrl + req.getRequestURI().substring(0, index) + "/resetPassword";
                emailService.sendPasswordReset(u.getEmail(), token, url);
            } catch (Exception e) {
                logger.error("Error generating or sending reset email: " + e.getLocalizedMessage());
            }
            
            // send to interim page, if a redirect is not used, data gets duplicated
            String msg = "Password recovery email sent. Please check your inbox.";
            redir.addFlashAttribute("msg", msg);
            return "redirect:/interim";
        }
        // send back to forgot password page
        return "forgot_password";
    }
    
    /**
     * GET for password reset page. Request param 'token' must be present, or redirect to index.
     * @param req
     * @param model
     * @param res
     * @return 
     */
    @GetMapping("/resetPassword")
    public String getResetPage(HttpServletRequest req, Model model, HttpServletResponse res) {
        // if no token request param, send back to index
        if (req.getParameter("token") == null) {
            return "redirect:index";
        } else {
            String token = req.getParameter("token");
            model.addAttribute("token", token);
            return "reset_password";
        }
    }
    
    /**
     * POST endpoint for reseting user password. Username is not requested. User will be redirected
     * to the interim page upon successful password change.
     * @param req
     * @param model
     * @param res
     * @param redir
     * @return 
     */
    @PostMapping("/resetPassword")
    public String postResetPassword(HttpServletRequest req, Model model, HttpServletResponse res, RedirectAttributes redir) {
        if (req.getParameter("token") != null) {
            // got token param
            String token = req.getParameter("token");
            // decode the token
            String decode = tokenService.decryptToken(token);
            // double check the decoded string
            if (decode.equalsIgnoreCase("")) {
                return "redirect:/index";
            }
            // get the user id from the decoded string
            int id = Integer.parseInt( decode.split("\\|")[1] );
            String email = decode.split("\\|")[0];
            String secret = decode.split("\\|")[2];
            
            // check post params
            if (req.getParameter("new_password_1") != null && req.getParameter("new_password_2") != null) {
                // params are filled out
                String pass1 = req.getParameter("new_password_1");
                String pass2 = req.getParameter("new_password_2");
                // check that the passwords match
                if (pass1.equals(pass2)) {
                    // check that the password length is ok
                    if (pass1.length() < configService.getConfigValueAsInt("password_min_length")) {
                        String msg = "Password is not long enough. Minimum length is " +  configService.getConfigValue("password_min_length");
                        model.addAttribute("msg", msg);
                        model.addAttribute("token", token);
                        return "reset_password";
                    }
                    // update the password in database
                    String password = SecurityTools.encodePassword(pass1);
                    int count = userDao.updatePassword(password, id, email, secret);
                    if (count == 1) {
                        // succesful
                        String msg = "Password reset successful. Standby for redirection.";
                        redir.addFlashAttribute("msg", msg);
                        return "redirect:/interim";
                    } else {
                        logger.error("Error reseting password. Invalid parameters");
                        return "redirect:/index";
                    }
                } else {
                    String msg = "Passwords do not match";
                    model.addAttribute("msg", msg);
                    model.addAttribute("token", token);
                    return "reset_password";
                }
            }
        }
        return "redirect:/login";
    }
    
}
