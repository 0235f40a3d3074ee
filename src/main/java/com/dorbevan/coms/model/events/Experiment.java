/*
 * Serializable model pairing an experiment name with its chosen variation.
 */
package com.dorbevan.coms.model.events;

import com.dorbevan.coms.model.BaseModelObject;

public class Experiment extends BaseModelObject {
  private static final long serialVersionUID = -4519778036591920670L;

  public String name;
  public String variation;
}
