/*
 * Runs ConversationAuthServiceImpl in a small Spring context and follows the user through it.
 * authorize takes the user from the session attribute AUTHENTICATION_PARAMETER_NAME,
 * getAuthenticationAttribute returns the user held since then, and leaveConversation writes that
 * user into another request's session. Each test builds and closes its own context, so a user held
 * by one test cannot reach the next.
 */
package at.gv.bmf.basis.common.auth.service.impl;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import at.gv.bmf.basis.common.auth.AuthenticationParameter;
import at.gv.bmf.basis.common.auth.data.UserInformationImpl;
import at.gv.bmf.basis.common.auth.service.ConversationAuthService;
import at.gv.bmf.basis.common.benutzer.User;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class ConversationAuthServiceImplTest {

	private GenericApplicationContext context;

	private ConversationAuthService<User> service;

	@BeforeEach
	@SuppressWarnings("unchecked")
	void startContext() {
		context = new GenericApplicationContext();
		// The UserInformationImpl bean is registered under the name the service class exposes as
		// its default.
		context.registerBean(ConversationAuthServiceImpl.DEFAULT_USER_INFORMATION_BEAN_NAME, UserInformationImpl.class);
		context.registerBean(ConversationAuthServiceImpl.class);
		context.refresh();
		// The bean is fetched by its raw interface type, which makes the assignment to the
		// User-typed field unchecked.
		service = context.getBean(ConversationAuthService.class);
	}

	@AfterEach
	void closeContext() {
		context.close();
	}

	@Test
	void userTravelsFromSessionToConversationAndBack() {
		User user = new User();
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.getSession().setAttribute(AuthenticationParameter.AUTHENTICATION_PARAMETER_NAME, user);

		service.authorize(request, new MockHttpServletResponse());
		// assertSame shows that the service hands back the very instance taken from the session.
		assertSame(user, service.getAuthenticationAttribute());

		// A new request has a different session, which shows that the user is held by the service
		// rather than read again from the first request.
		MockHttpServletRequest later = new MockHttpServletRequest();
		service.leaveConversation(later);
		assertSame(user, later.getSession().getAttribute(AuthenticationParameter.AUTHENTICATION_PARAMETER_NAME));
	}

	@Test
	void sessionWithoutUserIsRefusedAndNothingIsWrittenBack() {
		MockHttpServletRequest request = new MockHttpServletRequest();

		// A session without the attribute makes authorize throw. Afterwards no user is held, and
		// leaving the conversation stores nothing in the session.
		assertThrows(RuntimeException.class, () -> service.authorize(request, new MockHttpServletResponse()));
		assertNull(service.getAuthenticationAttribute());
		service.leaveConversation(request);
		assertNull(request.getSession().getAttribute(AuthenticationParameter.AUTHENTICATION_PARAMETER_NAME));
	}
}
