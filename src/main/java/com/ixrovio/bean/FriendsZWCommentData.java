/*
 * Holds a result list of FriendsZWCommentDataResult entries, stored and returned as the same list
 * object.
 */
package com.ixrovio.bean;

import java.util.List;

public class FriendsZWCommentData {
    private List<FriendsZWCommentDataResult> result;

    public List<FriendsZWCommentDataResult> getResult() {
        return result;
    }

    public void setResult(List<FriendsZWCommentDataResult> result) {
        this.result = result;
    }
}
