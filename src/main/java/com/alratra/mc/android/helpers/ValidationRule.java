/*
 * Builder of ordered string checks. Each public method wraps a Check in a Rule with its required
 * flag and callback, appends it and returns this, so calls chain. validate later runs the list
 * against one value.
 */
package com.alratra.mc.android.helpers;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * 校验规则：按添加顺序逐条校验，遇到第一条不通过的规则即回调并停止。
 */
public class ValidationRule {

    /**
     * 11 digits with a leading 1: 13800000000 matches, but a 12-digit value does not.
     */
    private static final String PHONE = "^1\\d{10}$";
    private static final String EMAIL = "^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$";
    private static final String CHINESE = "[\\u4e00-\\u9fa5]";
    private static final String CHINESE_SYMBOLS = "[\\u4e00-\\u9fa5\\u3000-\\u303f\\uff00-\\uffef]";

    public interface RuleErrorCallback {
        void onFailed();
    }

    private interface Check {
        boolean pass(String value);
    }

    private static class Rule {
        final boolean required;
        final Check check;
        final RuleErrorCallback callback;

        Rule(boolean required, Check check, RuleErrorCallback callback) {
            this.required = required;
            this.check = check;
            this.callback = callback;
        }
    }

    private final ArrayList<Rule> rules = new ArrayList<>();

    /**
     * @param required 为true时空值不通过；否则空值也交由规则本身判断
     */
    private ValidationRule add(boolean required, Check check, RuleErrorCallback callback) {
        rules.add(new Rule(required, check, callback));
        return this;
    }

    public ValidationRule matches(final String regex, boolean required, RuleErrorCallback callback) {
        // Compiled once when the rule is added, so a bad regex throws PatternSyntaxException here,
        // not in validate.
        final Pattern pattern = Pattern.compile(regex);
        return add(required, new Check() {
            @Override
            public boolean pass(String value) {
                // matches() requires the whole value to fit, not just a part of it.
                return pattern.matcher(value).matches();
            }
        }, callback);
    }

    public ValidationRule noSpaces(boolean required, RuleErrorCallback callback) {
        return add(required, new Check() {
            @Override
            public boolean pass(String value) {
                // Any whitespace anywhere, including tabs and newlines, fails the check.
                return !Pattern.compile("\\s").matcher(value).find();
            }
        }, callback);
    }

    public ValidationRule phone(boolean required, RuleErrorCallback callback) {
        return matches(PHONE, required, callback);
    }

    public ValidationRule email(boolean required, RuleErrorCallback callback) {
        return matches(EMAIL, required, callback);
    }

    /**
     * @param withSymbols 中文标点（全角字符）也算中文
     */
    public ValidationRule noChinese(boolean required, boolean withSymbols, RuleErrorCallback callback) {
        final Pattern pattern = Pattern.compile(withSymbols ? CHINESE_SYMBOLS : CHINESE);
        return add(required, new Check() {
            @Override
            public boolean pass(String value) {
                // find() rejects the value if even one character falls in the range.
                return !pattern.matcher(value).find();
            }
        }, callback);
    }

    public ValidationRule minLength(final int length, boolean required, RuleErrorCallback callback) {
        return add(required, new Check() {
            @Override
            public boolean pass(String value) {
                return value.length() >= length;
            }
        }, callback);
    }

    public ValidationRule maxLength(final int length, boolean required, RuleErrorCallback callback) {
        return add(required, new Check() {
            @Override
            public boolean pass(String value) {
                return value.length() <= length;
            }
        }, callback);
    }

    public ValidationRule exactLength(final int length, boolean required, RuleErrorCallback callback) {
        return add(required, new Check() {
            @Override
            public boolean pass(String value) {
                return value.length() == length;
            }
        }, callback);
    }

    /**
     * @param value 待校验的值，null 按空值处理
     * @return 全部规则通过
     */
    public boolean validate(String value) {
        // null becomes "" so no check ever receives null.
        if (value == null) {
            value = "";
        }
        for (Rule rule : rules) {
            // With required false, an empty value still reaches the check: minLength(6) rejects it
            // because 0 < 6, while maxLength and noChinese accept it.
            if ((rule.required && value.length() == 0) || !rule.check.pass(value)) {
                // A null callback still fails the value, just silently.
                if (rule.callback != null) {
                    rule.callback.onFailed();
                }
                return false;
            }
        }
        return true;
    }
}
