/*
 * Gson wrapper for the student list. A missing students key leaves the list null rather than
 * empty, and success is false by default.
 */
package com.soldebex.app.model;

import java.util.List;

public class StudentListResponse {
    private boolean success;
    private String message;
    private List<Student> students;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<Student> getStudents() {
        return students;
    }
}
