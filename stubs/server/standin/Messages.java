/*
 * Stand-in gateway's message board trans codes (see Gateway): answers them from the gateway's state and the
 * request's values.
 */
package standin;

import com.google.gson.JsonObject;

class Messages implements Gateway.Area {

    final Gateway gateway;

    Messages(Gateway gateway) {
        this.gateway = gateway;
    }

    @Override
    public Gateway.Answer handle(String code, JsonObject params, String cookie) {
        return null;
    }
}
