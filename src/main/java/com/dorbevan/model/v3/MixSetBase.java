/*
 * Mix set data used by responses and autocomplete items: numeric id, name, path, length, mix
 * count, smart id and smart type, description and relative name, and the list of Mix objects.
 */
package com.dorbevan.model.v3;

import com.dorbevan.model.APIResponseObject;
import com.dorbevan.model.Mix;

import java.util.List;

public class MixSetBase extends APIResponseObject {
    private static final long serialVersionUID = -2155493104937877444L;

    public int id;
    public String name;
    public String path;
    public int length;
    public int mixes_count;
    public String smart_id;
    public String smart_type;

    public String description;
    public String relative_name;

    public List<Mix> mixes;
}
