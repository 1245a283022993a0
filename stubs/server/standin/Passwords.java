/*
 * Stand-in gateway's login and pay password, gesture and fingerprint trans codes (see Gateway): answers them from the gateway's state and the
 * request's values.
 */
package standin;

import static standin.Gateway.fail;
import static standin.Gateway.ok;
import static standin.Gateway.text;

import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

class Passwords implements Gateway.Area {

    final Gateway gateway;
    /** Mobiles whose login password 1050 allowed to reset (once, by 1057). */
    private final Set<String> resets = new HashSet<>();

    Passwords(Gateway gateway) {
        this.gateway = gateway;
    }

    @Override
    public Gateway.Answer handle(String code, JsonObject params, String cookie) {
        switch (code) {
            case "1032":
                return userType(params);
            case "1050":
                return checkReset(params);
            case "1057":
                return resetLogin(params);
            default:
                break;
        }
        if (!code.matches("1008|1021|1022|1051|1053")) {
            return null;
        }
        JsonObject user = gateway.sessionUser(cookie);
        if (user == null || !text(user, "UserId").equals(text(params, "UserId"))) {
            return gateway.sessionEnded(cookie);
        }
        switch (code) {
            case "1008":
                return update(user, params);
            case "1021":
                return resetPay(user, params);
            case "1022":
                return setPin(user, params);
            case "1051":
                return payResetCode(user, params);
            default:
                return fingerPay(user, params);
        }
    }

    /** Forgotten login password, step 1: the user of the mobile and the UserType that decides whether step 2 asks for the ID. */
    Gateway.Answer userType(JsonObject params) {
        JsonObject user = gateway.userByMobile(text(params, "Mobile"));
        if (user == null) {
            return answer(fail("100003", "该手机号尚未注册"));
        }
        JsonObject out = ok();
        out.addProperty("UserType", text(user, "UserType"));
        return answer(out);
    }

    /** Step 2: the SMS code (type 905) and, for real-name users (UserType 1 or 2), their ID number. */
    Gateway.Answer checkReset(JsonObject params) {
        String mobile = text(params, "Mobile");
        JsonObject user = gateway.userByMobile(mobile);
        if (user == null) {
            return answer(fail("100003", "该手机号尚未注册"));
        }
        if (text(user, "UserType").matches("[12]") && !text(user, "IdCode").equalsIgnoreCase(text(params, "IdCode"))) {
            return answer(fail("100011", "身份证号与注册信息不符"));
        }
        if (!gateway.codeMatches(mobile, "905", text(params, "VerificationCode"))) {
            return answer(fail("100005", "短信验证码错误"));
        }
        resets.add(mobile);
        return answer(ok());
    }

    /** Step 3: the new login password of a mobile that step 2 let through. */
    Gateway.Answer resetLogin(JsonObject params) {
        String mobile = text(params, "Mobile");
        JsonObject user = gateway.userByMobile(mobile);
        if (user == null || !resets.contains(mobile)) {
            return answer(fail("100012", "请先完成身份验证"));
        }
        String pwd = gateway.password(text(params, "AccPin"));
        if (pwd == null) {
            return answer(fail("100006", "登录密码格式错误"));
        }
        resets.remove(mobile);
        user.addProperty("Password", pwd);
        return answer(ok());
    }

    /** A new login (AccPinType 4) or pay (3) password, given the old one. */
    Gateway.Answer update(JsonObject user, JsonObject params) {
        String old = gateway.password(text(params, "OldAccPin"));
        String pwd = gateway.password(text(params, "NewAccPin"));
        if ("3".equals(text(params, "AccPinType"))) {
            if (!"1".equals(text(user, "PayPinFlag"))) {
                return answer(fail("100022", "请先设置支付密码"));
            }
            if (old == null || !Gateway.payPinMatches(user, old)) {
                return answer(fail("100021", "原支付密码错误"));
            }
            if (pwd == null || !pwd.matches("\\d{6}")) {
                return answer(fail("100024", "支付密码须为6位数字"));
            }
            user.addProperty("PayPin", pwd);
            return answer(ok());
        }
        if (!"4".equals(text(params, "AccPinType"))) {
            return answer(fail("100020", "密码类型错误"));
        }
        if (old == null || !old.equals(text(user, "Password"))) {
            return answer(fail("100002", "原登录密码错误"));
        }
        if (pwd == null) {
            return answer(fail("100006", "登录密码格式错误"));
        }
        user.addProperty("Password", pwd);
        return answer(ok());
    }

    /** Sends the pay-password reset code (type 906) once the name and ID number are the user's. */
    Gateway.Answer payResetCode(JsonObject user, JsonObject params) {
        if (!text(user, "UserName").equals(text(params, "Name")) || !text(user, "IdCode").equalsIgnoreCase(text(params, "IdCode"))) {
            return answer(fail("100011", "姓名或身份证号与注册信息不符"));
        }
        if (!text(user, "Mobile").equals(text(params, "Mobile"))) {
            return answer(fail("100007", "手机号码与注册信息不符"));
        }
        return gateway.smsCode(params);
    }

    /** Pay-password reset: ResetWay 1 by name and ID, 0 by the user's card and its PIN and the ID; both with the 906 SMS code. */
    Gateway.Answer resetPay(JsonObject user, JsonObject params) {
        if ("1".equals(text(params, "ResetWay"))) {
            if (!text(user, "UserName").equals(text(params, "Name"))) {
                return answer(fail("100011", "姓名或身份证号与注册信息不符"));
            }
        } else if ("0".equals(text(params, "ResetWay"))) {
            JsonObject card = Gateway.card(user, text(params, "CardNo"));
            String pin = gateway.password(text(params, "AccPin"));
            if (card == null || pin == null || !pin.equals(text(card, "cardPin"))) {
                return answer(fail("100032", "卡号或卡密码错误"));
            }
        } else {
            return answer(fail("100020", "重置方式错误"));
        }
        if (!text(user, "IdCode").equalsIgnoreCase(text(params, "IdCode"))) {
            return answer(fail("100011", "姓名或身份证号与注册信息不符"));
        }
        if (!text(user, "Mobile").equals(text(params, "Mobile"))
                || !gateway.codeMatches(text(params, "Mobile"), "906", text(params, "VerificationCode"))) {
            return answer(fail("100005", "短信验证码错误"));
        }
        user.addProperty("PayPinFlag", "0");
        user.addProperty("PayPin", "");
        return answer(ok());
    }

    /**
     * AccPinType 3: the first pay password (none set, or reset by 1021). AccPinType 1 gesture / 2 fingerprint: OnOff 1 stores
     * the device's AccPin that the gesture / fingerprint login then sends; OnOff 0 switches it off given the login password.
     */
    Gateway.Answer setPin(JsonObject user, JsonObject params) {
        String type = text(params, "AccPinType");
        String pin = text(params, "AccPin");
        if ("3".equals(type)) {
            if ("1".equals(text(user, "PayPinFlag"))) {
                return answer(fail("100023", "支付密码已设置"));
            }
            String pwd = gateway.password(pin);
            if (pwd == null || !pwd.matches("\\d{6}")) {
                return answer(fail("100024", "支付密码须为6位数字"));
            }
            user.addProperty("PayPinFlag", "1");
            user.addProperty("PayPin", pwd);
            return answer(ok());
        }
        if (!type.matches("[12]")) {
            return answer(fail("100020", "密码类型错误"));
        }
        String flag = "1".equals(type) ? "SignOnOff" : "FingerOnOff";
        String stored = "1".equals(type) ? "GesturePin" : "FingerPin";
        if ("1".equals(text(params, "OnOff"))) {
            if (pin.isEmpty()) {
                return answer(fail("100025", "设备验证信息为空"));
            }
            user.addProperty(flag, "1");
            user.addProperty(stored, pin);
            return answer(ok());
        }
        String pwd = gateway.password(pin);
        if (pwd == null || !pwd.equals(text(user, "Password"))) {
            return answer(fail("100002", "登录密码错误"));
        }
        user.addProperty(flag, "0");
        user.addProperty(stored, "");
        return answer(ok());
    }

    /** Fingerprint pay on (FingerPayFlag 1, the device's fingerprint Pin stored) or off. */
    Gateway.Answer fingerPay(JsonObject user, JsonObject params) {
        String flag = text(params, "FingerPayFlag");
        if (!flag.matches("[01]") || text(params, "Pin").isEmpty()) {
            return answer(fail("100025", "设备验证信息为空"));
        }
        user.addProperty("FingerPayFlag", flag);
        user.addProperty("FingerPayPin", "1".equals(flag) ? text(params, "Pin") : "");
        return answer(ok());
    }

    static Gateway.Answer answer(JsonObject body) {
        return new Gateway.Answer(body, null);
    }
}
