/*
 * Caches chat messages in a local SQLite database whose name is passed to the constructor. The
 * constructor opens one writable connection, which is shared by a message table (ChatTable) and a
 * per-user last-id table (LinkTable). Most methods first check isClosed and return a fallback
 * after close(): -1, 0, null or an empty string. Deleting a message also removes its media files
 * from disk for sound, photo and video items. Batch inserts and updates run inside one
 * transaction.
 */
package com.norvetra.chat.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.norvetra.chat.model.ChatFileType;
import com.norvetra.chat.model.ChatItem;
import com.norvetra.database.DatabaseHelper;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;

import java.util.ArrayList;

public class ChatCache {


    private ChatTable chatTable;
    private LinkTable linkTable;
    private DatabaseHelper databaseHelper;
    private SQLiteDatabase database;

    public ChatCache(Context context,String chatCacheName) {
        databaseHelper = new DatabaseHelper(context,chatCacheName);
        // The database is opened eagerly and both tables share it, so their writes take part in
        // the transactions begun in this class.
        database = databaseHelper.getWritableDatabase();

        chatTable = new ChatTable(database);
        linkTable = new LinkTable(database);

    }

    /**
     * After this, isClosed is true and the guarded methods turn into no-ops or return fallbacks.
     */
    public void close() {
        if (databaseHelper != null) {
            databaseHelper.close();
        }
    }


    //新增 或者修改 chatItem
    public int insertChatItem(ChatItem item) {
        // Upsert keyed by chat id: an existing row is updated, and otherwise the insert result is
        // cast to int. No isClosed check here.
        boolean isExist = chatTable.chatItemIsExist(item.getChatID());//存在就执行更新
        return (isExist) ? chatTable.update(item) : (int) chatTable.insert(item);
    }



    /**
     * Not guarded by isClosed.
     */
    public int updateFileTypeRecall(int recallId, int fileType, String content){
        int recallID = chatTable.updateFileType(recallId,fileType,content);
        Helper.log("recallID b:"+recallID);
        return recallID;

    }


    public ChatItem getChatItemById(int chatID) {
        return chatTable.getChatItemById(chatID);
    }

    public void insertChatList(ArrayList<ChatItem> itemList) {
        if (!isClosed()) {
            int listSize = itemList.size();
            long time1 = System.currentTimeMillis();

            // One transaction around the whole batch. If the database closes mid-loop, the loop
            // breaks and the transaction is still marked successful, so rows written before the
            // break are kept.
            database.beginTransaction();//开始事物
            try {
                for (ChatItem mChatItme : itemList) {
                    if (isClosed()) {
                        break;
                    }
                    // Every message stored through this batch path is flagged unread before its
                    // upsert.
                    mChatItme.setUnRead(true);
                    insertChatItem(mChatItme);
                }
                database.setTransactionSuccessful();//设置事物执行成功
            } finally {
                database.endTransaction();
            }

            long time2 = System.currentTimeMillis();
            Helper.log("ChatActivity:","insertTime size:" + listSize + ", time:" + (time2 - time1));
        }

    }

    public void deleteByChatId(int chatId){
        if (!isClosed()) {
            chatTable.deleteByChatId(chatId);
        }
    }

    public void deleteChatItem(String sendId, String receiverId) {
        if (!isClosed()) {
            // The rows are read before they are deleted, because the file paths to remove come
            // from them.
            ArrayList<ChatItem> chatList = chatTable.getChatList(sendId, receiverId);
            if (!isClosed()) {
                chatTable.delete(sendId, receiverId);
                //删除本地路径
                for (ChatItem item : chatList) {
                    // Sound items keep a URL, so their local copy is found through the same
                    // formatAudioUrl mapping the player uses; photos and videos delete both the
                    // main file and the thumbnail.
                    if (item.getFileType()==ChatFileType.CHAT_SOUND.value) {
                        String localPath = Helper.formatAudioUrl(item.getPath());
                        deleteLocalFile(localPath);
                    } else if (item.getFileType()==ChatFileType.CHAT_PHOTO.value) {//图片
                        deleteLocalFile(item.getPath());
                        deleteLocalFile(item.getSmallImage());
                    }else if(item.getFileType()==ChatFileType.CHAT_VIDEO.value){//删除视频地址
                        deleteLocalFile(item.getPath());
                        deleteLocalFile(item.getSmallImage());
                    }
                }
            }
        }
    }

    public void deleteChatItem(ChatItem item){
        if (!isClosed()) {
            // Deletes the row and then the item's media files, using the same type-to-file mapping
            // as the bulk delete.
            chatTable.deleteByChatId(item.getChatID());
            if(item.getFileType()==ChatFileType.CHAT_SOUND.value){
                String localPath = Helper.formatAudioUrl(item.getPath());
                deleteLocalFile(localPath);
            }else if(item.getFileType()==ChatFileType.CHAT_PHOTO.value){//删除图片地址
                deleteLocalFile(item.getPath());
                deleteLocalFile(item.getSmallImage());
            }else if(item.getFileType()==ChatFileType.CHAT_VIDEO.value){//删除视频地址
                deleteLocalFile(item.getPath());
                deleteLocalFile(item.getSmallImage());
            }
        }
    }

    public int updateChatItem(ChatItem item) {
        return (isClosed()) ? -1 : chatTable.update(item);
    }

    public int updateLastId(String userId, int lastId) {
        int i = -1;
        if (!isClosed()) {
            // Upsert on the link table; returns -1 when closed, or if the database closes between
            // the existence check and the write.
            boolean exist = linkTable.isExist(userId);
            if (exist) {
                if (!isClosed()) {
                    i = linkTable.updateLastId(userId, lastId);
                }
            } else {
                if (!isClosed()) {
                    i = (int) linkTable.insertLastId(userId, lastId);
                }
            }
        }
        return i;
    }

    //发送消息之前和后的状态 /chatid
    public int updateChatItemState(int oldChatId, int chatId, int sendState) {
        // Moves a message from its old id to a new one and sets its send state; returns -1 when
        // closed.
        return (isClosed()) ? -1 : chatTable.update(oldChatId, chatId, sendState);
    }

    public void updateChatItemState(ArrayList<ChatItem> itemList, int sendState) {
        if (!isClosed()) {
            // Sets the same send state on every item in one transaction, stopping early if the
            // database closes.
            database.beginTransaction();//开始事物
            try {
                for (ChatItem mChatItem : itemList) {
                    if (isClosed()) break;
                    mChatItem.setSendType(sendState);
                    chatTable.update(mChatItem);
                }
                database.setTransactionSuccessful();//设置事物执行成功
            } finally {
                database.endTransaction();
            }
        }
    }

    public void updateChatVoiceUnRead(int chatId, boolean unRead) {
        // Not guarded by isClosed.
        chatTable.update(chatId, unRead);
    }

    //查询失败或者成功的
    public ArrayList<ChatItem> queryPrgressChatItem(String sendId, String recevierId, int sendState) {
        return isClosed() ? null : chatTable.queryPrgressState(sendId, recevierId, sendState);
    }

    public ArrayList<ChatItem> queryChatList(String sendId, String receiverId, int currentPage, int pageSize) {
        return isClosed() ? null : chatTable.getChatList(sendId, receiverId, currentPage, pageSize);
    }

    public String queryLastChatTime(String sendId, String recevierId) {
        return isClosed() ? "" : chatTable.queryLastShowTime(sendId, recevierId);
    }

    public ChatItem queryLastChatItem(String sendId, String recevierId) {
        return isClosed() ? null : chatTable.queryLastItem(sendId, recevierId);
    }

    public int getChatMaxId() {
        // Highest last id across all users, or 0 when closed.
        return isClosed() ? 0 : linkTable.queryMaxLastId();
    }
    public int getChatMaxId(String userId) {
        return isClosed() ? 0 : linkTable.queryLastIdByUser(userId);
    }


    public int getLocalMinChatId(){
        int i = -1;
        if (!isClosed()) {
            // Hands out negative ids below the current minimum: a minimum of -3 gives -4, and a
            // minimum of 0 or above gives -1. When closed it returns -1.
            int minID = chatTable.getMinLocationId();
            if(minID<0){
                i = minID - 1;
            }else{
                i=-1;
            }
        }
        return i;
    }



    public String getMaxLastUserId() {
        // Not guarded by isClosed.
        return linkTable.queryMaxLastUserId();
    }


    private void deleteLocalFile(String localPath) {
        // Skips empty paths and files that are not on disk.
        if (!TextUtils.isEmpty(localPath) && FileManager.getInstance().isFileExist(localPath)) {
            FileManager.getInstance().deleteSingleFile(localPath);
        }
    }

    private boolean isClosed() {
        return !database.isOpen();
    }

}
