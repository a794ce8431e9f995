/*
 * Data holder for one chat message, with getters and setters and no checks. ChatAdapter reads the
 * sender id, file type, send type and path to choose and drive rows, and it writes the sender
 * avatar and sometimes the content while binding. ChatLinkAdapter reads the chat id, content, file
 * type and date of the last cached message. Some accessor names differ from their fields:
 * getSenderID and setSenderID use sendId, and getSenderAvatar and setSenderAvatar use sendAvatar.
 */
package com.norvetra.chat.model;

public class ChatItem {
    private int id;
    /**
     * ChatLinkAdapter compares this with a contact's last id: a value at least as large means the
     * cached message is used for the preview.
     */
    private int chatID;
    private int recallChatID;
    /**
     * Must be non-null wherever ChatAdapter binds the item, because equals is called on it there.
     */
    private String sendId;
    /**
     * Stays null until ChatAdapter sets it from its own or the friend's avatar during binding.
     */
    private String sendAvatar;
    private String sendName;
    private String receiverID;
    private boolean isTimeShow;
    /**
     * Given to DateFormat.formatChatTime to show the preview time.
     */
    private String date;
    /**
     * Holds a ChatFileType value. A code outside those values shows as an unknown row with
     * placeholder text.
     */
    private int fileType;
    private String content;
    private int duration;
    /**
     * Used by ChatAdapter as the key passed to ChatPlayManager.setChatState.
     */
    private String path;
    private String smallImage;
    private int imageWidth;
    private int imageHeight;
    private boolean unRead;
    /**
     * Compared with ChatState.PROGRESS's value to decide whether the row shows a download in
     * progress.
     */
    private int sendType;
    private int bookId;

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getRecallChatID() {
        return recallChatID;
    }

    public void setRecallChatID(int recallChatID) {
        this.recallChatID = recallChatID;
    }

    public String getSenderAvatar() {
        return sendAvatar;
    }

    public void setSenderAvatar(String senderAvatar) {
        this.sendAvatar = senderAvatar;
    }

    public String getSendName() {
        return sendName;
    }

    public void setSendName(String sendName) {
        this.sendName = sendName;
    }

    public String getReceiverID() {
        return receiverID;
    }

    public void setReceiverID(String receiverID) {
        this.receiverID = receiverID;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getChatID() {
        return chatID;
    }

    public void setChatID(int chatID) {
        this.chatID = chatID;
    }

    public String getSenderID() {
        return sendId;
    }

    public void setSenderID(String senderID) {
        this.sendId = senderID;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isTimeShow() {
        return isTimeShow;
    }

    public void setTimeShow(boolean isTimeShow) {
        this.isTimeShow = isTimeShow;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public String getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    public void setUnRead(boolean unRead) {
        this.unRead = unRead;
    }

    public boolean isUnRead() {
        return unRead;
    }

    /**
     * Lists every field. String fields are shown in single quotes, so a null string shows as
     * 'null'.
     */
    @Override
    public String toString() {
        return "ChatItem{" +
                "id=" + id +
                ", chatID=" + chatID +
                ", recallChatID=" + recallChatID +
                ", sendId='" + sendId + '\'' +
                ", sendAvatar='" + sendAvatar + '\'' +
                ", sendName='" + sendName + '\'' +
                ", receiverID='" + receiverID + '\'' +
                ", isTimeShow=" + isTimeShow +
                ", date='" + date + '\'' +
                ", fileType=" + fileType +
                ", content='" + content + '\'' +
                ", duration=" + duration +
                ", path='" + path + '\'' +
                ", smallImage='" + smallImage + '\'' +
                ", imageWidth=" + imageWidth +
                ", imageHeight=" + imageHeight +
                ", unRead=" + unRead +
                ", sendType=" + sendType +
                ", bookId=" + bookId +
                '}';
    }
}
