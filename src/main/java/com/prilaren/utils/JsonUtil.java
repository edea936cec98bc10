/*
 * Wraps one shared Jackson ObjectMapper for converting JSON to and from objects. The readValue
 * overloads and writeValueAsString pass IOException or JsonProcessingException on to the caller.
 * The deserialize and serialize methods instead log the failure and return null. Every read first
 * turns FAIL_ON_UNKNOWN_PROPERTIES off, so JSON fields with no matching property are skipped;
 * because the mapper is shared, that setting stays for all later calls.
 */
package com.prilaren.utils;

import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class JsonUtil {
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    public static <T> T readValue (String content, Class<T> valueType) throws IOException {
        OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return OBJECT_MAPPER.readValue(content, valueType);
    }

    public static <T> T readValue (String content, TypeReference <T> valueTypeRef) throws IOException {
        OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return OBJECT_MAPPER.readValue(content, valueTypeRef);
    }
    /**
     * Reads a generic container by building its JavaType from the raw collection class and the
     * element classes; for example, (List.class, Item.class) yields List<Item>.
     */
    public static <T> T readValue (String content, Class <?> collectionClass, Class <?> ...elementClass) throws IOException {
        OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return OBJECT_MAPPER.readValue(content, getCollectionType(collectionClass,elementClass));
    }


    public static String writeValueAsString (Object value) throws JsonProcessingException {
        return OBJECT_MAPPER.writeValueAsString(value);
    }




    /**
     * constructParametricType binds elementClasses in order to the type parameters of
     * collectionClass, so Map.class needs two element classes, key first.
     */
    public static JavaType getCollectionType (Class<?> collectionClass, Class<?> ...elementClasses) {
        return OBJECT_MAPPER
                .getTypeFactory()
                .constructParametricType(collectionClass, elementClasses);
    }


    /**
     * Returns null both when the JSON is the literal null and when parsing fails, so callers
     * cannot tell the two cases apart from the result.
     */
    public static <T> T deserialize(String jsonString, Class<T> valueType) {
        OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        T tResult = null;
        try {
            tResult = OBJECT_MAPPER.readValue(jsonString, valueType);
        } catch (Exception e) {
          Log.e(" json反序列化错误", e.toString());
        }
        return tResult;
    }


    /**
     * 带泛型列表结果的json反序列化
     *
     * @param jsonString  json字符串
     * @param collectionClass 集合类型
     * @param elementClasses  数据项类型
     */
    public static <T> T deserialize (String jsonString, Class <?> collectionClass, Class <?>... elementClasses) {
        OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        JavaType javaType = getCollectionType(collectionClass, elementClasses);
        T tResult = null;
        try {
            tResult = OBJECT_MAPPER.readValue(jsonString, javaType);
        } catch (Exception e) {
            Log.e(" json反序列化错误", e.toString());
        }
        return tResult;
    }

    /**
     * json序列化
     *
     * @param object 一个任意对象
     */
    public static String serialize (Object object) {
        String jsonString = null;
        try {
            jsonString = OBJECT_MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            Log.e(" json序列化错误", e.toString());
        }
        return jsonString;
    }
}
