/*
 * Callbacks for a tapped file with the checked set, finished image picks, and a chosen video.
 */
package com.norvetra.util.imageselect;

import java.util.ArrayList;

public interface OnClickMediaListener {

    public void onClickFileItem(FileItem fileItem, ArrayList<FileItem> itemListByChecked);

    public void selectImageFinish(ArrayList<FileItem> itemList);

    public void selectVideoFinish(FileItem fileItem);

}
