/*
 * Groups a String SessID, a nullable Integer user_id and a list of StartImgDataFrameBean entries,
 * and its accessors store and return references as given.
 */
package com.ixrovio.bean;

import java.util.List;

public class StartImgDataBean {

    private String SessID;
    /**
     * This is an Integer, not an int, so it can be null, and auto-unboxing a null into int throws.
     */
    private Integer user_id;
    private List<StartImgDataFrameBean> start_frame;

    public String getSessID() {
        return SessID;
    }

    public void setSessID(String SessID) {
        this.SessID = SessID;
    }

    public Integer getUser_id() {
        return user_id;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    public List<StartImgDataFrameBean> getStart_frame() {
        return start_frame;
    }

    public void setStart_frame(List<StartImgDataFrameBean> start_frame) {
        this.start_frame = start_frame;
    }

}
