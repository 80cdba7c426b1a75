package com.dorbebex.common.parser;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps the constants of the SDK's own R class to the ids of the same resources in the app that
 * hosts it, by resource type and name.
 */
public class IdParser {

    private final Context context;
    private final Class<?> rClass;
    /**
     * Misses are cached too, as resId itself, so each constant is looked up once.
     */
    private final Map<Integer, Integer> ids = new HashMap<Integer, Integer>();

    public IdParser(Context context, Class<?> rClass) {
        // The application context is kept so no activity is held; the given context is kept if
        // there is none.
        Context application = context.getApplicationContext();
        this.context = application != null ? application : context;
        this.rClass = rClass;
    }

    /**
     * The app's id of the resource named by an R constant; resId itself when unknown.
     */
    public synchronized int id(int resId) {
        Integer id = ids.get(resId);
        if (id == null) {
            id = lookup(resId);
            ids.put(resId, id);
        }
        return id;
    }

    /**
     * The value of the resource named by an R.string constant.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(int resId) {
        // Only for string resources; the cast is unchecked, so any T but String or a supertype
        // fails at the caller.
        return (T) context.getResources().getString(id(resId));
    }

    private int lookup(int resId) {
        // The public nested types of R, such as id and string.
        for (Class<?> type : rClass.getClasses()) {
            // styleable holds attribute indexes, not resource ids.
            if ("styleable".equals(type.getSimpleName())) {
                continue;
            }
            for (Field field : type.getFields()) {
                if (field.getType() != int.class || !Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    if (field.getInt(null) == resId) {
                        int id = context.getResources().getIdentifier(field.getName(), type.getSimpleName(),
                                context.getPackageName());
                        // getIdentifier gives 0 when the host app has no resource of that type and
                        // name.
                        return id != 0 ? id : resId;
                    }
                } catch (IllegalAccessException e) {
                    // not readable: not one of the R constants
                }
            }
        }
        return resId;
    }
}
