/*
 * One roaster entry as Gson reads it. Both dates are epoch-millisecond numbers held as text, which
 * RoasterHistoryAdapter parses for display.
 */
package com.soldebex.app.model;

public class Roaster {
    private String cancellationType;
    private String dateFrom;
    private String dateTo;
    private String description;

    public String getCancellationType() {
        return cancellationType;
    }

    public String getDateFrom() {
        return dateFrom;
    }

    public String getDateTo() {
        return dateTo;
    }

    public String getDescription() {
        return description;
    }
}
