/*
 * Contract for any object that can hand out an Android Context.
 */
package com.dorbevan.application;

import android.content.Context;

public interface HasContext {
    Context getContext();
}
