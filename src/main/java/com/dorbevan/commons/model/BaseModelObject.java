/*
 * The Serializable root for the model classes; it adds no fields or behavior itself.
 */
package com.dorbevan.commons.model;

import java.io.Serializable;

public class BaseModelObject implements Serializable {

	private static final long serialVersionUID = 1L;

}
