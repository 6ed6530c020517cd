/*
 * One student as Gson reads it and as SessionManager stores it in JSON form. The id is the key of
 * the trip locations map, and AddOnUsers sends it as student_id when adding a guardian.
 */
package com.soldebex.app.model;

public class Student {
    private String id;
    private String name;
    private String imageUrl;
    private String detailOne;
    private String detailTwo;
    private String userRole;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDetailOne() {
        return detailOne;
    }

    public String getDetailTwo() {
        return detailTwo;
    }

    public String getUserRole() {
        return userRole;
    }
}
