package com.quasator.storyhighlightmaker.utils;

import com.prilaren.utils.JsonUtil;

public class JacksonUtils {

    /**
     * The object as JSON, or null when it cannot be written.
     */
    public static String toJSon(Object object) {
        return JsonUtil.serialize(object);
    }
}
