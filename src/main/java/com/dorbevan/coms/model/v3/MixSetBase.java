/*
 * Core mix set data returned by the API: id, smart id and type, path, names, description, mix
 * count, length and the list of mixes. Only the fields that identify and size the set appear in
 * its text form.
 */
package com.dorbevan.coms.model.v3;

import com.dorbevan.coms.model.APIResponseObject;
import com.dorbevan.coms.model.Mix;

import java.util.List;

public class MixSetBase extends APIResponseObject {
  private static final long serialVersionUID = -2155493104937877444L;

  public int id;
  public String smart_id;
  public String smart_type;
  public String path;
  public String name;
  public String relative_name;
  public String description;
  public int mixes_count;
  public int length;

  public List<Mix> mixes;

  /**
   * Debug text covers only id, smart_id, name and mixes_count, e.g. MixSetBase{id=5, smart_id='a',
   * name='b', mixes_count=2}; mixes and paths are left out.
   */
  @Override public String toString() {
    return "MixSetBase{" +
        "id=" + id +
        ", smart_id='" + smart_id + '\'' +
        ", name='" + name + '\'' +
        ", mixes_count=" + mixes_count +
        '}';
  }
}
