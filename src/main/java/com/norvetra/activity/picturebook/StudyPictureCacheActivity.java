/*
 * Lists the current person's saved picture books from a StudyPictureCache, opens one for cached
 * playback on tap, and offers to delete it on long press. main() creates the cache for
 * getPerson().getId(), loads its rows into list and binds the adapter to that same list. onResume
 * re-queries and refills that list in place, so the adapter picks up the change. The delete dialog
 * removes the database row, then the stored book content, then the list entry. The cache handle
 * opened in main() is closed in onDestroy().
 */
package com.norvetra.activity.picturebook;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvetra.activity.study.database.StudyPictureCache;
import com.norvetra.activity.study.model.StudyItemType;
import com.norvetra.activity.study.model.StudyPictureCacheAdapter;
import com.norvetra.activity.study.model.StudyPictureItem;
import com.norvetra.base.BaseActivity;
import com.norvetra.http.UMengHelper;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.util.ArrayList;

public class StudyPictureCacheActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private ListView                    listView;
    /**
     * Shared with the adapter: refreshes and deletes change this instance rather than replacing
     * it, so notifyDataSetChanged() is enough to redraw.
     */
    private ArrayList<StudyPictureItem> list;
    private StudyPictureCacheAdapter    adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_cache_layout);
        initTopBar();
        initListView();
    }

    private void initTopBar() {
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setTitle(getString(R.string.my_picture_str));
        topBar.setTopBarClickListener(new TopBarClickListener() {

            @Override
            public void rightBtnClick() {

            }

            @Override
            public void leftBtnClick() {
                onBackPressed();
            }
        });
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.list_view);

        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    /**
     * Null until main() assigns it; onResume checks for that to skip refreshing before list and
     * adapter exist.
     */
    private StudyPictureCache studyCache;

    @Override
    protected void main() {
        studyCache = new StudyPictureCache(this, getPerson().getId());
        list = studyCache.query();
        adapter = new StudyPictureCacheAdapter(list);
        listView.setAdapter(adapter);
        // An empty cache still binds an empty adapter, so later refreshes in onResume have
        // something to fill.
        if (list.size() == 0) {
            Helper.toast(this, R.string.no_content);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-querying on every resume reflects saves or deletes made by other screens while this
        // one was paused.
        if (studyCache != null) {
            ArrayList<StudyPictureItem> mList = studyCache.query();
            list.clear();
            list.addAll(mList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Helper.log("position:" + position);
        // Position indexes list directly, which matches the adapter because both share the same
        // list instance.
        StudyPictureItem item = list.get(position);
        StudyItemType type = item.getFileType2();
        // Items of any other StudyItemType are ignored on tap.
        if (type == StudyItemType.PICTURE_BOOK) {
            UMengHelper.studyItem(this, StudyItemType.PICTURE_BOOK);
            CPictureBook mCPictureBook = CachePictureBookManager.getInstance().getPictureBook(item.getId());
            // A cache row can exist without its stored book content; the toast then asks the user
            // to delete the entry and download it again.
            if (mCPictureBook != null) {
                playPictureBook(item);
            } else {
                Helper.toast(this, "资源不存在，请删除后重新下载");
            }
        }

    }

    private void playPictureBook(StudyPictureItem item) {
        CPictureBook mCPictureBook = CachePictureBookManager.getInstance().getPictureBook(item.getId());
        // The resource id goes as a string and the cache row id as the book key; audio and page
        // content come from the stored CPictureBook, not from the row.
        StudyPictureActivity.startCachePicture(this, String.valueOf(item.getResId()), item.getId(), item.getTitle(),
                item.getImageUrl(), mCPictureBook.getAudioUrl(), mCPictureBook.getContent());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Helper.log("position:" + position);
        StudyPictureItem item = list.get(position);
        showDelView(item);
        // Returning true consumes the long press, so the normal click handler does not fire as
        // well.
        return true;
    }

    private void showDelView(final StudyPictureItem item) {
        DialogUtil.showSimpleDialog(this, getString(R.string.delete), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The row is deleted first, then picture-book content by the same id, and only
                // then the on-screen entry, so the list never drops an item that is still stored.
                studyCache.delete(item);
                if (item.getFileType2() == StudyItemType.PICTURE_BOOK) {
                    CachePictureBookManager.getInstance().deletePictureBook(item.getId());
                }
                list.remove(item);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDestroy() {
        studyCache.close();
        super.onDestroy();
    }

}
