package com.velteza.routeoptimizer.lib.service.requestdata;

/**
 * One page of the synced route list (work 12), or a search (work 38) when a key is set.
 */
public class GetMyRoutesRequestData implements AbstractRequestData {

    private static final long serialVersionUID = 1L;

    private int limit;
    private int offset;
    private String searchKey;

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }
}
