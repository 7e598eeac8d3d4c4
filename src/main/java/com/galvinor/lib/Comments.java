/*
 * Carries one comment or reply as plain strings: the constructor sets each field once and the
 * getters hand them back unchanged, so counts and ids stay text and nothing here checks or parses
 * them.
 */
package com.galvinor.lib;

/**
 * One comment of a feed item, or one reply of a comment.
 */
public class Comments {
    /**
     * No setters exist, so a Comments object keeps the values it was built with for its whole
     * life.
     */
    private String message, attachment_picture, comment_id, commentator_id, commentator_name,
            commentator_profile_pic, total_likes_count, total_comments_count;

    /**
     * Every parameter is a String, so swapping two arguments still compiles; callers must keep
     * exactly this order.
     */
    public Comments(String message, String attachment_picture, String comment_id, String created_time,
                    String commentator_id, String commentator_name, String commentator_profile_pic,
                    String total_likes_count, String total_comments_count) {
        this.message = message;
        this.attachment_picture = attachment_picture;
        this.comment_id = comment_id;
        this.commentator_id = commentator_id;
        this.commentator_name = commentator_name;
        this.commentator_profile_pic = commentator_profile_pic;
        this.total_likes_count = total_likes_count;
        this.total_comments_count = total_comments_count;
    }

    public String getMessage() { return message; }
    public String getAttachment_picture() { return attachment_picture; }
    public String getComment_id() { return comment_id; }
    public String getCommentator_id() { return commentator_id; }
    public String getCommentator_name() { return commentator_name; }
    public String getCommentator_profile_pic() { return commentator_profile_pic; }
    public String getTotal_likes_count() { return total_likes_count; }
    public String getTotal_comments_count() { return total_comments_count; }
}
