// Stand-in for the CC component bus (com.billy.cc.core.component), which no registry serves here.
package com.billy.cc.core.component;

import java.util.HashMap;
import java.util.Map;

/** The answer of a component: success with data items (keyed or no-key), or an error with a message. */
public class CCResult {
    static final String KEY_NO_KEY = "<no-key>";
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_ERROR = 1;
    public static final int CODE_UNSUPPORTED_ACTION = -2;
    public static final int CODE_NO_COMPONENT = -5;
    public static final int CODE_TIMEOUT = -9;

    private final int code;
    private final String errorMessage;
    private final Map<String, Object> data = new HashMap<>();

    private CCResult(int code, String errorMessage) {
        this.code = code;
        this.errorMessage = errorMessage;
    }

    public static CCResult success() {
        return new CCResult(CODE_SUCCESS, null);
    }

    public static CCResult successWithNoKey(Object value) {
        CCResult result = success();
        result.data.put(KEY_NO_KEY, value);
        return result;
    }

    public static CCResult error(String message) {
        return new CCResult(CODE_ERROR, message);
    }

    public static CCResult errorUnsupportedActionName() {
        return new CCResult(CODE_UNSUPPORTED_ACTION, "unsupported action name");
    }

    static CCResult error(int code, String message) {
        return new CCResult(code, message);
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @SuppressWarnings("unchecked")
    public <T> T getDataItemWithNoKey(T defaultValue) {
        Object value = data.get(KEY_NO_KEY);
        return value == null ? defaultValue : (T) value;
    }
}
