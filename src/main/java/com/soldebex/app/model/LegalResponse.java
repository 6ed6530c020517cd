/*
 * Gson target for a reply whose data object carries one content text. When the data key is
 * missing, getData returns null, and reading content through it throws.
 */
package com.soldebex.app.model;

public class LegalResponse {
    private boolean success;
    private String message;
    private Legal data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Legal getData() {
        return data;
    }

    public static class Legal {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
