package com.dorbevan.framework.model;

import java.lang.reflect.Field;

@SuppressWarnings({"unchecked"})
public abstract class Model {

    public <T> T get(String key)
    {
        T ret = null;
        if (key != null)
        {
            // getDeclaredFields() lists the class's own fields, private ones included; a null key,
            // or a key naming none of them, returns null.
            for (Field field : this.getClass().getDeclaredFields())
            {
                field.setAccessible(true);
                if (field.getName().equals(key))
                {
                    try
                    {
                        ret = (T)field.get(this);
                    }
                    catch (RuntimeException e) {
                        // a runtime error was thrown (could be class cast exception or a null pointer exception)
                        return null;
                    }
                    catch (IllegalAccessException e) {
                        // this should never happen since we have set the field to accessible
                        return null;
                    }
                    finally {
                        // Runs on every exit, including the early returns above.
                        field.setAccessible(false);
                    }
                }
            }
        }

        return ret;
    }
}
