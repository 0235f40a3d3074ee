/*
 * Empty interface that other listeners extend as a shared base type.
 */
package com.dorbevan.ui.listeners;

public interface BaseListener {
	
}
