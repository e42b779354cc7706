package at.gv.bmf.basis.common.auth;

public interface AuthorisationParameterService<U, I> {
	
	U authorize(I input);

}
