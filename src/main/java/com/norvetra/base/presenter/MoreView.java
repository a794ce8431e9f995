/*
 * Callbacks through which MorePresenter delivers the item list, empty state or error.
 */
package com.norvetra.base.presenter;

import com.norvetra.activity.more.TableLineItem;

import java.util.List;

public interface MoreView {

    void loadData(List<TableLineItem> list);

    void showEmptyView();

    void loadError(String content);
}
