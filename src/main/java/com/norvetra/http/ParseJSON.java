/*
 * Turns the server's JSON replies into the app's model objects. Each reply parser reads ResultCode
 * first. On 1 it fills the model's data, on 0 it copies ErrorInfo, and any other code leaves the
 * model without data. The study, single-dynamic, update and album parsers catch any exception and
 * return null, while parseFriendCircleModel lets exceptions reach its caller. Private helpers turn
 * nested arrays of messages, dynamics, comments and images into lists, and parseDynamic calls
 * parseImages for image entries. baseModel is the follow-up check: it shows a toast for a null
 * model or code 0 and returns whether the caller may use the data.
 */
package com.norvetra.http;

import android.content.Context;
import android.widget.Toast;

import com.norvetra.activity.more.favorite.AlbumItem;
import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.activity.study.model.StudyItemModel;
import com.norvetra.base.model.BaseList;
import com.norvetra.base.model.BaseModel;
import com.norvetra.friendcircle.model.DynamicComment;
import com.norvetra.friendcircle.model.DynamicItem;
import com.norvetra.friendcircle.model.DynamicMessage;
import com.norvetra.friendcircle.model.DynamicModel;
import com.norvetra.friendcircle.model.DynamicType;
import com.norvetra.friendcircle.model.DynamicVideo;
import com.ihimee.chs.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseJSON
{

	/**
	 * Returns true only when a context is present and the model is non-null with a non-zero code.
	 * A null model toasts the network_server_error string, and code 0 toasts the server's
	 * ErrorInfo. Any other code counts as success, so a model with code 2 returns true. A null
	 * context returns false and shows no toast.
	 */
	public static boolean baseModel(Context context, BaseModel model)
	{
		boolean isSuccess = false;
		if (context != null)
		{
			if (model == null)
			{
				// The 0 passed as the duration is Toast.LENGTH_SHORT.
				Toast.makeText(context, context.getString(R.string.network_server_error), 0).show();
			} else if (model.getCode() == 0)
			{
				Toast.makeText(context, model.getErrorInfo(), 0).show();
			} else
			{
				isSuccess = true;
			}
		}
		return isSuccess;
	}

	/**
	 * Builds a BaseModel that holds only ResultCode and, for code 0, ErrorInfo. A missing
	 * ResultCode reads as 0 through optInt, so it is treated as an error. A null jsonObject throws
	 * inside the try, and the method returns null, which baseModel then reports as a server error.
	 */
	public static BaseModel baseValidate(JSONObject jsonObject)
	{
		BaseModel model = new BaseModel();
		try
		{
			int resultCode = jsonObject.optInt("ResultCode");
			model.setCode(resultCode);
			if (resultCode == 0)
			{
				model.setErrorInfo(jsonObject.optString("ErrorInfo"));
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			model = null;
		}
		return model;
	}

	/**
	 * For code 1, copies the three permission flags from Result and builds one StudyItem per
	 * studylist entry, keeping their order. If Result or studylist is absent, the null dereference
	 * is caught and null is returned, so callers must handle null as well as code 0.
	 */
	public static StudyItemModel parseStudyList(JSONObject jsonObject)
	{
		StudyItemModel model = null;
		try
		{
			model = new StudyItemModel();
			int resultCode = jsonObject.optInt("ResultCode");
			if (resultCode == 1)
			{
				// The code is stored only on success. For 0 or any other code, the model keeps
				// whatever code it was created with.
				model.setCode(resultCode);
				JSONObject jsonObj = jsonObject.optJSONObject("Result");

				int homeworkType = jsonObj.optInt("allowaddhomework");
				int allowdownload = jsonObj.optInt("allowdownload");
				int allowShowBook = jsonObj.optInt("allowshowmybook");
				model.setHomeworkType(homeworkType);
				model.setAllowDownload(allowdownload);
				model.setAllowShowBook(allowShowBook);

				JSONArray array = jsonObj.optJSONArray("studylist");

				ArrayList<StudyItem> items = new ArrayList<StudyItem>();
				for (int i = 0; i < array.length(); i++)
				{
					StudyItem item = new StudyItem();
					JSONObject mJsonObj = array.getJSONObject(i);
					item.setId(mJsonObj.optString("Id"));
					item.setImageUrl(mJsonObj.optString("ImgUrl"));
					item.setVideoUrl(mJsonObj.optString("Url"));
					item.setTitle(mJsonObj.optString("Title"));
					item.setDuration(mJsonObj.optString("Duration"));
					item.setFileType(mJsonObj.optInt("Type"));
					item.setUrlPath(mJsonObj.optString("DownLoadUrl"));
					// IsNew is stored as the item's new count, and a missing key gives 0.
					item.setNewCount(mJsonObj.optInt("IsNew"));
					// Desc and Time fall back to an empty string when the keys are absent.
					item.setDesc(mJsonObj.optString("Desc", ""));
					item.setCreateTime(mJsonObj.optString("Time", ""));
					items.add(item);
				}
				model.setList(items);
			} else if (resultCode == 0)
			{
				model.setErrorInfo(jsonObject.optString("ErrorInfo"));
			}
		} catch (Exception e1)
		{
			e1.printStackTrace();
			model = null;
		}
		return model;
	}

	/**
	 * 解析朋友圈数据
	 */
	public static DynamicModel parseFriendCircleModel(JSONObject jsonObject)
	{
		// A code-1 reply must carry Result with AddComment, DelTrends and DelComment arrays.
		// NewMessage and AddTrends may be absent. This method has no catch, so a missing required
		// part reaches the caller as a NullPointerException. The code is stored for every value,
		// not only 1.
		DynamicModel baseModel = new DynamicModel();

		int resultCode = jsonObject.optInt("ResultCode");
		baseModel.setCode(resultCode);

		if (resultCode == 1)
		{
			JSONObject jsonObj = jsonObject.optJSONObject("Result");
			// 获取LastId
			baseModel.setLastID(jsonObj.optInt("LastId"));
			// 获取封面地址
			baseModel.setCoverUrl(jsonObj.optString("CoverUrl"));

			// 填充消息
			JSONArray messageArray = jsonObj.optJSONArray("NewMessage");
			// parseAlbumMessage accepts a null array and returns an empty list, so the model
			// always gets a messages list here.
			ArrayList<DynamicMessage> messages = parseAlbumMessage(messageArray);
			baseModel.setMessages(messages);

			// 填充最新动态
			JSONArray dynamicsJSON = jsonObj.optJSONArray("AddTrends");
			// When AddTrends is absent, setGroupDynamics is not called at all.
			if (dynamicsJSON != null)
			{
				ArrayList<DynamicItem> newestDynamic = parseDynamic(dynamicsJSON);
				baseModel.setGroupDynamics(newestDynamic);
			}
			// 填充新评论
			JSONArray commentArray = jsonObj.optJSONArray("AddComment");
			ArrayList<DynamicComment> commentsList = parseComment(commentArray);
			baseModel.setAddComments(commentsList);

			// 填充要删除的动态ID
			JSONArray delDynamicsJSON = jsonObj.optJSONArray("DelTrends");
			ArrayList<Integer> delDynamics = new ArrayList<Integer>();
			// Only the TrendsId of each DelTrends entry is kept, and an entry without that key
			// contributes 0.
			for (int i = 0; i < delDynamicsJSON.length(); i++)
			{
				delDynamics.add(delDynamicsJSON.optJSONObject(i).optInt("TrendsId"));
			}
			baseModel.setDelDynamics(delDynamics);

			// 填充要删除的评论ID
			JSONArray delCommentJSON = jsonObj.optJSONArray("DelComment");
			ArrayList<Integer> delComments = new ArrayList<Integer>();
			// Same as above for DelComment, keeping each entry's CommentId.
			for (int i = 0; i < delCommentJSON.length(); i++)
			{
				delComments.add(delCommentJSON.optJSONObject(i).optInt("CommentId"));
			}
			baseModel.setDelComments(delComments);

		} else if (resultCode == 0)
		{
			baseModel.setErrorInfo(jsonObject.optString("ErrorInfo"));
		}
		return baseModel;

	}

	/**
	 * 解析单条朋友圈数据
	 */
	public static BaseList<DynamicItem> parseFriendCircleModelSingle(JSONObject jsonObject)
	{
		// Parses a reply with one dynamic and its comments. getJSONObject and getJSONArray throw
		// when Result, AddTrends or AddComment is missing, and the catch then returns null. An
		// empty AddTrends array also ends in null, because get(0) throws.
		BaseList<DynamicItem> list = null;
		try
		{
			list = new BaseList<DynamicItem>();
			int resultCode = jsonObject.optInt("ResultCode");
			if (resultCode == 1)
			{
				list.setCode(resultCode);
				JSONObject resultObj = jsonObject.getJSONObject("Result");
				JSONArray dynamicArray = resultObj.getJSONArray("AddTrends");
				if (dynamicArray != null)
				{
					ArrayList<DynamicItem>itemList = parseDynamic(dynamicArray);
					JSONArray commentArray = resultObj.getJSONArray("AddComment");
					if(commentArray != null)
					{
						ArrayList<DynamicComment> commentList = parseComment(commentArray);
						// Every parsed comment is attached to the first dynamic, whatever TrendsId
						// the comment carries.
						DynamicItem item = itemList.get(0);
						item.setComments(commentList);
					}
					list.setList(itemList);
				}else
					list=null;
			} else if (resultCode == 0)
			{
				list.setErrorInfo(jsonObject.optString("ErrorInfo"));
			}
		} catch (Exception e1)
		{
			e1.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * 解析消息
	 */
	private static ArrayList<DynamicMessage> parseAlbumMessage(JSONArray messageArray)
	{
		// Builds one DynamicMessage per entry in array order, and a null array gives an empty
		// list. MessageType defaults to 0 when missing. Duration is kept as a string for the voice
		// length.
		ArrayList<DynamicMessage> messages = new ArrayList<DynamicMessage>();
		if (messageArray != null)
		{
			for (int i = 0; i < messageArray.length(); i++)
			{
				JSONObject jsonObj = messageArray.optJSONObject(i);
				DynamicMessage message = new DynamicMessage();

				message.setMsgType(jsonObj.optInt("MessageType",0));
				message.setId(jsonObj.optInt("Id"));
				message.setType(jsonObj.optInt("Type"));
				message.setContent(jsonObj.optString("Content"));
				message.setVoicePath(jsonObj.optString("Voice"));
				//设置语音时间
				message.setVoiceDuration(jsonObj.optString("Duration"));
				//设置消息时间
				message.setTime(jsonObj.optString("AddTime"));
				// 设置图片
				message.setPhotoPath(jsonObj.optString("FirstImg"));
				message.setDesc(jsonObj.optString("Desc"));
				// 获取用户ID
				message.setUserId(jsonObj.optString("UserId"));
				message.setNickName(jsonObj.optString("NickName"));
				message.setHeadImage(jsonObj.optString("HeadImg"));
				messages.add(message);
			}
		}
		return messages;
	}

	/**
	 * 解析最新动态
	 */
	private static ArrayList<DynamicItem> parseDynamic(JSONArray jsonArray)
	{
		// Maps each entry to a DynamicItem, and a null array yields an empty list. Type picks the
		// media: IMAGE reads PhotoList through parseImages, and VIDEO builds a DynamicVideo from
		// Video, VideoThumbUrl and Duration. Any other type carries only the common fields.
		ArrayList<DynamicItem> dynamics = new ArrayList<DynamicItem>();
		if (jsonArray != null)
		{
			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject dynamicObj = jsonArray.optJSONObject(i);
				DynamicItem dynamic = new DynamicItem();
				// 填充数据
				dynamic.setDynamicID(dynamicObj.optInt("TrendsId"));
				dynamic.setPageID(dynamicObj.optInt("PageId"));
				dynamic.setUserID(dynamicObj.optInt("UserId"));
				dynamic.setUserHeadURL(dynamicObj.optString("HeadImg"));
				dynamic.setNickName(dynamicObj.optString("NickName"));
				dynamic.setContent(dynamicObj.optString("Content"));
				// The voice URL and duration are set to empty strings rather than read from the
				// entry.
				dynamic.setVoiceURL("");
				dynamic.setVoiceDuration("");
				dynamic.setCreateTime(dynamicObj.optString("AddTime"));
				dynamic.setCreateLocation(dynamicObj.optString("Location"));
				dynamic.setType(dynamicObj.optInt("Type"));
				// 设置分享地址
				dynamic.setShareUrl(dynamicObj.optString("ShareUrl"));
				dynamic.setShareTitle(dynamicObj.optString("ShareTitle"));
				// 获取ClassId
				dynamic.setVisibleRange(dynamicObj.optString("ClassId"));

				if (dynamic.getType() == DynamicType.IMAGE.value)
				{
					JSONArray imageArray = dynamicObj.optJSONArray("PhotoList");
					// A missing PhotoList leaves the item's image list unset instead of set to an
					// empty list.
					if (imageArray != null)
					{
						dynamic.setImagesURL(parseImages(imageArray));
					}
				} else if (dynamic.getType() == DynamicType.VIDEO.value)
				{
					DynamicVideo videoItem = new DynamicVideo();
					videoItem.setPath(dynamicObj.optString("Video"));
					videoItem.setThumbPath(dynamicObj.optString("VideoThumbUrl"));
					videoItem.setDuration(dynamicObj.optString("Duration"));
					dynamic.setVideoItem(videoItem);
				}

				dynamics.add(dynamic);
			}
		}
		return dynamics;
	}

	/**
	 * Here Result is an array, and each entry fills only the id, visible range and share fields of
	 * a new DynamicItem. A missing Result or a non-object entry throws, and the catch turns that
	 * into a null return.
	 */
	public static BaseList<DynamicItem> parseUpdateDynamics(JSONObject jsonObject)
	{
		BaseList<DynamicItem> list = null;
		try
		{
			list = new BaseList<DynamicItem>();
			int resultCode = jsonObject.optInt("ResultCode");
			if (resultCode == 1)
			{
				list.setCode(resultCode);
				JSONArray array = jsonObject.getJSONArray("Result");

				ArrayList<DynamicItem> items = new ArrayList<DynamicItem>();
				for (int i = 0; i < array.length(); i++)
				{
					DynamicItem item = new DynamicItem();
					JSONObject jsonObj = array.getJSONObject(i);
					item.setDynamicID(jsonObj.optInt("TrendsId"));// 动态ID
					item.setVisibleRange(jsonObj.optString("ClassId"));// 群组ID
					item.setShareUrl(jsonObj.optString("ShareUrl"));
					item.setShareTitle(jsonObj.optString("ShareTitle"));
					items.add(item);
				}
				list.setList(items);
			} else if (resultCode == 0)
			{
				list.setErrorInfo(jsonObject.optString("ErrorInfo"));
			}
		} catch (Exception e1)
		{
			e1.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * 解析评论
	 */
	private static ArrayList<DynamicComment> parseComment(JSONArray commentArray)
	{
		// The array must be non-null. Each entry becomes a DynamicComment that keeps its TrendsId,
		// so it can be matched to a dynamic. Reply fields read as 0 or empty when absent, and the
		// length is read once before the loop.
		ArrayList<DynamicComment> comments = new ArrayList<DynamicComment>();
		for (int j = 0, comSize = commentArray.length(); j < comSize; j++)
		{
			JSONObject commentObj = commentArray.optJSONObject(j);
			DynamicComment comment = new DynamicComment();
			comment.setDynamicID(commentObj.optInt("TrendsId"));
			comment.setCommentID(commentObj.optInt("CommentId"));
			comment.setUserID(commentObj.optInt("UserId"));
			comment.setNickName(commentObj.optString("NickName"));
			comment.setUserHeadURL(commentObj.optString("HeadImg"));
			comment.setReplyUserId(commentObj.optInt("ReplyUserId"));
			comment.setReplyUserName(commentObj.optString("ReplyNickName"));
			comment.setReplyHeadURL(commentObj.optString("ReplyHeadImg"));
			comment.setType(commentObj.optInt("Type"));
			comment.setContent(commentObj.optString("Content"));
			comment.setVoiceURL(commentObj.optString("Voice"));
			comment.setVoiceDuration(commentObj.optString("Duration"));
			comment.setCreateTime(commentObj.optString("AddTime"));
			comments.add(comment);
		}
		return comments;
	}

	/**
	 * Reads the PhotoList keys PhotoId, BigImg, SmallImg, Width and Height. Unlike parseAlbumImage
	 * it sets no creation time. The array must be non-null.
	 */
	private static ArrayList<BaseImage> parseImages(JSONArray imageArray)
	{
		ArrayList<BaseImage> dynamicImage = new ArrayList<BaseImage>();
		for(int j = 0; j < imageArray.length(); j++)
		{
			JSONObject imageObj = imageArray.optJSONObject(j);
			BaseImage image = new BaseImage();
			image.setId(imageObj.optInt("PhotoId"));
			image.setBigImage(imageObj.optString("BigImg"));
			image.setSmallImage(imageObj.optString("SmallImg"));
			image.setWidth(imageObj.optInt("Width"));
			image.setHeight(imageObj.optInt("Height"));
			dynamicImage.add(image);
		}
		return dynamicImage;
	}

	/**
	 * 获取相册列表
	 */
	public static BaseList<AlbumItem> parseMyAlbum(JSONObject jsonObject)
	{
		// Result is an array of albums. Each album becomes an AlbumItem titled by ArrayName, and
		// its folder data comes from parseAlbumImage over its List. One album without List makes
		// parseAlbumImage throw, and the catch then returns null for the whole reply.
		BaseList<AlbumItem> model = new BaseList<AlbumItem>();
		try
		{
			int resultCode = jsonObject.optInt("ResultCode");
			if (resultCode == 1)
			{
				model.setCode(resultCode);
				// 获取相册
				ArrayList<AlbumItem> datas = new ArrayList<AlbumItem>();
				JSONArray array = jsonObject.getJSONArray("Result");

				for (int i = 0, sum = array.length(); i < sum; i++)
				{
					AlbumItem item = new AlbumItem();
					JSONObject jsonObj = array.optJSONObject(i);
					item.setTitle(jsonObj.optString("ArrayName"));
					ArrayList<BaseImage> imageList = parseAlbumImage(jsonObj.optJSONArray("List"));
					item.setFolderData(imageList);
					datas.add(item);
				}
				model.setList(datas);
			} else if (resultCode == 0)
			{
				model.setErrorInfo(jsonObject.optString("ErrorInfo"));
			}
		} catch (Exception e1)
		{
			e1.printStackTrace();
			model = null;
		}
		return model;
	}

	/**
	 * Fills the same BaseImage type as parseImages, but from the album keys PictureId,
	 * SmallPictureUrl, PictureUrl and PictureTime. The array must be non-null.
	 */
	private static ArrayList<BaseImage> parseAlbumImage(JSONArray jsonArray)
	{
		ArrayList<BaseImage> imageList = new ArrayList<BaseImage>();
		for (int i = 0, size = jsonArray.length(); i < size; i++)
		{
			BaseImage item = new BaseImage();
			JSONObject jsonObj = jsonArray.optJSONObject(i);
			item.setId(jsonObj.optInt("PictureId"));
			item.setSmallImage(jsonObj.optString("SmallPictureUrl"));
			item.setBigImage(jsonObj.optString("PictureUrl"));
			item.setCreateTime(jsonObj.optString("PictureTime"));
			item.setWidth(jsonObj.optInt("Width"));
			item.setHeight(jsonObj.optInt("Height"));

			imageList.add(item);
		}
		return imageList;
	}

}
