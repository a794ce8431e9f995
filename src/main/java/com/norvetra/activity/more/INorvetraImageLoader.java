/*
 * Provides a lazily created single instance that wraps Fresco. init must run before
 * clearDiskCaches, because the latter takes Fresco's image pipeline. Despite its name,
 * clearDiskCaches clears the memory caches as well as the disk caches.
 */
package com.norvetra.activity.more;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;

/**
 * 
 *	FaceBook Fresco ImageLoader
 *
 */
public class INorvetraImageLoader {

	private static INorvetraImageLoader imageLoader = null;
	private INorvetraImageLoader() {
	}

	public static INorvetraImageLoader getInstance() {
		if(imageLoader == null){
			imageLoader = new INorvetraImageLoader();
		}
		return imageLoader;
	}

	public void init(Context context) {
		Fresco.initialize(context);
	}
	
	public void clearDiskCaches(){
		ImagePipeline imagePipeline = Fresco.getImagePipeline();
		imagePipeline.clearMemoryCaches();
		imagePipeline.clearDiskCaches();
		imagePipeline.clearCaches();
	}
}
