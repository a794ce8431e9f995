/*
 * Builds the main study screen: a child StudyFragment2 fixed to type "0" and id "0", with a top
 * bar whose buttons change with what the fragment's last refresh reported. The refresh listener
 * stores the download flag and the homework mode, then redraws the bar. The left button opens the
 * study cache screen. The right button opens the homework dialog, the web assignment page or the
 * picture book cache, depending on the mode. A broadcast receiver registered in onCreate writes
 * each downloaded StudyItem into a per-person StudyCache. onDestroy unregisters the receiver and
 * closes that cache.
 */
package com.norvetra.activity.study;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.norvetra.WebActivity;
import com.norvetra.activity.picturebook.StudyPictureCacheActivity;
import com.norvetra.activity.study.database.StudyCache;
import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.base.BaseFragment;
import com.norvetra.homework.WAssignMediaWorkActivity;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

public class StudyMainFragment2 extends BaseFragment {
    /**
     * Modes reported by StudyFragment2 through onSuccess; StudyListActivity compares against these
     * constants too.
     */
    public static final int HOMEWORK_DISABLE    = 0;
    public static final int HOMEWORK_SHOW       = 1;
    public static final int HOMEWORK_ONLINE     = 2;
    public static final int SHOW_PICTURE_BOOK   = 3;
    private StudyFragment2 mFragment;
    private boolean allowDownload;
    private int homeworkType;
    private TopBar mTopBar;
    private StudyCache studyCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The main screen lists the root level, so it uses "0" for both type and id instead of
        // values from arguments.
        mFragment = StudyFragment2.getInstance("0", "0");
        mFragment.setmIHTTPRefreshListener(mRefreshListener);
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.study_list_content, mFragment);
        ft.addToBackStack(null);
        ft.commit();
        // The cache is keyed by the current person's id, so each user's downloads are stored
        // separately.
        studyCache = new StudyCache(getActivity(), getPerson().getId());
        // Must be matched by the unregisterReceiver call in onDestroy, or the receiver would keep
        // this fragment reachable after it is gone.
        NoticeManageCenter.getInstance().registerReceiver(noticeReceiver, new IntentFilter("norvetra.action.download_study_success"));
    }
    
    private StudyFragment2.IHTTPRefreshListener mRefreshListener = new StudyFragment2.IHTTPRefreshListener() {
        
        @Override
        public void onSuccess(int showHomwork, boolean mAllowdownload) {
           // The mode and the download flag are stored before resetTopbar, which reads both
           // fields.
           homeworkType = showHomwork;
           allowDownload = mAllowdownload;
           resetTopbar();
        }
        
        @Override
        public void onStartRefresh() {
        }
    };
    
    @Override
    protected void main() {
    }

    @Override
    protected void initView(android.view.LayoutInflater inflater,
            ViewGroup container, android.os.Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.study_main, container, false);
        initTopBar();
    }
    
    private void resetTopbar(){
        // When downloads are allowed, only the label is set and the button's visibility is left as
        // it was; otherwise the button is hidden.
        if(allowDownload)
            mTopBar.setLeftBtnText(getString(R.string.download_study));
        else
            mTopBar.setLeftVisible(false);
        // For example, mode 2 shows "assign homework" and mode 3 shows the picture book label;
        // mode 0 hides the right button.
        if(homeworkType == HOMEWORK_SHOW || homeworkType == HOMEWORK_ONLINE){
            mTopBar.setRightBtnText(getString(R.string.w_assign_homework));
            mTopBar.setRightVisible(true);
        }else if(homeworkType == SHOW_PICTURE_BOOK){
            mTopBar.setRightBtnText(getString(R.string.my_picture_str));
            mTopBar.setRightVisible(true);
        }else{
            mTopBar.setRightVisible(false);
        }    
    }
    
    
    private void initTopBar(){
        mTopBar = (TopBar) mView.findViewById(R.id.study_topbar);
        mTopBar.setTopBarClickListener(new TopBarClickListener() {
            
            @Override
            public void rightBtnClick() {
                showHomeworkMenu();
            }
            
            @Override
            public void leftBtnClick() {
                IntentUtil.start_activity(getActivity(), StudyCacheActivity.class);
            }
        });
    }
    
    private void showHomeworkMenu() {
        if (homeworkType == HOMEWORK_SHOW)
            showSelectDialog();
        else if(homeworkType == HOMEWORK_ONLINE)
            playWeb();
        else if(homeworkType == SHOW_PICTURE_BOOK) // 3
            IntentUtil.start_activity(getActivity(), StudyPictureCacheActivity.class);
    }

    private void showSelectDialog() {
        DialogUtil.showListDialog(getContext(),"",getResources().getStringArray(R.array.add_homework_title),new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,View view,int position,long id){
                if(position == 0)
                    WAssignMediaWorkActivity.openAssignHomework(getContext(), "0", 0);
                else if(position == 1){
                    playWeb();
                }
            }
        });
    }
    
    private void playWeb() {
        String homeworkUrl = String.format("https://mapi.study.example/api/v3/homework/AssignWebWork?key=%1$s&itemid=%2$d&type=%3$d",
                getKey(), 0, 0);
        Intent mIntent = new Intent(getContext(), WebActivity.class);
        mIntent.putExtra("UrlPath", homeworkUrl);
        startActivity(mIntent);
    }
    
    private NoticeManageCenter.NoticeReceiver noticeReceiver = new NoticeManageCenter.NoticeReceiver() {
        
        @Override
        public void onReceive(Intent intent) {
            // The action is checked again because onReceive is called for every broadcast
            // delivered to this receiver. The null check skips inserts when no cache exists.
            if (intent.getAction().equals("norvetra.action.download_study_success") && studyCache != null) {
                StudyItem item = intent.getParcelableExtra("StudyItem");
                Helper.log("Download StudyItemTitle:" + item.getTitle());
                studyCache.insert(item);
            }
            
        }
    };
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering before closing the cache keeps a late download broadcast from inserting
        // into a closed cache.
        NoticeManageCenter.getInstance().unregisterReceiver(noticeReceiver);
        studyCache.close();
    }

}
