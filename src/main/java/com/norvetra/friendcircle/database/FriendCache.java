/*
 * Writes split a DynamicItem into dynamic, image or video, class-link, friend and comment rows.
 * Reads rebuild the item from those rows through getDynamicParts. Every table object is handed the
 * same open SQLiteDatabase, so all rows touched in one call share that call's transaction. If an
 * exception is thrown before setTransactionSuccessful, endTransaction rolls the whole call back.
 * SQLiteException is printed and other exceptions are reported through UMengHelper, so callers
 * never see a throw, only a default result such as null, false, an empty list or -1. Deletes also
 * remove the audio files of voice comments from disk.
 */
package com.norvetra.friendcircle.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.database.DatabaseHelper;
import com.norvetra.friendcircle.model.CommentType;
import com.norvetra.friendcircle.model.DynamicComment;
import com.norvetra.friendcircle.model.DynamicItem;
import com.norvetra.friendcircle.model.DynamicType;
import com.norvetra.friendcircle.model.DynamicVideo;
import com.norvetra.http.UMengHelper;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;

import java.util.ArrayList;

/**
 * Per-person cache of the friend-circle feed: dynamics with their images, video, comments, class
 * links and poster info. Every public method runs under dbLock, all except queryUnSendDynamic in one
 * transaction, and closes the database when done, so no SQLiteDatabase handle outlives a call.
 */
public class FriendCache {

    //db lock
    private final Object dbLock = new Object();
    /**
     * Prefix passed to Helper.log for the batch insert timing.
     */
    private String TAG = "FriendCache";
    private Context mContext;
    private DatabaseHelper databaseHelper;
    private DynamicTable dynamicTable;
    private CommentTable commentTable;
    private DynamicImageTable imageTable;
    private DynamicVideoTable videoTable;
    private FriendTable friendTable;
    private DynamicCategory dynamicCategory;

    /**
     * Opens no database yet. DatabaseHelper is keyed by personId, so each person gets a separate
     * cache. The table objects keep no connection and work only on the handle passed to them.
     */
    public FriendCache(Context context, String personId) {
        Helper.log("FriendCache - personId: " + personId);

        mContext = context;
        databaseHelper = new DatabaseHelper(context, personId);

        dynamicTable = new DynamicTable();
        commentTable = new CommentTable();
        imageTable = new DynamicImageTable();
        videoTable = new DynamicVideoTable();
        friendTable = new FriendTable();
        dynamicCategory = new DynamicCategory();
    }

    /**
     * Takes dbLock so the helper is not closed while another method is still using a handle from
     * it.
     */
    public void close() {
        synchronized (dbLock) {
            if (databaseHelper != null) {
                databaseHelper.close();
            }
        }
    }

    /**
     * All dynamics in the list go into one transaction. One failing item, or a null comment list,
     * rolls back the whole batch. Class links and comments are written even for a dynamic already
     * stored. The dynamic row, poster info and media are written only the first time the id is
     * seen.
     */
    public void addDynamicList(ArrayList<DynamicItem> dynamicList) {
        synchronized (dbLock) {
            try {
                long time1 = System.currentTimeMillis();
                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                db.beginTransaction();
                try {
                    int dynamicId;
                    for (DynamicItem dyanmic : dynamicList) {
                        dynamicId = dyanmic.getDynamicID();

                        // Runs before the existence check, so a repeated dynamic can gain new
                        // visibility class ids. insertClassInfo skips pairs that are already
                        // present.
                        insertClassInfo(db, dynamicId, dyanmic.getVisibleRange());

                        if (!dynamicTable.isExsit(db, dynamicId)) {
                            dynamicTable.insert(db, dyanmic);
                            saveFriendInfo(db, dyanmic.getUserID(), dyanmic.getNickName(),
                                    dyanmic.getUserHeadURL());

                            // Only IMAGE and VIDEO dynamics get child media rows. Any other type
                            // stores just the dynamic row.
                            if (dyanmic.getType() == DynamicType.IMAGE.value) {
                                insertImage(db, dynamicId, dyanmic.getImagesURL());
                            } else if (dyanmic.getType() == DynamicType.VIDEO.value) {
                                insertVideo(db, dynamicId, dyanmic.getVideoItem());
                            }
                        }
                        // comments are stored even when the dynamic already exists
                        ArrayList<DynamicComment> commentList = dyanmic.getComments();
                        for (int i = 0; i < commentList.size(); i++) {
                            addComment(db, dynamicId, commentList.get(i));
                        }
                    }
                    // Reached only if no item threw. Without this call, endTransaction discards
                    // every row written above.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    db.close();
                }

                long time2 = System.currentTimeMillis();
                Helper.log(TAG, "insertDynamicTime:" + (time2 - time1));
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                UMengHelper.reportError(mContext, e.getMessage());
            }
        }
    }

    /**
     * Single-item variant. Unlike addDynamicList, class links are added only for a new dynamic,
     * and the item's comments are not stored at all.
     */
    public void addDynamic(DynamicItem dynamic) {
        synchronized (dbLock) {
            try {
                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                db.beginTransaction();
                try {
                    int dynamicId = dynamic.getDynamicID();
                    if (!dynamicTable.isExsit(db, dynamicId)) {
                        dynamicTable.insert(db, dynamic);
                        insertClassInfo(db, dynamicId, dynamic.getVisibleRange());
                        saveFriendInfo(db, dynamic.getUserID(), dynamic.getNickName(),
                                dynamic.getUserHeadURL());
                        if (dynamic.getType() == DynamicType.IMAGE.value) {
                            insertImage(db, dynamicId, dynamic.getImagesURL());
                        } else if (dynamic.getType() == DynamicType.VIDEO.value) {
                            insertVideo(db, dynamicId, dynamic.getVideoItem());
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    db.close();
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                UMengHelper.reportError(mContext, e.getMessage());
            }
        }
    }

    /**
     * A null imageList throws here and rolls back the enclosing transaction.
     */
    private void insertImage(SQLiteDatabase database, int dynamicId,
                             ArrayList<BaseImage> imageList) {
        for (BaseImage image : imageList) {
            imageTable.insert(database, dynamicId, image);
        }
    }

    private void insertVideo(SQLiteDatabase database, int dynamicId, DynamicVideo mDynamicVideo) {
        videoTable.insert(database, dynamicId, mDynamicVideo);
    }

    /**
     * Upsert by user id. The friend table has no unique key, so this check keeps one row per user.
     * A later call overwrites the nickname and head URL with the newest values.
     */
    private void saveFriendInfo(SQLiteDatabase database, int userId, String nickName,
                                String headImage) {
        if (friendTable.isExist(database, userId)) {
            friendTable.update(database, userId, nickName, headImage);
        } else {
            friendTable.insert(database, userId, nickName, headImage);
        }
    }

    /**
     * Replaces any comment with the same comment id, so re-sent comments are not duplicated. A
     * praise is skipped when the user has already praised this dynamic. In that case result stays
     * -1 and the method returns false. Example: a second praise by user 7 on dynamic 12 with a new
     * comment id finds the earlier praise and is not inserted. Poster info is saved even when
     * nothing is inserted.
     */
    private boolean addComment(SQLiteDatabase database, int dynamicID, DynamicComment comment) {
        long result = -1;
        // The delete comes before the praise check. A praise re-sent with its own id is therefore
        // removed first, finds no earlier praise and is inserted again.
        if (commentTable.isExist(database, comment.getCommentID())) {
            commentTable.deleteComment(database, comment.getCommentID());
        }
        // a user's praise is stored only once per dynamic
        if (comment.getType() == CommentType.PRAISE.type) {
            boolean isPraised = commentTable.isPraise(database, dynamicID, comment.getUserID());
            if (!isPraised) {
                result = commentTable.insertComment(database, dynamicID, comment);
            }
        } else {
            result = commentTable.insertComment(database, dynamicID, comment);
        }

        saveFriendInfo(database, comment.getUserID(), comment.getNickName(),
                comment.getUserHeadURL());

        return result == -1 ? false : true;
    }

    /**
     * Returns false both when the praise rule skips the insert and when any exception occurs.
     */
    public boolean addComment(int dynamicID, DynamicComment comment) {
        boolean isSuccess = false;

        synchronized (dbLock) {
            try {
                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                db.beginTransaction();
                try {
                    isSuccess = addComment(db, dynamicID, comment);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    db.close();
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                UMengHelper.reportError(mContext, e.getMessage());
            }
        }

        return isSuccess;
    }

    /**
     * Each comment is stored under its own getDynamicID(), so one list can span several dynamics.
     */
    public void addCommentList(ArrayList<DynamicComment> commentList) {
        synchronized (dbLock) {
            try {
                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                db.beginTransaction();
                try {
                    for (DynamicComment comment : commentList) {
                        addComment(db, comment.getDynamicID(), comment);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    db.close();
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                UMengHelper.reportError(mContext, e.getMessage());
            }
        }
    }

    /**
     * A null dynamic, as produced for an id that is not stored, is ignored. Child rows are deleted
     * before the dynamic row.
     */
    private void deleteDynamic(SQLiteDatabase db, DynamicItem dynamic) {
        if (dynamic == null) {
            return;
        }

        int dynamicId = dynamic.getDynamicID();

        //delete comment
        ArrayList<DynamicComment> comments = commentTable.queryComments(db, dynamicId);
        commentTable.deleteByDynamicId(db, "" + dynamicId);
        for (int i = 0; i < comments.size(); i++) {
            // Removes voice files from disk while the transaction is still open. A later rollback
            // does not bring them back.
            delLocalComment(comments.get(i));
        }
        //delete image/video
        if (dynamic.getType() == DynamicType.IMAGE.value) {
            imageTable.deleteByDynamicId(db, dynamicId);
        } else if (dynamic.getType() == DynamicType.VIDEO.value) {
            videoTable.deleteByDynamicId(db, dynamicId);
        }

        // Class links are stored for every dynamic, whatever its type, so they are always removed.
        dynamicCategory.delete(db, dynamicId);
        dynamicTable.delete(db, dynamicId);

    }

    public void deleteDynamicList(ArrayList<Integer> deleteDynamics) {
        synchronized (dbLock) {
            try {
                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                db.beginTransaction();
                try {
                    DynamicItem dynamic;

                    // Each id is looked up first, because deleteDynamic needs the stored type to
                    // know which media table to clear.
                    for (int i = 0; i < deleteDynamics.size(); i++) {
                        dynamic = dynamicTable.queryDynamic(db, deleteDynamics.get(i));
                        deleteDynamic(db, dynamic);
                    }

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    db.close();
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                UMengHelper.reportError(mContext, e.getMessage());
            }
        }
    }

    public void deleteDynamic(int dynamicId) {
        synchronized (dbLock) {
            try {
                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                db.beginTransaction();
                try {
                    //get dynamic item by dynamicId
                    DynamicItem dynamic = dynamicTable.queryDynamic(db, dynamicId);

                    deleteDynamic(db, dynamic);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    db.close();
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                UMengHelper.reportError(mContext, e.getMessage());
            }
        }
    }

    public void deleteCommentList(ArrayList<Integer> deleteComments) {
        synchronized (dbLock) {
            try {
                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                db.beginTransaction();
                try {
                    DynamicComment comment;

                    for (Integer commentId : deleteComments) {
                        // An id with no stored comment gives null, which the private deleteComment
                        // ignores.
                        comment = commentTable.queryComment(db, commentId);
                        deleteComment(db, comment);
                    }

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    db.close();
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                UMengHelper.reportError(mContext, e.getMessage());
            }
        }
    }

    public void deleteComment(int commentId) {
        synchronized (dbLock) {
            try {
                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                db.beginTransaction();
                try {
                    DynamicComment comment = commentTable.queryComment(db, commentId);
                    deleteComment(db, comment);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    db.close();
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                UMengHelper.reportError(mContext, e.getMessage());
            }
        }
    }

    /**
     * Deletes the row. Also deletes the local audio file, but only for a VOICE comment with a
     * non-empty URL.
     */
    private void deleteComment(SQLiteDatabase database, DynamicComment comment) {
        if (comment != null) {
            commentTable.deleteComment(database, comment.getCommentID());
            if (!TextUtils.isEmpty(comment.getVoiceURL())
                    && comment.getType() == CommentType.VOICE.type) {
                FileManager.getInstance().deleteSingleFile(comment.getVoiceURL());
            }
        }
    }

    /**
     * File-only twin of deleteComment, used when the rows were already removed in bulk by dynamic
     * id.
     */
    private void delLocalComment(DynamicComment comment) {
        if (!TextUtils.isEmpty(comment.getVoiceURL())
                && comment.getType() == CommentType.VOICE.type) {
            FileManager.getInstance().deleteSingleFile(comment.getVoiceURL());
        }
    }

    /**
     * Returns null when the id is not stored or when the lookup throws. If loading the parts
     * throws, the item already read is still returned, but without its parts.
     */
    public DynamicItem getDynamic(int dynamicId) {
        DynamicItem dynamicItem = null;
        synchronized (dbLock) {
            try {
                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                db.beginTransaction();
                try {
                    dynamicItem = dynamicTable.queryDynamic(db, dynamicId);
                    if (dynamicItem != null) {
                        getDynamicParts(db, dynamicItem);
                    }

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    db.close();
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                UMengHelper.reportError(mContext, e.getMessage());
            }
        }

        return dynamicItem;
    }

    /**
     * Fills in, on the item passed in, the poster's nickname and head URL, its media and its
     * comments, all read from the given handle.
     */
    private void getDynamicParts(SQLiteDatabase database, DynamicItem dynamic) {

        // friend info
        int userId = dynamic.getUserID();
        // When the user has no friend row, both entries are null, so the nickname and head URL
        // become null.
        String[] userInfo = friendTable.queryFriendInfo(database, userId);
        dynamic.setNickName(userInfo[0]);
        dynamic.setUserHeadURL(userInfo[1]);

        // image/video
        int dynamicId = dynamic.getDynamicID();

        if (dynamic.getType() == DynamicType.IMAGE.value) {
            ArrayList<BaseImage> images = imageTable.queryList(database, dynamicId);
            dynamic.setImagesURL(images);
        } else if (dynamic.getType() == DynamicType.VIDEO.value) {
            ArrayList<DynamicVideo> videoList = videoTable.queryList(database, dynamicId);
            // Takes the first video row. If no row exists, get(0) throws and the caller's catch
            // handles it.
            dynamic.setVideoItem(videoList.get(0));
        }

        // comments
        ArrayList<DynamicComment> comments = commentTable.queryComments(database, dynamicId);
        for (DynamicComment comment : comments) {
            // Only the commenter's nickname is refreshed from the friend table. The head URL keeps
            // whatever the comment row held.
            comment.setNickName(friendTable.queryFriendInfo(database, comment.getUserID())[0]);
        }
        dynamic.setComments(comments);
    }

    /**
     * Loads dynamics not yet sent, together with their parts. Returns an empty list on any
     * exception. Runs under dbLock but without a transaction.
     */
    public ArrayList<DynamicItem> queryUnSendDynamic() {
        ArrayList<DynamicItem> list;
        synchronized (dbLock) {
            try {
                SQLiteDatabase database = databaseHelper.getWritableDatabase();
                // Reads and loads parts on one handle, outside any transaction, while still
                // holding dbLock.
                list = dynamicTable.queryUnSendDynamic(database);

                for (DynamicItem dynamic : list) {
                    getDynamicParts(database, dynamic);
                }
                database.close();
            } catch (SQLiteException e) {
                e.printStackTrace();
                list = new ArrayList<>();
            } catch (Exception e) {
                UMengHelper.reportError(mContext, e.getMessage());
                list = new ArrayList<>();
            }
        }

        return list;
    }

    /**
     * Paging values are passed straight to DynamicTable. Each returned dynamic then gets its parts
     * loaded. If the database cannot be opened, the initial empty list is returned.
     */
    public ArrayList<DynamicItem> getDynamicList(int currentPage, int pageSize) {
        ArrayList<DynamicItem> dynamics = new ArrayList<DynamicItem>();
        synchronized (dbLock) {
            try {
                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                db.beginTransaction();
                try {
                    dynamics = dynamicTable.queryDynamicList(db, currentPage, pageSize);
                    for (DynamicItem dynamic : dynamics) {
                        getDynamicParts(db, dynamic);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    db.close();
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                UMengHelper.reportError(mContext, e.getMessage());
            }
        }

        return dynamics;
    }

    /**
     * Same as the feed query, but limited to dynamics by userID.
     */
    public ArrayList<DynamicItem> getDynamicList(int userID, int currentPage, int pageSize) {

        ArrayList<DynamicItem> dynamics = new ArrayList<DynamicItem>();
        synchronized (dbLock) {
            try {
                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                db.beginTransaction();
                try {
                    dynamics = dynamicTable.queryDynamicList(db, userID, currentPage, pageSize);
                    for (DynamicItem dynamic : dynamics) {
                        getDynamicParts(db, dynamic);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    db.close();
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                UMengHelper.reportError(mContext, e.getMessage());
            }
        }

        return dynamics;
    }

    /**
     * Same paging, limited to dynamics linked to classId through the class-link table.
     */
    public ArrayList<DynamicItem> getDynamicListOfClassId(String classId, int currentPage, int pageSize) {
        ArrayList<DynamicItem> dynamics = new ArrayList<DynamicItem>();
        synchronized (dbLock) {
            try {
                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                db.beginTransaction();
                try {
                    dynamics = dynamicTable.queryDynamicListOfClassId(db, classId, currentPage, pageSize);
                    for (DynamicItem dynamic : dynamics) {
                        getDynamicParts(db, dynamic);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    db.close();
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                UMengHelper.reportError(mContext, e.getMessage());
            }
        }

        return dynamics;
    }


    /**
     * Re-keys a locally created dynamic once the server assigns newDynamidId. Dynamic, image,
     * video and class-link rows are updated; comments keep the old id.
     */
    public void updateDyamicId(int dynamicId, int newDynamidId, String shareUrl, String shareTitle) {
        synchronized (dbLock) {
            try {
                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                db.beginTransaction();
                try {
                    // A null or empty share title is stored as an empty string.
                    if (TextUtils.isEmpty(shareTitle)) {
                        shareTitle = "";
                    }
                    int dId = dynamicTable.updateID(db, dynamicId, newDynamidId, shareUrl,
                            shareTitle);
                    int iId = imageTable.updateID(db, dynamicId, newDynamidId);
                    int vId = videoTable.updateID(db, dynamicId, newDynamidId);
                    dynamicCategory.updateID(db, dynamicId, newDynamidId);
                    // Logs the values returned by the dynamic, image and video updates.
                    Helper.log("updateDynamicId: " + dId + ", " + iId + ", " + vId);

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    db.close();
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                UMengHelper.reportError(mContext, e.getMessage());
            }
        }
    }

    /**
     * Derives the next id for a locally created dynamic. Examples: stored minimum 5 gives -1, 0
     * gives -1, and -3 gives -4. If the query throws, minId stays 0 and -1 is returned.
     */
    public int getMinDynamicId() {
        int minId = 0;
        synchronized (dbLock) {
            try {
                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                db.beginTransaction();
                try {
                    minId = dynamicTable.getMinDynamicId(db);

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    db.close();
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                UMengHelper.reportError(mContext, e.getMessage());
            }
        }

        // local ids are negative and count downwards
        return minId >= 0 ? -1 : minId - 1;
    }

    /**
     * Splits a comma-separated id list and adds one link per id not yet linked. For example,
     * "3,5,3" links 3 and 5, because the second 3 finds the row inserted moments earlier in the
     * same transaction. An empty string yields one empty id, and a null classInfo throws.
     */
    private void insertClassInfo(SQLiteDatabase database, int dynamicId, String classInfo) {
        String[] classIds = classInfo.split(",");

        for (String id : classIds) {
            if (dynamicCategory.isExist(database, id, dynamicId)) {
                continue;
            }

            dynamicCategory.insert(database, id, dynamicId);
        }
    }
}
