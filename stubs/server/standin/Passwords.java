/*
 * Stand-in gateway's login and pay password, gesture and fingerprint trans codes (see Gateway): answers them from the gateway's state and the
 * request's values.
 */
package standin;

import com.google.gson.JsonObject;

class Passwords implements Gateway.Area {

    final Gateway gateway;

    Passwords(Gateway gateway) {
        this.gateway = gateway;
    }

    @Override
    public Gateway.Answer handle(String code, JsonObject params, String cookie) {
        return null;
    }
}
