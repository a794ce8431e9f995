/*
 * Fetches a list of table items with a GET request carrying the key, fills in the items tied to
 * the user's profile and account from the given person, and hands the list to a MoreView. On a
 * validated success the view gets loadData, then showEmptyView if the list is empty. On failure
 * the view gets loadError with the failure text.
 */
package com.norvetra.base.presenter;

import android.content.Context;

import com.norvetra.activity.more.TableLineItem;
import com.norvetra.base.model.BaseModel;
import com.norvetra.base.model.MyPerson;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.JxParse;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.notice.FunctionType;

import java.util.List;

import org.json.JSONObject;

public class MorePresenter {

    private MoreView moreView;

    public MorePresenter(MoreView moreView) {
        this.moreView = moreView;
    }

    /**
     * Nothing reaches the view when ParseJSON.baseModel rejects the response, and an empty list
     * still goes to loadData before showEmptyView.
     */
    public void requestHttp(final Context context, final MyPerson person, String api_key, String url) {
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("key", api_key);
        IhimeeClient.get(context, url, params, new RequestInterface() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                BaseModel baseModel = ParseJSON.baseValidate(response);
                if (ParseJSON.baseModel(context, baseModel)) {
                    List<TableLineItem> list = JxParse.parseLineItem(response);
                    formatItem(person, list);
                    moreView.loadData(list);
                    if (list.size() == 0) {
                        moreView.showEmptyView();
                    }
                }
            }

            @Override
            public void onFailure(String content) {
                super.onFailure(content);
                moreView.loadError(content);
            }
        });

    }

    /**
     * Edits the items in place before the view sees them: the personal-info item takes the avatar
     * and nickname, and the account item takes the username as its subtitle.
     */
    private void formatItem(MyPerson person, List<TableLineItem> list) {
        for (TableLineItem tempItem : list) {
            if (tempItem.getFunType() == FunctionType.MY_PERSON_INFO) {
                tempItem.setIconUrl(person.getAvatar());
                tempItem.setTitle(person.getNickName());
            } else if (tempItem.getFunType() == FunctionType.MY_ACCOUNT) {
                tempItem.setSubTitle(person.getUserName());
            }
        }
    }

}
