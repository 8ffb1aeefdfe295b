package com.welvaren.boxconnector.domain;

import com.box.sdk.BoxItem;

import java.util.List;

/**
 * The files and folders of a Box folder or search.
 */
public class BoxFileList {

    /**
     * The list is kept as passed in, not copied, so later changes to it show here.
     */
    private final List<BoxItem.Info> items;

    public BoxFileList(List<BoxItem.Info> items) {
        this.items = items;
    }

    public List<BoxItem.Info> getItems() {
        return items;
    }
}
