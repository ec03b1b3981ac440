/*
 * Describes one saved draft post the way the stored drafts JSON lays it out, with one field per
 * JSON key.
 */
package com.welvolor.fishing.bean;

import java.util.List;

/**
 * One fish post that was saved as a draft. img_urls, picture_token and keys go by the same index.
 */
public class SendPostFishBean {
    /** When the post was saved, in milliseconds. */
    public long send_time;
    /**
     * A draft with no pictures stores all three lists as empty arrays.
     */
    public List<String> img_urls;
    public List<String> picture_token;
    public List<String> keys;
    public int fishFeed_id;
}
