/*
 * Configures PEEditText secure-keyboard fields and checks password lengths. Each setup method
 * builds a new PEEditTextAttrSet with a new name from generateName, stores it in the shared static
 * attrSet, then initializes and clears the field. The setup variants differ only in whether
 * whenMaxCloseKbd is set. validatePassword stores its result in the static inputError flag and
 * also returns it.
 */
package com.melvitix.iap.util;

import android.content.Context;
import android.graphics.Color;

import com.melvitix.framework.util.StringUtils;
import com.melvitix.powerenter.PEEditText;
import com.melvitix.powerenter.PEEditTextAttrSet;

public class PasswordInputHelper {
    /**
     * Holds the last result of validatePassword and is reset to false at the start of each call.
     */
    public static boolean inputError = false;//是否输入错误
    /**
     * Overwritten by every setup call, so it holds only the settings of the field set up most
     * recently.
     */
    public static PEEditTextAttrSet attrSet;//定制安全键盘

    /**
     * 安全键盘昵称
     */
    private static String generateName(){
        // Increments the shared AppConfig counter so that two calls in the same millisecond still
        // digest different seeds.
        AppConfig.counter++;
        String seed = "XYZB"+System.currentTimeMillis()+Math.round(99.0F)+AppConfig.counter;
        return StringUtils.digest(seed);
    }
    /**
     * 设置安全键盘
     */
    public static void setupDefaultPassword(PEEditText pe){

        // Six is the default maximum length, which also selects softkbdType 1.
        setupPassword(pe,6);
    }
    /**
     * 设置安全键盘
     */
    public static void setupPassword(PEEditText pe,int maxLength){

        attrSet = new PEEditTextAttrSet();
        attrSet.name = generateName();

        attrSet.textColor = Color.BLACK;
        attrSet.maxLength = (short)maxLength;
        attrSet.clearWhenOpenKbd = true;
        // A maximum of exactly six selects softkbdType 1. Any other maximum, e.g. 8 or 20, selects
        // 0.
        if (maxLength ==6) {
            attrSet.softkbdType = 1;
        } else {
            attrSet.softkbdType = 0;
        }
        attrSet.kbdVibrator = false;
        attrSet.kbdRandom = false;
        attrSet.clearWhenOpenKbd = false;
        pe.initialize(attrSet);
        // Clears the field after initialize so it starts empty under the new settings.
        pe.clear();
    }

    /**
     * 校验密码
     * @param context
     * @param type 类型
     * @param safeKeyBoardType 安全键盘
     * @return
     */
    public static boolean validatePassword(Context context, int type, PEEditText ... safeKeyBoardType){
        // Returns true when a check fails. It returns false when all fields pass or when type
        // matches no branch, e.g. 4 or 5. The fields are checked in turn and each failure
        // overwrites the message, so only the last failing field's message is shown.
        String inputText = "";
        inputError = false;
        // Login-style passwords (types 0 to 3 and 10) must be 8 to 20 characters long. For
        // example, a length of 7 gives the shorter-than-8 message.
        if(type == 1){//登录密码
            for(PEEditText sk : safeKeyBoardType){
                if(sk.getLength() == 0){
                    inputText = "您还没有输入密码，请输入";
                }else if(sk.getLength()<8){
                    inputText = "您输入的密码长度小于8位，请重新输入";
                }else if(sk.getLength()>20){
                    inputText = "您输入的密码长度大于20位，请重新输入";
                }
            }
        }else if(type == 0){//新登录密码
            for(PEEditText sk : safeKeyBoardType){
                if(sk.getLength() == 0){
                    inputText = "您还没有输入新登录密码，请输入";
                }else if(sk.getLength()<8){
                    inputText = "您输入的新登录密码密码长度小于8位，请重新输入";
                }else if(sk.getLength()>20){
                    inputText = "您输入的新登录密码密码长度大于20位，请重新输入";
                }
            }
        }else if(type == 2){//原登录密码
            for(PEEditText sk : safeKeyBoardType){
                if(sk.getLength() == 0){
                    inputText = "您还没有输入原登录密码，请输入";
                }else if(sk.getLength()<8){
                    inputText = "您输入的原登录密码密码长度小于8位，请重新输入";
                }else if(sk.getLength()>20){
                    inputText = "您输入的原登录密码密码长度大于20位，请重新输入";
                }
            }
        }else if(type == 3){//确认新登录密码
            for(PEEditText sk : safeKeyBoardType){
                if(sk.getLength() == 0){
                    inputText = "您还没有输入确认密码，请输入";
                }else if(sk.getLength()<8){
                    inputText = "您输入的确认密码密码长度小于8位，请重新输入";
                }else if(sk.getLength()>20){
                    inputText = "您输入的确认密码密码长度大于20位，请重新输入";
                }
            }
        }else if(type == 6){//原支付密码
            // Payment and card passwords (types 6 to 9) must be exactly 6 characters long, so
            // lengths of 5 and 7 both fail.
            for(PEEditText sk : safeKeyBoardType){
                if(sk.length() == 0){
                    inputText = "您还没有输入原支付密码，请输入";
                }else if(sk.getLength()<6){
                    inputText = "您输入的原支付密码密码长度小于6位，请重新输入";
                }else if(sk.getLength()>6){
                    inputText = "您输入的原支付密码密码长度大于6位，请重新输入";
                }
            }
        }else if(type == 7){//新支付密码
            for(PEEditText sk : safeKeyBoardType){
                if(sk.length() == 0){
                    inputText = "您还没有输入新支付密码，请输入";
                }else if(sk.getLength()<6){
                    inputText = "您输入的新支付密码密码长度小于6位，请重新输入";
                }else if(sk.getLength()>6){
                    inputText = "您输入的新支付密码密码长度大于6位，请重新输入";
                }
            }
        }else if(type == 8){//确认新支付密码
            for(PEEditText sk : safeKeyBoardType){
                if(sk.length() == 0){
                    inputText = "您还没有确认新支付密码，请输入";
                }else if(sk.getLength()<6){
                    inputText = "您输入的确认支付密码密码长度小于6位，请重新输入";
                }else if(sk.getLength()>6){
                    inputText = "您输入的确认支付密码密码长度大于6位，请重新输入";
                }
            }
        }else if(type == 9){//卡密码
            for(PEEditText sk : safeKeyBoardType){
                if(sk.length() == 0){
                    inputText = "您还没有输入卡密码，请输入";
                }else if(sk.getLength()<6){
                    inputText = "您输入的卡密码长度小于6位，请重新输入";
                }else if(sk.getLength()>6){
                    inputText = "您输入的卡密码长度大于6位，请重新输入";
                }
            }
        }else if(type == 10){//登录密码
            for(PEEditText sk : safeKeyBoardType){
                if(sk.length() == 0){
                    inputText = "您还没有输入登录密码，请输入";
                }else if(sk.getLength()<8){
                    inputText = "您输入的登录密码长度小于8位，请重新输入";
                }else if(sk.getLength()>20){
                    inputText = "您输入的登录密码长度大于20位，请重新输入";
                }
            }
        }


        // A non-empty message means some field failed. The message is shown before true is
        // returned.
        if (!"".equals(inputText)) {
            inputError = true;
            DialogUtils.showMessage(context, inputText);//需要修改为统一弹出框
            return inputError;
        }
        return inputError;
    }
    /**
     * 设置安全键盘
     */
    public static void setupCloseOnMaxPassword(PEEditText pe){

        // Uses a default maximum of six characters, like setupDefaultPassword.
        setupCloseOnMaxPassword(pe,6);
    }
    /**
     * 设置安全键盘
     */
    public static void setupCloseOnMaxPassword(PEEditText pe,int maxLength){

        attrSet = new PEEditTextAttrSet();
        attrSet.name = generateName();

        attrSet.textColor = Color.BLACK;
        // Only this variant sets whenMaxCloseKbd to true. Its other settings match
        // setupPlainPassword.
        attrSet.whenMaxCloseKbd = true;
        attrSet.maxLength = (short)maxLength;
        if (maxLength ==6) {
            attrSet.softkbdType = 1;
        } else {
            attrSet.softkbdType = 0;
        }
        attrSet.kbdVibrator = false;
        attrSet.kbdRandom = false;
        attrSet.clearWhenOpenKbd = false;
        pe.initialize(attrSet);
        pe.clear();
    }
    /**
     * 设置明文
     */
    public static void setupPlainPassword(PEEditText pe,int maxLength){

        // Produces the same final settings as setupPassword, because both end with
        // clearWhenOpenKbd false.
        attrSet = new PEEditTextAttrSet();
        attrSet.name = generateName();

        attrSet.textColor = Color.BLACK;
        attrSet.maxLength = (short)maxLength;
        if (maxLength ==6) {
            attrSet.softkbdType = 1;
        } else {
            attrSet.softkbdType = 0;
        }
        attrSet.kbdVibrator = false;
        attrSet.kbdRandom = false;
        attrSet.clearWhenOpenKbd = false;
        pe.initialize(attrSet);
        pe.clear();
    }
}
