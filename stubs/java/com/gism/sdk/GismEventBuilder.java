/*
 * Stand-in for the UC GISM ad-attribution SDK's com.gism.sdk.GismEventBuilder: each factory starts
 * a named event (register, pay, role, upgrade), the setters keep its values by name, and build()
 * gives the Event that GismSDK.onEvent logs.
 */
package com.gism.sdk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class GismEventBuilder {

    public static Builder onRegisterEvent() {
        return new Builder("register");
    }

    public static Builder onPayEvent() {
        return new Builder("pay");
    }

    public static Builder onRoleEVent() {
        return new Builder("role");
    }

    public static Builder onUpgradeEvent() {
        return new Builder("upgrade");
    }

    public static class Builder {
        private final String name;
        private final Map<String, Object> values = new LinkedHashMap<String, Object>();

        Builder(String name) {
            this.name = name;
        }

        public Builder isRegisterSuccess(boolean success) {
            values.put("isRegisterSuccess", success);
            return this;
        }

        public Builder registerType(String type) {
            values.put("registerType", type);
            return this;
        }

        public Builder contentNum(int num) {
            values.put("contentNum", num);
            return this;
        }

        public Builder isPaySuccess(boolean success) {
            values.put("isPaySuccess", success);
            return this;
        }

        public Builder payAmount(float amount) {
            values.put("payAmount", amount);
            return this;
        }

        public Builder level(int level) {
            values.put("level", level);
            return this;
        }

        public Event build() {
            return new Event(name, values);
        }
    }

    public static class Event {
        private final String name;
        private final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = Collections.unmodifiableMap(new LinkedHashMap<String, Object>(values));
        }

        @Override
        public String toString() {
            return name + " " + values;
        }
    }
}
