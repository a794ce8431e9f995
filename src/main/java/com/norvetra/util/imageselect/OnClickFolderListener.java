/*
 * Receives the folder chosen in the folder list, including the capture entry.
 */
package com.norvetra.util.imageselect;

public interface OnClickFolderListener {
    void onClickFolder(FolderInfo folder);
}
