/*
 * Holds nine String fields describing one member's review entry, including its path, quan_id and
 * review_id.
 */
package com.ixrovio.bean;

public class MessageReplayListDataRes {
	private String member_id;
	private String member_name;
	private String member_avatar;
	private String message;
	private String review_content;
	private String create_time;
	private String path;
	private String quan_id;
	private String review_id;
}
