/*
 * Maps JSON text to and from objects by reflection, touching only fields that carry both Exported
 * and JsonField, with the JsonField value as the JSON key. fromJson builds the key-to-field map
 * from the class and its superclasses and creates the object through its no-argument constructor.
 * Then, for each JSON key with a matching field, it stores a list, a simple value or a recursively
 * parsed object. toJson goes the other way through getFieldMap, toJsonObject and toJsonArray.
 * Simple types are primitives, their boxed forms and String-compatible types, and simpleValue
 * converts JSON values into them.
 */
package com.obbedex.services.external.hex;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handwritten reflection and JSON parsing.
 */
@SuppressWarnings({"unchecked"})
public class JsonMapper {

    public static <T> T fromJson(String jsonStr, Class<?> clz) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        T currentObject = null;
        try {
            Field[] fields = clz.getDeclaredFields();
            HashMap<String, Field> exportedFields = new HashMap<>();
            for (Field field : fields) {
                if (field.isAnnotationPresent(Exported.class)
                        && field.isAnnotationPresent(JsonField.class)) {
                    String exportedName = field.getAnnotation(JsonField.class).value();
                    ErrorLogger.log("serialized name: " + exportedName);
                    exportedFields.put(exportedName, field);
                }
            }
            // The class's own fields are collected first and the superclasses' fields after, so
            // when two fields share a JSON name, the one declared highest up the hierarchy wins.
            collectSerializedFields(clz, exportedFields);
            // Needs an accessible no-argument constructor; if instantiation fails, the exception
            // is logged and null is returned.
            currentObject = (T) clz.newInstance();
            JSONObject rootObject = new JSONObject(jsonStr);
            Iterator keys = rootObject.keys();
            while (keys.hasNext()) {
                String key = keys.next().toString();

                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                if (!exportedFields.containsKey(key)) {
                    continue;
                }
                Field targetField = exportedFields.get(key);
                Class<?> targetFieldClass = targetField.getType();
                targetField.setAccessible(true);
                // Any field type that an ArrayList fits (ArrayList, List, Collection, even Object)
                // takes this branch; without a type argument, as for a plain Object field, the
                // field is left unset.
                if (targetFieldClass.isAssignableFrom(ArrayList.class)) {
                    Type type = targetField.getGenericType();
                    if (type == null) {
                        continue;
                    }
                    if (type instanceof ParameterizedType) {
                        ParameterizedType pt = (ParameterizedType) type;
                        // The first type argument decides how elements are read, e.g.
                        // List<Integer> with ["1","","2"] gives [1, 2]. An element that
                        // simpleValue can't convert, such as "x" for Integer, throws out of the
                        // loop, and the whole fromJson then returns null.
                        Class itemClz = (Class) pt.getActualTypeArguments()[0];
                        Method addMethod = targetFieldClass.getDeclaredMethod("add", Object.class);
                        Object array = new ArrayList<Object>();
                        JSONArray ary = rootObject.optJSONArray(key);
                        // JSON null or a value that is no array gives an empty list.
                        for (int i = 0; ary != null && i < ary.length(); ++i) {
                            // Simple elements (String, boxed numbers) are stored in their own
                            // type, and empty strings are dropped. Other elements are parsed
                            // recursively, and those that come back null are dropped.
                            if (isSimpleType(itemClz)) {
                                String str = ary.optString(i);
                                if (!TextUtils.isEmpty(str)) {
                                    addMethod.invoke(array, simpleValue(str, itemClz));
                                }
                            } else {
                                // An element that is not a JSON object makes the nested fromJson
                                // fail and return null, so it is dropped.
                                Object item = fromJson(ary.optString(i), itemClz);
                                if (item != null) {
                                    addMethod.invoke(array, item);
                                }
                            }
                        }
                        targetField.set(currentObject, array);
                    }
                    continue;
                }
                Object value = null;
                try {
                    // Primitive, boxed and String fields take the JSON value in their own type.
                    // Any other field type is parsed recursively from the value's string form.
                    if (isSimpleType(targetFieldClass)) {
                        value = simpleValue(rootObject.get(key), targetFieldClass);
                    } else {
                        // The nested call catches its own failures, so a malformed nested value,
                        // or JSON null (read as the text null), sets this field to null instead of
                        // failing the outer parse.
                        value = fromJson(rootObject.getString(key), targetFieldClass);
                    }
                    targetField.set(currentObject, value);
                } catch (JSONException e) {
                    // A value that can't take the field's type leaves a primitive at its default.
                    if (!targetFieldClass.isPrimitive()) {
                        // Example: "abc" for an Integer field stores null here, while for an int
                        // field the value stays 0.
                        targetField.set(currentObject, null);
                    }
                }
            }
        } catch (InstantiationException e) {
            ErrorLogger.log(e);
        } catch (IllegalAccessException e) {
            ErrorLogger.log(e);
        } catch (NoSuchMethodException e) {
            ErrorLogger.log(e);
        } catch (InvocationTargetException e) {
            ErrorLogger.log(e);
        } catch (Exception e) {
            // Malformed JSON or any other failure while parsing gives null, never a half-built
            // object.
            ErrorLogger.log(e);
            currentObject = null;
        }
        if (currentObject == null) {
            return null;
        }
        return currentObject;
    }

    // A simple value comes back as its plain text, e.g. 5 as "5" and the String a as a, without
    // quotes. Only an object whose runtime class is ArrayList or one of its superclasses is
    // written as an array. Failures are logged and give null.
    public static String toJson(Object obj) {
        if (obj == null) {
            return null;
        }
        if (isSimpleType(obj.getClass())) {
            return obj + "";
        }
        if (obj.getClass().isAssignableFrom(ArrayList.class)) {
            try {
                return toJsonArray((ArrayList<?>) obj).toString();
            } catch (JSONException e) {
                ErrorLogger.log(e);
            } catch (IllegalAccessException e) {
                ErrorLogger.log(e);
            }
        } else {
            try {
                return toJsonObject(obj).toString();
            } catch (IllegalAccessException e) {
                ErrorLogger.log(e);
            } catch (JSONException e) {
                ErrorLogger.log(e);
            }
        }
        return null;
    }

    private static HashMap<String, Field> getFieldMap(Class clz) {
        HashMap<String, Field> result = new HashMap<>();
        // Walks from clz up to, but not including, Object; later puts overwrite earlier ones, so a
        // superclass field wins over a subclass field with the same JSON name, as in fromJson.
        while (clz != Object.class) {
            for (Field field : clz.getDeclaredFields()) {
                if (field.isAnnotationPresent(Exported.class)
                        && field.isAnnotationPresent(JsonField.class)) {
                    String exportedName = field.getAnnotation(JsonField.class).value();
                    result.put(exportedName, field);
                }
            }
            clz = clz.getSuperclass();
        }

        return result;
    }

    private static JSONArray toJsonArray(ArrayList<?> list) throws IllegalAccessException, JSONException {
        JSONArray array = new JSONArray();
        for (Object obj : list) {
            Object item = obj;
            // Elements must be non-null, since each one's class is read. Simple elements go in as
            // they are, ArrayLists become nested arrays, and anything else becomes a nested
            // object.
            if (!isSimpleType(obj.getClass())) {
                if (obj.getClass().isAssignableFrom(ArrayList.class)) {
                    item = toJsonArray((ArrayList<?>) obj);
                } else {
                    item = toJsonObject(obj);
                }
            }
            array.put(item);
        }
        return array;
    }

    // Adds the annotated fields of each superclass of clz, not of clz itself, stopping before
    // Object; clz must be a class other than Object whose superclass chain ends at Object.
    public static void collectSerializedFields(Class<?> clz, HashMap<String, Field> exportedFields) {

        while (true) {
            
            clz = clz.getSuperclass();
            if (clz == Object.class) {
                return;
            }
            
            Field[] fields = clz.getDeclaredFields();
            
            for (Field field : fields) {
                if (field.isAnnotationPresent(Exported.class)
                        && field.isAnnotationPresent(JsonField.class)) {
                    String exportedName = field.getAnnotation(JsonField.class).value();
                    ErrorLogger.log("serialized name: " + exportedName);
                    exportedFields.put(exportedName, field);
                }
            }
        }
    }
    
    private static JSONObject toJsonObject(Object object) throws IllegalAccessException, JSONException {
        JSONObject jsonObject = new JSONObject();

        HashMap<String, Field> map = getFieldMap(object.getClass());
        for (Map.Entry<String, Field> entry : map.entrySet()) {
            String key = entry.getKey();
            Field field = entry.getValue();
            // A null list field is written as an empty array and any other null field as an empty
            // string, e.g. an unset String field named name gives "name":"".
            if (field.getType().isAssignableFrom(ArrayList.class)) {
                @SuppressWarnings("rawtypes")
                ArrayList list = (ArrayList) field.get(object);
                JSONArray array = list == null ? new JSONArray() : toJsonArray(list);
                jsonObject.put(key, array);
            } else {
                // Non-null simple values go in as they are; other non-null values become nested
                // objects by recursion.
                if (field.get(object) != null && isSimpleType(field.get(object).getClass())) {
                    jsonObject.put(key, field.get(object));
                } else {
                    if (field.get(object) != null) {
                        jsonObject.put(key, toJsonObject(field.get(object)));
                    } else {
                        jsonObject.put(key, "");
                    }
                }
            }
        }

        return jsonObject;
    }

    // The JSON value in the simple type clz, by org.json's own coercion: a quoted number fills a
    // number, a number fills a String. JSON null gives null, or fails for a primitive.
    private static Object simpleValue(Object json, Class<?> clz) throws JSONException {
        // Wrapping the value lets JSONArray's typed getters do the coercion, e.g. 3.9 read as int
        // gives 3, "42" gives 42, and 12 read as a String gives "12".
        JSONArray one = new JSONArray().put(json);
        if (json == JSONObject.NULL && !clz.isPrimitive()) {
            return null;
        } else if (clz == int.class || clz == Integer.class) {
            return one.getInt(0);
        } else if (clz == long.class || clz == Long.class) {
            return one.getLong(0);
        } else if (clz == double.class || clz == Double.class) {
            return one.getDouble(0);
        } else if (clz == float.class || clz == Float.class) {
            return (float) one.getDouble(0);
        } else if (clz == boolean.class || clz == Boolean.class) {
            return one.getBoolean(0);
        }
        // Simple types without a branch here, such as char, byte or short, get the JSON value back
        // unconverted.
        return clz.isAssignableFrom(String.class) ? one.getString(0) : json;
    }

    // Besides primitives and boxed types, any type that a String can be assigned to counts, e.g.
    // String or CharSequence.
    private static boolean isSimpleType(Class<?> clz) {
        return clz.isPrimitive() ||
                clz.equals(Boolean.class) ||
                clz.equals(Integer.class) ||
                clz.equals(Character.class) ||
                clz.equals(Byte.class) ||
                clz.equals(Short.class) ||
                clz.equals(Double.class) ||
                clz.equals(Long.class) ||
                clz.equals(Float.class) ||
                clz.isAssignableFrom(String.class);
    }
}
