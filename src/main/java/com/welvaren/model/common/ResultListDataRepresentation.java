package com.welvaren.model.common;

import java.util.List;

/**
 * One page of a list: the items, how many there are on the page, in all, and where the page starts.
 */
public class ResultListDataRepresentation<T> extends AbstractRepresentation {

    protected Integer size;
    protected Long total;
    protected Integer start;
    protected List<T> data;

    /**
     * Treats the list as the whole result: 10 items give size 10, total 10, start 0. A page of a
     * larger result must set total and start afterwards. size has no setter and does not follow
     * later list changes; a null list throws NullPointerException.
     */
    public ResultListDataRepresentation(List<T> data) {
        this.data = data;
        this.size = data.size();
        this.total = (long) data.size();
        this.start = 0;
    }

    public Integer getSize() {
        return size;
    }

    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }

    public Integer getStart() {
        return start;
    }

    public void setStart(Integer start) {
        this.start = start;
    }

    public List<T> getData() {
        return data;
    }
}
