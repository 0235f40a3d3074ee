package com.dorbevan.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.dorbevan.R;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.User;
import com.google.android.gms.ads.AdSize;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

/**
 * A utility class, which holds useful methods in one place.
 * This class is not meant to be instantiated.
 */
public final class Utils {

    /**
     * Array of sufixes of the beautifyNumber method
     */
    private final static char SUFIX[] = {'k', 'm', 'b', 't'};

    private Utils() {
        // Empty constructor
    }

    /**
     * Converts dp to px
     *
     * @param dp number of dps to be converted
     * @return number of pxs
     */
    public static int dpToPx(int dp) {
        // Uses the system display density and truncates: 3 dp at density 1.5 is 4.5, returned as
        // 4.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Converts px to dp
     *
     * @param px number of pxs to be converted
     * @return number of dps
     */
    public static int pxToDp(int px) {
        // Also truncates: 5 px at density 1.5 is 3.33, returned as 3.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Converts numbers into more user friendly format eg. "49500" -> "49.5k"
     *
     * @param number number to be converted
     * @param shift  shift of the magnitude of the number
     * @return string of converted number
     */
    public static String beautifyNumber(double number, int shift) {
        // Callers pass shift 0 to start at 'k', and each recursion moves one suffix along, so only
        // four magnitudes are covered. Values under 1000, including negatives, are formatted in
        // the default locale with no suffix.
        if (number < 1000) {
            return NumberFormat.getInstance().format(number);
        }

        boolean exact = false;
        // divide by 1000, keeping one decimal place
        number = (double) ((long) number / 100) / 10;

        // The division truncates rather than rounds, so 1999 gives 1.9. A zero tenth marks the
        // value exact so it prints without a decimal: 2000 gives "2k", while 1500 gives "1.5k".
        if ((number * 10 % 10) == 0) {
            exact = true;
        }

        // If the number is less then 1000 use the current sufix, otherwise try the next one
        if (number < 1000) {
            String value;

            if (number > 99.9 || exact) {
                value = "" + (int) number * 10 / 10;
            } else if (number > 9.99) {
                value = "" + (int) (number * 10) / 10.0;
            } else {
                value = "" + number;
            }

            return (value + "" + SUFIX[shift]);
        }

        // Still 1000 or more after dividing, so it is divided again under the next suffix. For
        // example, 1,500,000 becomes 1500 here and then "1.5m".
        return beautifyNumber(number, shift + 1);
    }

    /**
     * Makes shallow copy of all the fields of the object
     * OBJECTS MUST HAVE DEFAULT CONSTRUCTOR
     *
     * @param object object to copy from
     * @return copied object
     */
    public static <T> T shallowCopy(T object) {
        if (object == null) {
            return null;
        }

        T copy = null;

        try {
            // Needs an accessible no-argument constructor.
            copy = (T) object.getClass().newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        Class clazz = object.getClass();

        /* lookup for all fields in all super classes until the Object class */
        while (!clazz.equals(Object.class)) {
            Field fields[] = clazz.getDeclaredFields();

            /* Try to assign all fields to the copy object */
            for (int i = 0; i < fields.length; i++) {
                fields[i].setAccessible(true);

                try {
                    // A field that cannot be set is skipped and keeps the value the constructor
                    // gave it.
                    fields[i].set(copy, fields[i].get(object));
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                }
            }

            /* perform for super class of this class */
            clazz = clazz.getSuperclass();
        }

        return copy;
    }

    /**
     * Makes deep copy of all the hierarchy of specified object
     * using java serialization.
     * All assigned classes MUST implement Serializable.
     *
     * @param object object to copy from
     * @param <T>    type of the object
     * @return deep copy of the specified object, or null if it could not be copied
     */
    public static <T> T deepCopy(T object) {
        //make deep copy
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out = null;
        T copy = null;

        try {
            // Serializes to memory and reads it back. Any IOException, such as one from a
            // non-serializable field, makes the result null. A null input copies to null.
            out = new ObjectOutputStream(bos);
            out.writeObject(object);
            copy = deserializeObject(bos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                // ignore close exception
            }
            try {
                bos.close();
            } catch (IOException ex) {
                // ignore close exception
            }
        }
        return copy;
    }

    private static <T> T deserializeObject(byte[] byteArray) {
        T object = null;
        ByteArrayInputStream bis = new ByteArrayInputStream(byteArray);
        ObjectInput in = null;

        try {
            in = new ObjectInputStream(bis);
            // Unchecked cast, so a type mismatch surfaces where the caller uses the result.
            object = (T) in.readObject();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bis.close();
            } catch (IOException ex) {
                // ignore close exception
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                // ignore close exception
            }
        }

        return object;
    }

    public static PeriodFormatter getTimeFormatter(Context context) {
        // Joda leaves out zero fields by default, so the separator appears only when both hours
        // and minutes are printed. Seconds are never shown.
        return new PeriodFormatterBuilder()
                .appendHours()
                .appendSuffix(context.getString(R.string._hour_short))
                .appendSeparator(" ")
                .appendMinutes()
                .appendSuffix(context.getString(R.string._minute_short))
                .toFormatter();
    }

    public static Map<String, Object> bundleToMap(final Bundle bundle) {
        final Map<String, Object> map = new HashMap<>();
        if (bundle != null) {
            final Set<String> keys = bundle.keySet();
            for (final String key : keys) {
                // getCharSequence returns null for values of other types, so those keys map to
                // null.
                map.put(key, bundle.getCharSequence(key));
            }
        }
        return map;
    }

    public static Bundle stringMapToBundle(final Map<String, String> map) {
        final Bundle bundle = new Bundle();
        if (map != null) {
            for (final Map.Entry<String, String> entry : map.entrySet()) {
                // A null map gives an empty bundle.
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        return bundle;
    }

    public static Map<String, Object> getAdMarvelTargetingParams(final Context context) {
        final Map<String, Object> admarvelTargetingParams = new HashMap<>();

        // add the app version targeting param
        DorbevanApp app = (DorbevanApp) context.getApplicationContext();
        User currentUser = app.getAppData().currentUser;
        admarvelTargetingParams.put("APP_VERSION", app.getVersionManager().getVersionName());

        // add the targeting params of the current logged in user
        if (currentUser != null && currentUser.admarvel_targeting_params != null) {
            // User params are added last and overwrite APP_VERSION if they share the key. A
            // logged-out user gets only APP_VERSION.
            admarvelTargetingParams.putAll(currentUser.admarvel_targeting_params);
        }
        return admarvelTargetingParams;
    }

    public static Bundle getAdMarvelTargetingParamsBundle(final Context context) {
        final Map<String, Object> admarvelTargetingParams = getAdMarvelTargetingParams(context);
        final Bundle admarvelTargetingParamsBundle = new Bundle();
        for (final String key : admarvelTargetingParams.keySet()) {
            // Each value is flattened with toString, because the bundle is filled with strings
            // only.
            admarvelTargetingParamsBundle.putString(key, admarvelTargetingParams.get(key).toString());
        }
        return admarvelTargetingParamsBundle;
    }

    /**
     * @return Banner ad size for current screen configuration
     */
    public static AdSize getBannerAdSize(Context context) {
        Resources resources = context.getResources();
        // Read from integer resources, so the size follows the resource qualifiers of the current
        // configuration.
        int width = resources.getInteger(R.integer.banner_ad_width);
        int height = resources.getInteger(R.integer.banner_ad_height);
        return new AdSize(width, height);
    }
}
