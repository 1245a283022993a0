/*
 * Stand-in for the API gateway's trans codes (see StandInServers): keeps the seed's users, cards and
 * accounts in memory, answers each trans code from that state and the request's values, and changes
 * the state where the request asks.
 */
package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Gateway {

    /** What one trans code answers: the JSON body, and a new session id to set as a cookie, if any. */
    public static class Answer {
        final JsonObject body;
        final String session;

        Answer(JsonObject body, String session) {
            this.body = body;
            this.session = session;
        }
    }

    final JsonObject state;
    /** Startup records of trans 1028, each with its request's values. */
    public final List<JsonObject> startups = new ArrayList<>();

    Gateway(JsonObject state) {
        this.state = state;
    }

    synchronized Answer handle(String code, JsonObject params, String cookie) {
        switch (code) {
            case "1028":
                startups.add(params);
                return new Answer(ok(), null);
            case "1033":
                JsonObject ts = ok();
                ts.addProperty("Timestamp", String.valueOf(System.currentTimeMillis()));
                return new Answer(ts, null);
            default:
                return new Answer(fail("100099", "不支持的交易: " + code), null);
        }
    }

    static JsonObject ok() {
        JsonObject out = new JsonObject();
        out.addProperty("RespCode", "000000");
        out.addProperty("RespMsg", "交易成功");
        return out;
    }

    static JsonObject fail(String code, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("RespCode", code);
        out.addProperty("RespMsg", message);
        return out;
    }
}
