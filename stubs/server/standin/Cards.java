/*
 * Stand-in gateway's real-name auth, card manager and card service trans codes (see Gateway): answers them from the gateway's state and the
 * request's values.
 */
package standin;

import com.google.gson.JsonObject;

class Cards implements Gateway.Area {

    final Gateway gateway;

    Cards(Gateway gateway) {
        this.gateway = gateway;
    }

    @Override
    public Gateway.Answer handle(String code, JsonObject params, String cookie) {
        return null;
    }
}
