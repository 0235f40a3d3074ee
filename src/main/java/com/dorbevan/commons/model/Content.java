/*
 * Wraps one Mix; equality and hash follow the mix alone, with two null mixes equal and a null mix
 * hashing to 0.
 */
package com.dorbevan.commons.model;

public class Content extends BaseModelObject {
	private static final long serialVersionUID = -127587143006711893L;
	public Mix mix;

	@Override
	public boolean equals(Object that) {
		if (this == that)
			return true;
		if (that == null || getClass() != that.getClass())
			return false;

		Content content = (Content) that;

		return mix != null ? mix.equals(content.mix) : content.mix == null;
	}

	@Override
	public int hashCode() {
		return mix != null ? mix.hashCode() : 0;
	}
}
