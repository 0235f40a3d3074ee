/*
 * Serializable root type that every model class here extends, apart from FancyDate.
 */
package com.dorbevan.coms.model;

import java.io.Serializable;

public class BaseModelObject implements Serializable {
	private static final long serialVersionUID = 1L;
}
