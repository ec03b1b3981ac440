package com.welvolor.fishing.bean;

import java.util.ArrayList;

/**
 * Wraps the stored drafts, so their JSON parses as an object with one list field.
 */
public class DraftsListBean {
    public ArrayList<SendPostFishBean> list;
}
