/*
 * Response envelope; success gives code 0 and message "success", with data null when none is
 * passed.
 */
package com.syvono.server.common;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class McR {

    private final int code;
    private final String message;
    private final Object data;

    public static McR success() {
        return success(null);
    }

    public static McR success(Object data) {
        return new McR(0, "success", data);
    }

}
