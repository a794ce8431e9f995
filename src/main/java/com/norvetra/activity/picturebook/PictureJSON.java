/*
 * Converts picture books to and from JSON with Gson. Both parse methods catch any exception, print
 * it and return null, so callers must check for null.
 */
package com.norvetra.activity.picturebook;

import com.google.gson.Gson;

public class PictureJSON {
    /**
     * JSON解析绘本信息
     */
	public PictureBook parseJSONPictureBook(String jsonStr){
		// Stays null when Gson throws, so a bad input yields null rather than an exception.
		PictureBook pictureBook = null;
		try {
			Gson gson = new Gson();
			pictureBook = gson.fromJson(jsonStr, PictureBook.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pictureBook;
	}

    /**
     * JSON解析自定义绘本信息
     */
    public CPictureBook parseJSONCPictureBook(String jsonStr){
        CPictureBook pictureBook = null;
        try {
            Gson gson = new Gson();
            pictureBook = gson.fromJson(jsonStr, CPictureBook.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pictureBook;
    }

    /**
     * 绘本信息转换为String
     */
	public String parseToString(PictureBook mPictureBook){
		// Serializes using the field names of PictureBook, so the output can be read back by
		// parseJSONPictureBook.
		Gson gson = new Gson();
		return gson.toJson(mPictureBook);
	}

    /**
     * 自定义绘本信息转换为String
     */
    public String parseToStringCustom(CPictureBook mPictureBook){
        Gson gson = new Gson();
        return gson.toJson(mPictureBook);
    }
}
