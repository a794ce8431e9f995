/*
 * Callback that hands a loader's finished folder list to its caller.
 */
package com.norvetra.util.imageselect;

import java.util.ArrayList;

public interface ICourseLoaderListener {

    void loaderSuccess(ArrayList<FolderInfo> folderList);
}
