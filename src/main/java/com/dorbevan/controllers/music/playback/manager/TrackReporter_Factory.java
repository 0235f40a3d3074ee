/*
 * Creates a TrackReporter on each get by calling its no-argument constructor and then letting the
 * stored members injector fill its app and api fields.
 */
package com.dorbevan.controllers.music.playback.manager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class TrackReporter_Factory implements Factory<TrackReporter> {
  private final MembersInjector<TrackReporter> trackReporterMembersInjector;

  public TrackReporter_Factory(MembersInjector<TrackReporter> trackReporterMembersInjector) {  
    this.trackReporterMembersInjector = trackReporterMembersInjector;
  }

  @Override
  public TrackReporter get() {  
    // The instance is returned only after injection has run on it, so callers get a reporter whose
    // fields are already assigned.
    return MembersInjectors.injectMembers(trackReporterMembersInjector, new TrackReporter());
  }

  public static Factory<TrackReporter> create(MembersInjector<TrackReporter> trackReporterMembersInjector) {  
    return new TrackReporter_Factory(trackReporterMembersInjector);
  }
}
