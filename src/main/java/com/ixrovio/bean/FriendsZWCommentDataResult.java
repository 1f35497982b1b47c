package com.ixrovio.bean;

/**
 * One comment of cars_friend.reviewshow (Data.result[]).
 */
public class FriendsZWCommentDataResult {
    private String member_name;
    private String review_content;

    public String getMember_name() {
        return member_name;
    }

    public String getReview_content() {
        return review_content;
    }
}
