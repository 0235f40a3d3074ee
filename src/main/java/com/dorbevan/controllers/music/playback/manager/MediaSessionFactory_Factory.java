/*
 * Hands out a new MediaSessionFactory on every get through a single stateless enum constant.
 */
package com.dorbevan.controllers.music.playback.manager;

import dagger.internal.Factory;

public enum MediaSessionFactory_Factory implements Factory<MediaSessionFactory> {
  INSTANCE;

  @Override
  public MediaSessionFactory get() {  
    return new MediaSessionFactory();
  }

  public static Factory<MediaSessionFactory> create() {
    return INSTANCE;
  }
}
