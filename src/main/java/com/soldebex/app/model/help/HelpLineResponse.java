/*
 * Reply of ApiService's helpline call. Its data object holds the help-line text and three ways to
 * reach it: mobile, phone and email. SessionManager stores the whole response as JSON, so any
 * field added here is kept in the stored copy too.
 */
package com.soldebex.app.model.help;

public class HelpLineResponse {
    private boolean success;
    private String message;
    private HelpLine data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public HelpLine getData() {
        return data;
    }

    public static class HelpLine {
        private String helpLineText;
        private String mobile;
        private String phone;
        private String email;

        public String getHelpLineText() {
            return helpLineText;
        }

        public String getMobile() {
            return mobile;
        }

        public String getPhone() {
            return phone;
        }

        public String getEmail() {
            return email;
        }
    }
}
