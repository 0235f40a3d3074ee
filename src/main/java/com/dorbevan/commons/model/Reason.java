/*
 * Holds the reason an item was shown, as a class name, a template and any attached object.
 * Equality and hashing cover all three fields.
 */
package com.dorbevan.commons.model;

import java.io.Serializable;

public class Reason extends BaseModelObject {

	private static final long serialVersionUID = -608570090561509072L;

	public String reason_class;
	public String template;
	/**
	 * Equality of two reasons depends on this object's own equals, and both sides may be null.
	 */
	public Serializable reasonObject;

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		Reason reason = (Reason) o;

		if (reason_class != null ? !reason_class.equals(reason.reason_class)
				: reason.reason_class != null) {
			return false;
		}
		if (template != null ? !template.equals(reason.template)
				: reason.template != null) {
			return false;
		}
		if (reasonObject != null ? !reasonObject.equals(reason.reasonObject)
				: reason.reasonObject != null) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Standard 31-multiplier combination in field order; each null field adds 0. For example,
		// three null fields give 0.
		int result = (reason_class != null ? reason_class.hashCode() : 0);
		result = 31 * result + (template != null ? template.hashCode() : 0);
		result = 31 * result
				+ (reasonObject != null ? reasonObject.hashCode() : 0);
		return result;
	}

}
