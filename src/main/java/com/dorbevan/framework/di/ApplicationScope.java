/*
 * Runtime-retained javax.inject scope annotation named for the application level.
 */
package com.dorbevan.framework.di;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface ApplicationScope {}
