/*
 * Stand-in for the API gateway's trans codes (see StandInServers): keeps the seed's users, cards and
 * accounts in memory, answers each trans code from that state and the request's values, and changes
 * the state where the request asks.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvitix.framework.util.HttpClient;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Gateway {

    /** What one trans code answers: the JSON body, and a new session id to set as a cookie, if any. */
    public static class Answer {
        public final JsonObject body;
        public final String session;

        Answer(JsonObject body, String session) {
            this.body = body;
            this.session = session;
        }
    }

    /** One area's trans codes: answers the codes it knows, and null for the others. */
    interface Area {
        Answer handle(String code, JsonObject params, String cookie);
    }

    final JsonObject state;
    /** The areas asked, in turn, for a code this class doesn't answer itself. */
    private final List<Area> areas = Arrays.asList(new Passwords(this), new Cards(this), new Payments(this), new Messages(this));
    /** Startup records of trans 1028, each with its request's values. */
    public final List<JsonObject> startups = new ArrayList<>();

    /** SMS messages sent (trans 1003): Mobile, Type and Code of each, as the phone receives them. */
    public final List<JsonObject> outbox = new ArrayList<>();
    /** The timestamp of the last 1033: the key of the password values (PEEditText.getValue) that follow. */
    private String timestamp;
    /** Live sessions (cookie SESSION) → user id; ended by 1004, replaced by a newer login of the same user. */
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> replaced = new HashMap<>();
    /** Session → the new mobile that 1006 accepted and 1007 confirms. */
    private final Map<String, String> newMobiles = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Gateway(JsonObject state) {
        this.state = state;
    }

    /** The payment codes' area, whose tillScan plays a merchant's till scanning a pay code. */
    public Payments payments() {
        return (Payments) areas.get(2);
    }

    public synchronized Answer handle(String code, JsonObject params, String cookie) {
        switch (code) {
            case "1028":
                startups.add(params);
                return new Answer(ok(), null);
            case "1033":
                JsonObject ts = ok();
                timestamp = String.valueOf(System.currentTimeMillis());
                ts.addProperty("Timestamp", timestamp);
                return new Answer(ts, null);
            case "1001":
                return login(params);
            case "1002":
                return register(params);
            case "1003":
                return smsCode(params);
            case "1004":
                return logout(cookie);
            case "1006":
                return checkNewMobile(params, cookie);
            case "1007":
                return changeMobile(params, cookie);
            case "1012":
                return cardList(params, cookie);
            case "1023":
                return defaultCard(params, cookie);
            case "1035":
                return checkPin(params, cookie);
            case "ActViewFroBalPre.do":
                return accounts(cookie);
            case "AcountIncomeExpendSub.do":
                return incomeExpend(params, cookie);
            default:
                for (Area area : areas) {
                    Answer answer = area.handle(code, params, cookie);
                    if (answer != null) {
                        return answer;
                    }
                }
                return new Answer(fail("100099", "不支持的交易: " + code), null);
        }
    }

    // ---- accounts: login 1001, register 1002, SMS code 1003, logout 1004, new mobile 1006/1007 ----

    /** LogType 0: the password value; 1: the gesture AccPin; 2: the fingerprint AccPin. */
    Answer login(JsonObject params) {
        JsonObject user = userByMobile(text(params, "Mobile"));
        String type = text(params, "LogType");
        String pin = text(params, "AccPin");
        if ("1".equals(type)) {
            if (user == null || !"1".equals(text(user, "SignOnOff")) || !pin.equals(devicePin(user, text(user, "Gesture")))) {
                return new Answer(fail("100078", "手势密码验证失败，请使用登录密码登录"), null);
            }
        } else if ("2".equals(type)) {
            if (user == null || !"1".equals(text(user, "FingerOnOff")) || !pin.equals(devicePin(user, null))) {
                return new Answer(fail("100079", "指纹验证失败，请使用登录密码登录"), null);
            }
        } else if (user == null) {
            return new Answer(fail("100003", "该手机号尚未注册"), null);
        } else if (!text(user, "Password").equals(password(pin))) {
            return new Answer(fail("100002", "登录密码错误"), null);
        }
        String userId = text(user, "UserId");
        for (Map.Entry<String, String> e : new ArrayList<>(sessions.entrySet())) {
            if (e.getValue().equals(userId)) {
                sessions.remove(e.getKey());
                replaced.put(e.getKey(), userId);
            }
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, userId);
        JsonObject out = ok();
        for (String key : new String[]{"UserId", "UserName", "IdType", "UserType", "UserStatus", "Affiliation",
                "FirstLogin", "SignOnOff", "FingerOnOff", "FingerPayFlag", "PayPinFlag", "UserAvatar"}) {
            out.addProperty(key, text(user, key));
        }
        out.addProperty("Mobile", sensitive(text(user, "Mobile")));
        out.addProperty("IdCode", sensitive(text(user, "IdCode")));
        return new Answer(out, session);
    }

    /** Creates the user of a mobile not yet registered, once the SMS code (type 900) matches. */
    Answer register(JsonObject params) {
        String mobile = text(params, "Mobile");
        if (userByMobile(mobile) != null) {
            return new Answer(fail("100001", "该手机号已注册"), null);
        }
        if (!codeMatches(mobile, "900", text(params, "VerificationCode"))) {
            return new Answer(fail("100005", "短信验证码错误"), null);
        }
        String pwd = password(text(params, "AccPin"));
        if (pwd == null) {
            return new Answer(fail("100006", "登录密码格式错误"), null);
        }
        long id = 100000;
        for (JsonElement u : state.getAsJsonArray("users")) {
            id = Math.max(id, Long.parseLong(text(u.getAsJsonObject(), "UserId")));
        }
        JsonObject user = new JsonObject();
        user.addProperty("UserId", String.valueOf(id + 1));
        user.addProperty("Mobile", mobile);
        user.addProperty("Password", pwd);
        user.addProperty("City", text(params, "CityName"));
        for (String key : new String[]{"UserName", "IdType", "IdCode", "Affiliation", "UserAvatar"}) {
            user.addProperty(key, "");
        }
        // not yet real-name authenticated, normal status, no pay password, no gesture or fingerprint
        for (String key : new String[]{"UserType", "UserStatus", "PayPinFlag", "SignOnOff", "FingerOnOff", "FingerPayFlag"}) {
            user.addProperty(key, "0");
        }
        user.addProperty("FirstLogin", "1");
        user.add("Accounts", new JsonArray());
        user.add("Cards", new JsonArray());
        state.getAsJsonArray("users").add(user);
        JsonObject out = ok();
        out.addProperty("UserId", text(user, "UserId"));
        return new Answer(out, null);
    }

    /** Sends a new six-digit code of the given type (900 register, 904 new mobile) to the mobile. */
    Answer smsCode(JsonObject params) {
        String mobile = text(params, "Mobile");
        if (mobile.length() != 11) {
            return new Answer(fail("100007", "手机号码格式错误"), null);
        }
        JsonObject sms = new JsonObject();
        sms.addProperty("Mobile", mobile);
        sms.addProperty("Type", text(params, "Type"));
        sms.addProperty("Code", String.format("%06d", random.nextInt(1000000)));
        outbox.add(sms);
        return new Answer(ok(), null);
    }

    Answer logout(String cookie) {
        String session = session(cookie);
        sessions.remove(session);
        newMobiles.remove(session);
        return new Answer(ok(), null);
    }

    /** Step 1 of a new mobile: the session's user, the login password, a mobile nobody uses. */
    Answer checkNewMobile(JsonObject params, String cookie) {
        JsonObject user = sessionUser(cookie);
        if (user == null || !text(user, "UserId").equals(text(params, "UserId"))) {
            return sessionEnded(cookie);
        }
        if (!text(user, "Password").equals(password(text(params, "AccPin")))) {
            return new Answer(fail("100002", "登录密码错误"), null);
        }
        if (userByMobile(text(params, "NewMobile")) != null) {
            return new Answer(fail("100001", "该手机号已注册"), null);
        }
        newMobiles.put(session(cookie), text(params, "NewMobile"));
        return new Answer(ok(), null);
    }

    /** Step 2: the SMS code (type 904) sent to the mobile step 1 accepted; the user's mobile changes. */
    Answer changeMobile(JsonObject params, String cookie) {
        JsonObject user = sessionUser(cookie);
        if (user == null || !text(user, "UserId").equals(text(params, "UserId"))) {
            return sessionEnded(cookie);
        }
        String mobile = text(params, "Mobile");
        if (!mobile.equals(newMobiles.get(session(cookie))) || !codeMatches(mobile, "904", text(params, "VerificationCode"))) {
            return new Answer(fail("100005", "短信验证码错误"), null);
        }
        newMobiles.remove(session(cookie));
        user.addProperty("Mobile", mobile);
        return new Answer(ok(), null);
    }

    // ---- cards: the user's card list 1012 ----

    /** The session user's cards, as QuickList. */
    Answer cardList(JsonObject params, String cookie) {
        JsonObject user = sessionUser(cookie);
        if (user == null || !text(user, "UserId").equals(text(params, "UserId"))) {
            return sessionEnded(cookie);
        }
        JsonObject out = ok();
        out.add("QuickList", user.getAsJsonArray("Cards").deepCopy());
        return new Answer(out, null);
    }

    /** Makes the card the user's default QR-pay card (paySequence "1"); the others lose that. */
    Answer defaultCard(JsonObject params, String cookie) {
        JsonObject user = sessionUser(cookie);
        if (user == null) {
            return sessionEnded(cookie);
        }
        JsonObject card = card(user, text(params, "CardNo"));
        if (card == null) {
            return new Answer(fail("100031", "卡号不存在"), null);
        }
        for (JsonElement c : user.getAsJsonArray("Cards")) {
            c.getAsJsonObject().addProperty("paySequence", c == card ? "1" : "0");
        }
        return new Answer(ok(), null);
    }

    /** Checks a password value: Type "1" the login password, "2" the pay password. */
    Answer checkPin(JsonObject params, String cookie) {
        JsonObject user = sessionUser(cookie);
        if (user == null) {
            return sessionEnded(cookie);
        }
        String pin = password(text(params, "Pin"));
        if ("2".equals(text(params, "Type"))) {
            return pin != null && payPinMatches(user, pin) ? new Answer(ok(), null) : new Answer(fail("100021", "支付密码错误"), null);
        }
        return pin != null && pin.equals(text(user, "Password")) ? new Answer(ok(), null) : new Answer(fail("100002", "登录密码错误"), null);
    }

    /** The user's card of that number, or null. */
    static JsonObject card(JsonObject user, String cardNo) {
        for (JsonElement c : user.getAsJsonArray("Cards")) {
            if (text(c.getAsJsonObject(), "cardNo").equals(cardNo)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /** Whether the user has set a pay password (PayPinFlag "1") and it is this one. */
    static boolean payPinMatches(JsonObject user, String pin) {
        return "1".equals(text(user, "PayPinFlag")) && text(user, "PayPin").equals(pin);
    }

    // ---- accounts: the user's accounts and an account's income and expense by month ----

    Answer accounts(String cookie) {
        JsonObject user = sessionUser(cookie);
        if (user == null) {
            return sessionEnded(cookie);
        }
        JsonArray list = new JsonArray();
        for (JsonElement a : user.getAsJsonArray("Accounts")) {
            JsonObject account = new JsonObject();
            for (String key : new String[] {"AccountNo", "BankAcType", "Balance"}) {
                account.add(key, a.getAsJsonObject().get(key));
            }
            list.add(account);
        }
        JsonObject out = ok();
        out.add("List", list);
        return new Answer(out, null);
    }

    /** Sums the account's transactions (Date yyyyMMdd) by month (SubDate yyyyMM): credits as InCome, debits as ExPand. */
    Answer incomeExpend(JsonObject params, String cookie) {
        JsonObject user = sessionUser(cookie);
        if (user == null) {
            return sessionEnded(cookie);
        }
        Map<String, BigDecimal[]> months = new TreeMap<>();
        for (JsonElement a : user.getAsJsonArray("Accounts")) {
            if (text(a.getAsJsonObject(), "AccountNo").equals(text(params, "AccountNo"))) {
                for (JsonElement t : a.getAsJsonObject().getAsJsonArray("Transactions")) {
                    BigDecimal amount = new BigDecimal(text(t.getAsJsonObject(), "Amount"));
                    BigDecimal[] sums = months.computeIfAbsent(text(t.getAsJsonObject(), "Date").substring(0, 6),
                            m -> new BigDecimal[] {BigDecimal.ZERO, BigDecimal.ZERO});
                    sums[amount.signum() > 0 ? 0 : 1] = sums[amount.signum() > 0 ? 0 : 1].add(amount.abs());
                }
            }
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, BigDecimal[]> m : months.entrySet()) {
            JsonObject month = new JsonObject();
            month.addProperty("SubDate", m.getKey());
            month.addProperty("InCome", m.getValue()[0].toPlainString());
            month.addProperty("ExPand", m.getValue()[1].toPlainString());
            list.add(month);
        }
        JsonObject out = ok();
        out.add("List", list);
        return new Answer(out, null);
    }

    /** The user of the request's live session, or null (then answer {@link #sessionEnded}). */
    public JsonObject sessionUser(String cookie) {
        String userId = sessions.get(session(cookie));
        for (JsonElement u : state.getAsJsonArray("users")) {
            if (text(u.getAsJsonObject(), "UserId").equals(userId)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    /** A session that a newer login of its user replaced: 100052; any other dead session: 000018. */
    public Answer sessionEnded(String cookie) {
        if (replaced.containsKey(session(cookie))) {
            return new Answer(fail("100052", "您的账号已在其他设备登录，请重新登录"), null);
        }
        return new Answer(fail("000018", "会话已超时，请重新登录"), null);
    }

    public JsonObject userByMobile(String mobile) {
        for (JsonElement u : state.getAsJsonArray("users")) {
            if (text(u.getAsJsonObject(), "Mobile").equals(mobile)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    static String session(String cookie) {
        if (cookie != null) {
            for (String pair : cookie.split(";")) {
                if (pair.trim().startsWith("SESSION=")) {
                    return pair.trim().substring("SESSION=".length());
                }
            }
        }
        return "";
    }

    /** The last code of this type sent to the mobile; a code matches once. */
    boolean codeMatches(String mobile, String type, String code) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            JsonObject sms = outbox.get(i);
            if (text(sms, "Mobile").equals(mobile) && text(sms, "Type").equals(type)) {
                if (!text(sms, "Code").equals(code) || sms.has("Used")) {
                    return false;
                }
                sms.addProperty("Used", true);
                return true;
            }
        }
        return false;
    }

    static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** The password in a PEEditText.getValue(Timestamp of the last 1033) value, or null. */
    String password(String value) {
        if (timestamp == null) {
            return null;
        }
        try {
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(timestamp.getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The gesture (pattern given) or fingerprint AccPin of the user's device, as the app computes it:
     * Base64(3DES(SECRET_KEY, hex SHA-1 of "UserId|device id[|pattern]"))); a token that the gesture or
     * fingerprint setting sent (GesturePin / FingerPin) takes its place.
     */
    static String devicePin(JsonObject user, String pattern) {
        String stored = text(user, pattern != null ? "GesturePin" : "FingerPin");
        if (!stored.isEmpty()) {
            return stored;
        }
        if (!user.has("Device") || (pattern != null && pattern.isEmpty())) {
            return null;
        }
        String text = text(user, "UserId") + "|" + text(user, "Device") + (pattern != null ? "|" + pattern : "");
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return Base64.getEncoder().encodeToString(tripleDes(hex.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A sensitive field (Mobile, IdCode) as the app's CipherUtils.decrypt reads it: hex of 3DES(SECRET_KEY). */
    static String sensitive(String plain) {
        if (plain.isEmpty()) {
            return "";
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : tripleDes(plain.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    static byte[] tripleDes(byte[] data) {
        try {
            byte[] key = Arrays.copyOf(HttpClient.SECRET_KEY.getBytes(StandardCharsets.UTF_8), 24);
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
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
