/*
 * Posts requests to the remote form service and unwraps the replies. Both public methods go
 * through call, which turns a YDParam into the body, adds configured credentials, posts to the
 * base URL plus the enum's path, and throws McException on an unsuccessful reply; queryData wraps
 * the result object in Result, and operateData returns the result as is.
 */
package com.syvono.service.aliwork;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syvono.server.aliwork.YDConf;
import com.syvono.server.aliwork.YDParam;
import com.syvono.server.common.McException;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class YDClient {

    private final RestTemplate restTemplate;

    @Value("${yida.url}")
    private String url;
    @Value("${yida.app-type}")
    private String appType;
    @Value("${yida.system-token}")
    private String systemToken;
    @Value("${yida.user-id}")
    private String userId;

    public YDClient(RestTemplateBuilder builder) {
        // Building from the injected builder lets Spring Boot's test support bind a mock server to
        // this template.
        this.restTemplate = builder.build();
    }

    /** The query's result; a search gives its totalCount. */
    public static class Result extends JSONObject {
        Result(JSONObject result) {
            super(result);
        }

        public long getTotalCount() {
            return getLongValue("totalCount");
        }
    }

    public Result queryData(YDParam param, YDConf.FORM_QUERY query) {
        return new Result(call(param, query.path).getJSONObject("result"));
    }

    public Object operateData(YDParam param, YDConf.FORM_OPERATION operation) {
        return call(param, operation.path).get("result");
    }

    private JSONObject call(YDParam param, String path) {
        JSONObject body = JSON.parseObject(JSON.toJSONString(param));
        // fastjson leaves null fields out of the text, so putIfAbsent fills appType and
        // systemToken only where the param left them null, while userId is overwritten every time.
        body.putIfAbsent("appType", appType);
        body.putIfAbsent("systemToken", systemToken);
        body.put("userId", userId);
        JSONObject answer = JSON.parseObject(restTemplate.postForObject(url + path, body, String.class));
        // A missing success flag reads as false and also throws.
        if (!answer.getBooleanValue("success")) {
            throw new McException(answer.getString("errorMsg"));
        }
        return answer;
    }

}
