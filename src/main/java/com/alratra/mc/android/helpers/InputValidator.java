/*
 * Checks form fields against fixed rules and reports failures as Chinese messages through one
 * ErrorListener. The phone, email, password and code rules are built lazily on first use and then
 * cached in fields, while the username rule is built again on every call. The failure callbacks
 * read errorCallback when they fire, not when the rule is built, so setErrorCallback can be called
 * or changed at any time; a null listener silences the messages. Each method returns the boolean
 * result of its rule check.
 */
package com.alratra.mc.android.helpers;

/**
 * 输入校验
 */

public class InputValidator {
    /**
     * Each of these is null until its isValid method first runs; after that the same rule object
     * is reused.
     */
    private ValidationRule phoneRule;
    private ValidationRule emailRule;
    private ValidationRule passwordRule;
    private ValidationRule codeRule;
    private ErrorListener errorCallback;

    public void setErrorCallback(ErrorListener errorCallback) {
        this.errorCallback = errorCallback;
    }

    public interface ErrorListener {
        void onError(String errorMessage);
    }

    /**
     * 用户名
     *
     * @param value value
     * @return 验证通过
     */
    public boolean isValidUsername(final String value) {
        // value must not be null, because length() is called on it. Empty and one-character names
        // fail here, before any rule is built.
        if (value.length() < 2) {
            if (errorCallback != null) {
                errorCallback.onError("用户名长度不能小于2");
            }
            return false;
        }
        ValidationRule rule = new ValidationRule();
        // The pattern allows one or more ASCII letters, digits or CJK characters in the range
        // u4e00 to u9fa5, so 张三 and ab12 pass while a_b fails.
        return rule.matches("^[A-Za-z0-9\\u4e00-\\u9fa5]+$", false, new ValidationRule.RuleErrorCallback() {
            @Override
            public void onFailed() {
                if (errorCallback != null) {
                    errorCallback.onError("用户名只能是数字、字母或汉字，且不含有空格");
                }
            }
        }).noSpaces(false, new ValidationRule.RuleErrorCallback() {
            @Override
            public void onFailed() {
                if (errorCallback != null) {
                    errorCallback.onError("用户名不能含有空格");
                }
            }
        }).validate(value);
    }

    /**
     * 确认密码
     *
     * @param value        密码
     * @param confirmPassword 确认密码
     * @return 验证通过
     */
    public boolean isPasswordMatch(final String value, String confirmPassword) {
        // confirmPassword must not be null. Both arguments are compared exactly, including case and
        // spaces.
        boolean matched = confirmPassword.equals(value);
        if (!matched) {
            if (errorCallback != null) {
                errorCallback.onError("密码不一致");
            }
        }
        return matched;
    }

    public boolean isValidPhone(final String value) {
        if (phoneRule == null) {
            phoneRule = new ValidationRule()
                    .phone(false, new ValidationRule.RuleErrorCallback() {
                        @Override
                        public void onFailed() {
                            if (errorCallback != null) {
                                errorCallback.onError("请输入正确的手机号");
                            }
                        }
                    });
        }
        return phoneRule.validate(value);
    }

    public boolean isValidEmail(final String value) {
        if (emailRule == null) {
            emailRule = new ValidationRule()
                    .email(false, new ValidationRule.RuleErrorCallback() {
                        @Override
                        public void onFailed() {
                            if (errorCallback != null) {
                                errorCallback.onError("请输入正确的邮箱地址");
                            }
                        }
                    });
        }
        return emailRule.validate(value);
    }

    public boolean isValidPassword(final String value) {
        if (passwordRule == null) {
            // Length is checked both by minLength and maxLength and by the final pattern. There,
            // (?![^a-zA-Z]+$) rejects values with no letter, (?!\D+$) rejects values with no
            // digit, and .{8,16} bounds the length. So abc12345 passes, while abcdefgh and
            // 12345678 fail the pattern.
            passwordRule = new ValidationRule()
                    .noChinese(false, true, new ValidationRule.RuleErrorCallback() {
                        @Override
                        public void onFailed() {
                            if (errorCallback != null) {
                                errorCallback.onError("密码不能含有中文字符");
                            }
                        }
                    })
                    .minLength(8, false, new ValidationRule.RuleErrorCallback() {
                        @Override
                        public void onFailed() {
                            if (errorCallback != null) {
                                errorCallback.onError("密码不能少于8位");
                            }
                        }
                    })
                    .maxLength(16, false, new ValidationRule.RuleErrorCallback() {
                        @Override
                        public void onFailed() {
                            if (errorCallback != null) {
                                errorCallback.onError("密码不能超过16位");
                            }
                        }
                    })
                    .noSpaces(false, new ValidationRule.RuleErrorCallback() {
                        @Override
                        public void onFailed() {
                            if (errorCallback != null) {
                                errorCallback.onError("密码不能含有空格");
                            }
                        }
                    })
                    .matches("^(?![^a-zA-Z]+$)(?!\\D+$).{8,16}$", false, new ValidationRule.RuleErrorCallback() {
                        @Override
                        public void onFailed() {
                            if (errorCallback != null) {
                                errorCallback.onError("密码必须是数字和字母的组合");
                            }
                        }
                    });
        }
        return passwordRule.validate(value);
    }

    public boolean isValidCode(final String value) {
        if (codeRule == null) {
            // exactLength(6) and the pattern ^\d*$ together require six digits. The pattern alone
            // would accept an empty string, and both failures share the same message.
            codeRule = new ValidationRule()
                    .noChinese(false, true, new ValidationRule.RuleErrorCallback() {
                        @Override
                        public void onFailed() {
                            if (errorCallback != null) {
                                errorCallback.onError("验证码不能含有中文字符");
                            }
                        }
                    })
                    .exactLength(6, false, new ValidationRule.RuleErrorCallback() {
                        @Override
                        public void onFailed() {
                            if (errorCallback != null) {
                                errorCallback.onError("验证码必须为6位数字");
                            }
                        }
                    })
                    .noSpaces(false, new ValidationRule.RuleErrorCallback() {
                        @Override
                        public void onFailed() {
                            if (errorCallback != null) {
                                errorCallback.onError("验证码不能含有空格");
                            }
                        }
                    })
                    .matches("^\\d*$", false, new ValidationRule.RuleErrorCallback() {
                        @Override
                        public void onFailed() {
                            if (errorCallback != null) {
                                errorCallback.onError("验证码必须为6位数字");
                            }
                        }
                    });
        }
        return codeRule.validate(value);
    }


}
