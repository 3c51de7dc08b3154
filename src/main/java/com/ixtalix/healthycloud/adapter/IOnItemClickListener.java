/*
 * Callback for a list-item click that hands over the clicked item as a String.
 */
package com.ixtalix.healthycloud.adapter;

/**
 * listview item点击接口；
 */
public interface IOnItemClickListener {
    public void onItemClick(String item);
}
