// Stand-in for the vendor SDK's REST service object: one request to the in-memory stand-in service
// (AylaCloudStandIn), whose answer is posted to the caller's Handler as a Message
// (what 0 success / 1 failure, obj the result, arg1 the HTTP-like status, arg2 the sub task).
package com.mitenia.aaml;

import android.os.Handler;

import com.mitenia.aaml.zigbee.AylaBindingZigbee;
import com.mitenia.aaml.zigbee.AylaGroupZigbee;
import com.mitenia.aaml.zigbee.AylaSceneZigbee;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AylaRestService {
    public int RequestType;
    public String jsonResults;
    public int responseCode;
    public int subTaskFailed;

    final Handler handler;
    final String url;
    final String dsn;
    String entity;
    /** the result object last handed to the handler */
    Object result;
    final Map<String, String> params = new LinkedHashMap<>();
    private final List<String> collected = new ArrayList<>();

    public AylaRestService(Handler handler, String url, int requestType) {
        this(handler, url, requestType, null);
    }

    public AylaRestService(Handler handler, String url, int requestType, String dsn) {
        this.handler = handler;
        this.url = url;
        this.RequestType = requestType;
        this.dsn = dsn;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public String getDSN() {
        return dsn;
    }

    /**
     * "ERRORS" hands on the preset jsonResults/responseCode/subTaskFailed; any other url is answered
     * by the stand-in service. Zigbee scene, group and binding replies come wrapped in their
     * containers and are unwrapped here.
     */
    public void execute() {
        if ("ERRORS".equals(url)) {
            reply(jsonResults, responseCode, subTaskFailed);
            return;
        }
        AylaCloudStandIn.Reply answer = AylaCloudStandIn.answer(this);
        Object result = answer.result;
        if (isSuccess(answer.status) && RequestType >= 3000 && RequestType < 3500) {
            try {
                result = unwrap((String) result);
            } catch (Exception e) {
                reply(e.getMessage(), 1107, 0);
                return;
            }
        }
        reply(result, answer.status, 0);
    }

    private String unwrap(String json) throws Exception {
        int kind = RequestType % 100 / 10;  // 0 groups, 1 scenes, 2 bindings
        boolean many = RequestType / 100 == 33;
        if (kind == 1) {
            return many ? AylaSceneZigbee.stripContainers(json) : AylaSceneZigbee.stripContainer(json, RequestType);
        } else if (kind == 0) {
            return many ? AylaGroupZigbee.stripContainers(json) : AylaGroupZigbee.stripContainer(json, RequestType);
        }
        return many ? AylaBindingZigbee.stripContainers(json) : AylaBindingZigbee.stripContainer(json, RequestType);
    }

    /** Posts the result to the handler (never calls it inline); no handler means fire and forget. */
    void reply(Object result, int status, int subTask) {
        this.result = result;
        responseCode = status;
        subTaskFailed = subTask;
        if (result == null || result instanceof String) {
            jsonResults = (String) result;
        }
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(isSuccess(status) ? 0 : 1, status, subTask, result));
        }
    }

    static boolean isSuccess(int status) {
        return status >= 200 && status < 300;
    }

    /** Adds names that arrived; 1 once every name of the "names" param (comma separated) is in. */
    public int collectResult(List<String> names) {
        collected.addAll(names);
        String expected = params.get("names");
        if (expected != null) {
            for (String name : expected.split(",")) {
                if (!collected.contains(name)) {
                    return 0;
                }
            }
        }
        return 1;
    }

    public List<String> getCollectiveResult() {
        return collected;
    }
}
