/*
 * Stand-in gateway's pay code, scan-to-pay, bill and pay setting trans codes (see Gateway): answers them from the gateway's state and the
 * request's values.
 */
package standin;

import com.google.gson.JsonObject;

class Payments implements Gateway.Area {

    final Gateway gateway;

    Payments(Gateway gateway) {
        this.gateway = gateway;
    }

    @Override
    public Gateway.Answer handle(String code, JsonObject params, String cookie) {
        return null;
    }
}
