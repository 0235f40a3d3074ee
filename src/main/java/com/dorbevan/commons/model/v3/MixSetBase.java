/*
 * Base mix set model with public ids, names, type, path, description, counts and a list of mixes.
 */
package com.dorbevan.commons.model.v3;

import com.dorbevan.commons.model.APIResponseObject;
import com.dorbevan.commons.model.Mix;

import java.util.List;

public class MixSetBase extends APIResponseObject {

	private static final long	serialVersionUID	= -2155493104937877444L;

	public int		id;
	public String	smart_id;
	public String	decoded_smart_id;
	public String	name;
	public String	relative_name;
	public String	smart_type;
	public String	path;
	public String	description;
	public int		mixes_count;
	public int		length;
	public List<Mix> mixes;

	/**
	 * Prints only id, smart_id, name and mixes_count; for example, id 5, smart_id "a", a null name
	 * and count 0 give MixSetBase{id=5, smart_id='a', name='null', mixes_count=0}.
	 */
	@Override
	public String toString() {
		return "MixSetBase{"
			+ "id=" + id
			+ ", smart_id='" + smart_id + '\''
			+ ", name='" + name + '\''
			+ ", mixes_count=" + mixes_count
			+ '}';
	}
}
