/*
 * Shows the registration form for both GET and POST on /register by returning the registration
 * view name. Neither handler reads its arguments, fills the model or logs, and the tests create
 * accounts through /registration instead.
 */
package com.norlavan.awae;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;

@Controller
public class RegistrationController {

	private static final Logger logger = LoggerFactory.getLogger(RegistrationController.class);

	@GetMapping("/register")
	public String getRegisterPage(HttpServletRequest req, Model model, HttpServletResponse res) {
		return "registration";
	}
	
	/**
	 * Takes no parameters, so any form fields posted here are ignored and the same empty form is
	 * shown again.
	 */
	@PostMapping("/register")
	public String postRegister() {
	    return "registration";
	}
	
}
