package com.syvono.server.common;

import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.util.ObjectUtils;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.BAD_REQUEST)
public class McException extends RuntimeException {

    public McException(String message) {
        super(message);
    }

    /** Throws, naming the first of the comma-separated keys whose value is null or empty. */
    public static void assertParamException_Null(Map map, String names) {
        for (String name : names.split(",")) {
            if (ObjectUtils.isEmpty(map.get(name.trim()))) {
                throw new McException("参数不能为空: " + name.trim());
            }
        }
    }

}
