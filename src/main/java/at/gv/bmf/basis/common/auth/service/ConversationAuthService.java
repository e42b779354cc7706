/*
 * Contract for authorizing a request, leaving a conversation, and reading the current
 * authentication attribute of type E.
 */
package at.gv.bmf.basis.common.auth.service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ConversationAuthService<E> {

	public void authorize(HttpServletRequest request,
			HttpServletResponse response);

	public void leaveConversation(HttpServletRequest request);

	public E getAuthenticationAttribute();

}
