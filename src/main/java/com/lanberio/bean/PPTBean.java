package com.lanberio.bean;

import java.io.Serializable;

/**
 * The slide set of a class: document uuid, page count and current page.
 */
public class PPTBean implements Serializable {
    private String uuid;
    private int totalPage;
    private int currentPage;

    public PPTBean() {
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
