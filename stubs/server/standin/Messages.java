/*
 * Stand-in gateway's message board trans codes (see Gateway): answers them from the gateway's state and the
 * request's values.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class Messages implements Gateway.Area {

    final Gateway gateway;

    Messages(Gateway gateway) {
        this.gateway = gateway;
    }

    @Override
    public Gateway.Answer handle(String code, JsonObject params, String cookie) {
        switch (code) {
            case "1037":
                return leaveMessage(params, cookie);
            default:
                return null;
        }
    }

    /** Keeps the session user's message in the user's "Messages" (read back with Gateway.userByMobile); an empty one is refused. */
    Gateway.Answer leaveMessage(JsonObject params, String cookie) {
        JsonObject user = gateway.sessionUser(cookie);
        if (user == null || !Gateway.text(user, "UserId").equals(Gateway.text(params, "UserId"))) {
            return gateway.sessionEnded(cookie);
        }
        String message = Gateway.text(params, "Message").trim();
        if (message.isEmpty()) {
            return new Gateway.Answer(Gateway.fail("100037", "留言内容不能为空"), null);
        }
        if (!user.has("Messages")) {
            user.add("Messages", new JsonArray());
        }
        user.getAsJsonArray("Messages").add(message);
        return new Gateway.Answer(Gateway.ok(), null);
    }
}
