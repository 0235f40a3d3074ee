package com.dorbevan.framework.experiment;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * Class that maps all A/B Testing Experiences by type and by key.
 *
 * Singleton, should only be instantiated ONCE per App Load.
 *
 */
public class ExperimentsDefinition {

    /**
     * Singleton instance
     */
    private static ExperimentsDefinition _instance;

    private final Map<Class<?>, Experiment> typeMap = new HashMap<Class<?>, Experiment>();

    private final Map<String, Experiment> keyMap = new HashMap<String, Experiment>();

    /**
     * The context is accepted but not stored. Both maps start empty.
     */
    private ExperimentsDefinition(Context context) {

    }

    /**
     * Creates the instance lazily on first call. Every caller gets the same one until reset().
     */
    static ExperimentsDefinition getInstance(Context context) {
        if (_instance == null) {
            _instance = new ExperimentsDefinition(context);
        }
        return _instance;
    }

    static void reset() {
        _instance = null;
    }

    /**
     * Returns the live map, so changes made by callers alter the registry directly.
     */
    Map<Class<?>, Experiment> getTypeMap() {
    	return typeMap;
    }

    Map<String, Experiment> getKeyMap() {
    	return keyMap;
    }
}
