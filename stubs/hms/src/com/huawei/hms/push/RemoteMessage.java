package com.huawei.hms.push;

import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Huawei's push kit message (not served by any registry). It holds the data
 * key/value pairs of a message: getData() gives them as JSON text ("" when there are none),
 * getDataOfMap() as a map. A host or test builds one with
 * {@code new RemoteMessage.Builder("push").addData("title", "T").build()} or setData(map).
 */
public class RemoteMessage {
    private final String to;
    private final Map<String, String> data;

    private RemoteMessage(String to, Map<String, String> data) {
        this.to = to;
        this.data = Collections.unmodifiableMap(new LinkedHashMap<>(data));
    }

    public String getTo() {
        return to;
    }

    public String getData() {
        if (data.isEmpty()) {
            return "";
        }
        return new JSONObject(data).toString();
    }

    public Map<String, String> getDataOfMap() {
        return data;
    }

    public static class Builder {
        private final String to;
        private final Map<String, String> data = new LinkedHashMap<>();

        public Builder(String to) {
            this.to = to;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setData(Map<String, String> values) {
            data.clear();
            if (values != null) {
                data.putAll(values);
            }
            return this;
        }

        public Builder clearData() {
            data.clear();
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(to, data);
        }
    }
}
