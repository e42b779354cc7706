package at.gv.bmf.basis.common.benutzer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A role from the PVP roles header, with its parameters in header order.
 */
public class PvpRole implements Role {

	private static final long serialVersionUID = 1L;

	private String name;

	private List<Parameter> parameters = new ArrayList<Parameter>();

	public PvpRole(String name) {
		this.name = name;
	}

	public List<Parameter> getParameters() {
		return parameters;
	}

	/**
	 * Gives the role as the header wrote it, e.g. "role(key=value,value)".
	 */
	@Override
	public String toPlainString() {
		StringBuilder plain = new StringBuilder(name);
		if (!parameters.isEmpty()) {
			plain.append("(");
			for (int i = 0; i < parameters.size(); i++) {
				Parameter parameter = parameters.get(i);
				if (i > 0) {
					plain.append(",");
				}
				if (parameter.getName() != null) {
					plain.append(parameter.getName()).append("=");
				}
				plain.append(parameter.getValue());
			}
			plain.append(")");
		}
		return plain.toString();
	}

	/**
	 * A role parameter "[name=]value"; the name is null when the header gave none.
	 */
	public static class Parameter implements Serializable {

		private static final long serialVersionUID = 1L;

		private String name;

		private String value;

		public Parameter(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}
	}

}
