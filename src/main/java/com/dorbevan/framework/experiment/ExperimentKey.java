/*
 * Source-retained javax.inject qualifier; the compiler discards it, so it never reaches runtime.
 */
package com.dorbevan.framework.experiment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Retention(RetentionPolicy.SOURCE)
@Qualifier
public @interface ExperimentKey {
}
