/*
 * Runs after a failed form login. It lets the parent class send the user to the failure URL, then
 * picks one error message for the session. The message is chosen in order: a blank user id, then a
 * blank password, then any database-down message left in the session, then a generic
 * bad-credentials text. It clears the database-down message and remembers the entered user id so
 * the login page can show both.
 */
package com.telmezo.login;

import com.telmezo.advisor.utils.Utils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationFailureHandler;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

public class CustomAuthenticationFailureHandler extends
	SimpleUrlAuthenticationFailureHandler {

    @Autowired
    private UsernamePasswordAuthenticationFilter usernamePasswordAuthenticationFilter;
    @Override
    public void onAuthenticationFailure(HttpServletRequest request, HttpServletResponse response,
	    AuthenticationException exception) throws IOException, ServletException {
	// The parent handles the redirect or forward first; the session attributes below are still
	// written afterwards, for the login page to read on its next render.
	super.onAuthenticationFailure(request, response, exception);

	HttpSession session = request.getSession();
	// The parameter names come from the login filter, so a change to the form field names there is
	// picked up here.
	String username = request.getParameter(usernamePasswordAuthenticationFilter.getUsernameParameter());

	String password = request.getParameter(usernamePasswordAuthenticationFilter.getPasswordParameter());
	String errorMessage = null;

	// Checks run in order, so a request with both fields blank reports only the missing user id.
	if (StringUtils.isBlank(username)) {
	    errorMessage = "Enter your user id.";
	    setErrorMessageInSession(errorMessage);
	} else if (StringUtils.isBlank(password)) {
	    errorMessage = "Enter your password.";
	    setErrorMessageInSession(errorMessage);
	} else {
	    // Retrieve the message set if the database is down.
	    String dataBaseDownMessage = getDataBaseDownMessage();
	    if (dataBaseDownMessage != null) {
		setErrorMessageInSession(dataBaseDownMessage);
	    } else {
		setErrorMessageInSession("The user id or password you entered is incorrect.");
	    }
	}
	// Cleared on every failure, so a database-down message is shown at most once.
	Utils.getCurrentSession().removeAttribute(Utils.DATABASE_DOWN_MESSAGE_KEY);

	if (session != null) {
	    // Kept so the login form can refill the user id; it is stored even when blank.
	    session.setAttribute("LAST_USERNAME", username);
	}
    }

    /**
     * Static so the success handler can reuse it for its "not authorized" message; nothing is
     * stored if there is no current session.
     */
    public static void setErrorMessageInSession(String msg) {
	HttpSession session = Utils.getCurrentSession();
	if (session != null) {
	    session.setAttribute(Utils.LOGIN_ERROR_MESSAGE_KEY, msg);
	}
    }

    private String getDataBaseDownMessage() {
	return (String) Utils.getCurrentSession().getAttribute(Utils.DATABASE_DOWN_MESSAGE_KEY);
    }
}
