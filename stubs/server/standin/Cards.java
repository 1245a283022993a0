/*
 * Stand-in gateway's real-name auth, card manager and card service trans codes (see Gateway): answers them from the gateway's state and the
 * request's values.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class Cards implements Gateway.Area {

    final Gateway gateway;
    /** Session → the transfer token 1038 gave it; 1026 uses it up. */
    private final Map<String, String> tokens = new HashMap<>();
    /** "UserId|CardNo" of the PIN resets whose identity check (1017) passed; 1018 uses one up. */
    private final Set<String> resets = new HashSet<>();

    Cards(Gateway gateway) {
        this.gateway = gateway;
    }

    @Override
    public Gateway.Answer handle(String code, JsonObject params, String cookie) {
        switch (code) {
            case "1015":
            case "1016":
            case "1017":
            case "1018":
            case "1024":
            case "1025":
            case "1026":
            case "1034":
            case "1038":
            case "1042":
            case "1049":
            case "1054":
                JsonObject user = gateway.sessionUser(cookie);
                if (user == null) {
                    return gateway.sessionEnded(cookie);
                }
                return answer(code, user, params, cookie);
            case "1031":
                return auth(params, cookie);
            default:
                return null;
        }
    }

    Gateway.Answer answer(String code, JsonObject user, JsonObject params, String cookie) {
        if ("1015".equals(code)) {
            return applyVirtual(user, params);
        } else if ("1038".equals(code)) {
            JsonObject out = Gateway.ok();
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(Gateway.session(cookie), token);
            out.addProperty("Token", token);
            return new Gateway.Answer(out, null);
        } else if ("1026".equals(code)) {
            return transfer(user, params, cookie);
        }
        JsonObject card = Gateway.card(user, Gateway.text(params, "CardNo"));
        if (card == null) {
            return refuse("100031", "卡号不存在");
        }
        String state = Gateway.text(card, "cardState");
        switch (code) {
            case "1042":
                JsonObject out = Gateway.ok();
                out.addProperty("Bal", fen(card, "balance"));
                out.addProperty("MaxLoad", fen(card, "maxLoad"));
                out.addProperty("CardState", "0".equals(state) ? "A" : "1".equals(state) ? "K" : "Z");
                return new Gateway.Answer(out, null);
            case "1054":
                JsonObject rule = Gateway.ok();
                rule.addProperty("CalType", "N");
                if (card.has("feeRule")) {
                    for (Map.Entry<String, JsonElement> e : card.getAsJsonObject("feeRule").entrySet()) {
                        rule.add(e.getKey(), e.getValue());
                    }
                }
                return new Gateway.Answer(rule, null);
            case "1024":
                if (!Gateway.text(user, "IdCode").equals(Gateway.text(params, "IdCode"))) {
                    return refuse("100032", "证件号码与实名信息不一致");
                }
                if ("1".equals(state)) {
                    return refuse("100033", "该卡已挂失");
                }
                card.addProperty("cardState", "1");
                return new Gateway.Answer(Gateway.ok(), null);
            case "1049":
            case "1025":
                if (!"1".equals(state)) {
                    return refuse("100034", "该卡未挂失");
                }
                if (!pinMatches(card, params, "Pin")) {
                    return refuse("100041", "卡密码错误");
                }
                String mobile = Gateway.text(params, "Mobile");
                if (!Gateway.text(user, "Mobile").equals(mobile)) {
                    return refuse("100035", "手机号码与注册手机号不一致");
                }
                if ("1049".equals(code)) {
                    return gateway.smsCode(params);
                }
                if (!gateway.codeMatches(mobile, "903", Gateway.text(params, "VerificationCode"))) {
                    return refuse("100005", "短信验证码错误");
                }
                card.addProperty("cardState", "0");
                return new Gateway.Answer(Gateway.ok(), null);
            case "1016":
                if (!pinMatches(card, params, "OldCardPin")) {
                    return refuse("100041", "原卡密码错误");
                }
                return newPin(card, params, "NewCardPin");
            case "1017":
                if (!Gateway.text(user, "UserName").equals(Gateway.text(params, "UserName"))
                        || !Gateway.text(user, "IdCode").equals(Gateway.text(params, "IdCode"))) {
                    return refuse("100032", "身份信息与实名信息不一致");
                }
                if (!Gateway.text(user, "Mobile").equals(Gateway.text(params, "Mobile"))) {
                    return refuse("100035", "手机号码与注册手机号不一致");
                }
                if (!gateway.codeMatches(Gateway.text(params, "Mobile"), "902", Gateway.text(params, "VerificationCode"))) {
                    return refuse("100005", "短信验证码错误");
                }
                resets.add(Gateway.text(user, "UserId") + "|" + Gateway.text(card, "cardNo"));
                return new Gateway.Answer(Gateway.ok(), null);
            case "1018":
                if (!Gateway.text(user, "IdCode").equals(Gateway.text(params, "IdCode"))
                        || !resets.remove(Gateway.text(user, "UserId") + "|" + Gateway.text(card, "cardNo"))) {
                    return refuse("100036", "请先验证身份信息");
                }
                return newPin(card, params, "Pin");
            default: // 1034: from the card manager the pay password (PayPin), from the cloud-pay card screen the card PIN (Pin)
                boolean payPin = params.has("PayPin");
                String pin = gateway.password(Gateway.text(params, payPin ? "PayPin" : "Pin"));
                if (payPin ? pin == null || !Gateway.payPinMatches(user, pin) : !pinMatches(card, params, "Pin")) {
                    return payPin ? refuse("100021", "支付密码错误") : refuse("100041", "卡密码错误");
                }
                user.getAsJsonArray("Cards").remove(card);
                return new Gateway.Answer(Gateway.ok(), null);
        }
    }

    /** 1015: the user's one virtual card, its card PIN the request's Pin. */
    Gateway.Answer applyVirtual(JsonObject user, JsonObject params) {
        String pin = gateway.password(Gateway.text(params, "Pin"));
        if (pin == null || !pin.matches("\\d{6}")) {
            return refuse("100042", "卡密码格式错误");
        }
        if ("0".equals(Gateway.text(user, "UserType"))) {
            return refuse("100037", "请先进行实名认证");
        }
        for (JsonElement c : user.getAsJsonArray("Cards")) {
            if ("1".equals(Gateway.text(c.getAsJsonObject(), "cardType"))) {
                return refuse("100038", "您只能申领一张中银通虚拟卡");
            }
        }
        String userId = Gateway.text(user, "UserId");
        JsonObject card = new JsonObject();
        card.addProperty("cardNo", "23362" + String.format("%011d", Long.parseLong(userId)));
        card.addProperty("cardType", "1");
        card.addProperty("cardMode", "1");
        card.addProperty("cardState", "0");
        card.addProperty("bindState", "1");
        card.addProperty("quickFlag", "0");
        card.addProperty("paySequence", user.getAsJsonArray("Cards").size() == 0 ? "1" : "0");
        card.addProperty("userId", userId);
        card.addProperty("createTime", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        card.addProperty("balance", "0.00");
        card.addProperty("maxLoad", "1000.00");
        card.addProperty("cardPin", pin);
        user.getAsJsonArray("Cards").add(card);
        return new Gateway.Answer(Gateway.ok(), null);
    }

    /** 1026: moves Amt from the paying card (OldCardNo, its PIN) to any card (NewCardNo), less the paying card's fee (1054). */
    Gateway.Answer transfer(JsonObject user, JsonObject params, String cookie) {
        String token = tokens.remove(Gateway.session(cookie));
        if (token == null || !token.equals(Gateway.text(params, "Token"))) {
            return refuse("100061", "交易已失效，请重新提交");
        }
        JsonObject from = Gateway.card(user, Gateway.text(params, "OldCardNo"));
        JsonObject to = null;
        for (JsonElement u : gateway.state.getAsJsonArray("users")) {
            to = to != null ? to : Gateway.card(u.getAsJsonObject(), Gateway.text(params, "NewCardNo"));
        }
        if (from == null || to == null) {
            return refuse("100031", from == null ? "付款卡号不存在" : "收款卡号不存在");
        }
        if ("1".equals(Gateway.text(from, "cardState")) || "1".equals(Gateway.text(to, "cardState"))) {
            return refuse("100033", "卡片已挂失");
        }
        if (!pinMatches(from, params, "Pin")) {
            return refuse("100041", "卡密码错误");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(Gateway.text(params, "Amt"));
        } catch (NumberFormatException e) {
            return refuse("100062", "转账金额格式错误");
        }
        BigDecimal received = amount.subtract(fee(from, amount));
        if (received.signum() <= 0) {
            return refuse("100063", "转账金额过低，无法转账");
        }
        BigDecimal balance = new BigDecimal(Gateway.text(from, "balance"));
        if (amount.compareTo(balance) > 0) {
            return refuse("100064", "付款账户余额不足");
        }
        BigDecimal toBalance = new BigDecimal(Gateway.text(to, "balance")).add(received);
        if (toBalance.compareTo(new BigDecimal(Gateway.text(to, "maxLoad"))) > 0) {
            return refuse("100065", "收款卡余额将超过上限");
        }
        from.addProperty("balance", balance.subtract(amount).setScale(2, RoundingMode.HALF_UP).toPlainString());
        to.addProperty("balance", toBalance.setScale(2, RoundingMode.HALF_UP).toPlainString());
        JsonObject out = Gateway.ok();
        out.addProperty("Bal", Gateway.text(from, "balance"));
        return new Gateway.Answer(out, null);
    }

    /** The fee of the card's rule (1054): CalType 1 FixFee, 2 amount × FeePerc, 3 both; 2 and 3 held within FeeMin..FeeMax (0 or empty: no bound). */
    static BigDecimal fee(JsonObject card, BigDecimal amount) {
        JsonObject rule = card.has("feeRule") ? card.getAsJsonObject("feeRule") : new JsonObject();
        String type = Gateway.text(rule, "CalType");
        BigDecimal perc = number(rule, "FeePerc");
        BigDecimal fix = number(rule, "FixFee");
        BigDecimal fee;
        if ("1".equals(type)) {
            fee = fix;
        } else if ("2".equals(type) || "3".equals(type)) {
            fee = amount.multiply(perc).add("3".equals(type) ? fix : BigDecimal.ZERO);
            if (number(rule, "FeeMin").signum() > 0) {
                fee = fee.max(number(rule, "FeeMin"));
            }
            if (number(rule, "FeeMax").signum() > 0) {
                fee = fee.min(number(rule, "FeeMax"));
            }
        } else {
            fee = BigDecimal.ZERO;
        }
        return fee.setScale(2, RoundingMode.HALF_UP);
    }

    /** 1031: UserType 1 records the real name (primary), UserType 2 the ID card photos (advanced) of a user of level 1. */
    Gateway.Answer auth(JsonObject params, String cookie) {
        JsonObject user = gateway.sessionUser(cookie);
        if (user == null || !Gateway.text(user, "UserId").equals(Gateway.text(params, "UserId"))) {
            return gateway.sessionEnded(cookie);
        }
        String name = Gateway.text(params, "Name");
        String idCode = Gateway.text(params, "IdCode");
        if ("2".equals(Gateway.text(params, "UserType"))) {
            if ("0".equals(Gateway.text(user, "UserType"))) {
                return refuse("100037", "请先完成初级实名认证");
            }
            if (!Gateway.text(user, "UserName").equals(name) || !Gateway.text(user, "IdCode").equals(idCode)) {
                return refuse("100032", "身份证信息与实名信息不一致");
            }
            if (!jpeg(Gateway.text(params, "IdFrontFile")) || !jpeg(Gateway.text(params, "IdBackFile"))) {
                return refuse("100039", "身份证照片无效");
            }
            user.addProperty("UserType", "2");
            return new Gateway.Answer(Gateway.ok(), null);
        }
        if (name.isEmpty() || idCode.length() != 18) {
            return refuse("100032", "姓名或证件号码有误");
        }
        for (JsonElement u : gateway.state.getAsJsonArray("users")) {
            if (u != user && idCode.equals(Gateway.text(u.getAsJsonObject(), "IdCode"))) {
                return refuse("100040", "该证件号码已被其他用户认证");
            }
        }
        if (!Gateway.text(user, "Mobile").equals(Gateway.text(params, "Mobile"))) {
            return refuse("100035", "手机号码与注册手机号不一致");
        }
        user.addProperty("UserName", name);
        user.addProperty("IdType", Gateway.text(params, "IdType"));
        user.addProperty("IdCode", idCode);
        if ("0".equals(Gateway.text(user, "UserType"))) {
            user.addProperty("UserType", "1");
        }
        return new Gateway.Answer(Gateway.ok(), null);
    }

    /** Whether the request's PEEditText/PinDialog value under the key is the card's PIN. */
    boolean pinMatches(JsonObject card, JsonObject params, String key) {
        String pin = gateway.password(Gateway.text(params, key));
        return pin != null && pin.equals(Gateway.text(card, "cardPin"));
    }

    Gateway.Answer newPin(JsonObject card, JsonObject params, String key) {
        String pin = gateway.password(Gateway.text(params, key));
        if (pin == null || !pin.matches("\\d{6}")) {
            return refuse("100042", "卡密码格式错误");
        }
        card.addProperty("cardPin", pin);
        return new Gateway.Answer(Gateway.ok(), null);
    }

    static boolean jpeg(String base64) {
        try {
            byte[] data = Base64.getMimeDecoder().decode(base64);
            return data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** An amount in yuan of the card as fen. */
    static String fen(JsonObject card, String key) {
        return new BigDecimal(Gateway.text(card, key)).movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString();
    }

    static BigDecimal number(JsonObject o, String key) {
        return Gateway.text(o, key).isEmpty() ? BigDecimal.ZERO : new BigDecimal(Gateway.text(o, key));
    }

    static Gateway.Answer refuse(String code, String message) {
        return new Gateway.Answer(Gateway.fail(code, message), null);
    }
}
