package com.dorbevan.framework.model;

import java.lang.reflect.Field;

@SuppressWarnings({"unchecked"})
public abstract class Model {

    public <T> T get(String key)
    {
        T ret = null;
        if (key != null)
        {
            // getFields() lists only public fields, inherited ones included; a null key, or a key
            // naming no public field, returns null.
            for (Field field : this.getClass().getFields())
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
