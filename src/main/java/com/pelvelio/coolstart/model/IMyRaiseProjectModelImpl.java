/*
 * Handles the saved user's crowdfunding applications: listing and deleting post plain forms
 * through FacadeRequest.post, while a project update goes out as a hand-built multipart request.
 * For an update, the text parts are written first, then each picture is shrunk and appended. The
 * finished MultipartRequest is then queued with listeners that forward to callBack.
 */
package com.pelvelio.coolstart.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.common.util.StringUtil;
import com.pelvelio.coolstart.presenter.GetDataCallBack;
import com.pelvelio.coolstart.util.FileUtils;
import com.pelvelio.coolstart.util.MultipartEntity;
import com.pelvelio.coolstart.util.MultipartRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 我的众筹项目模型层：我发起的众筹申请、给已通过的项目发动态（文字加图片，multipart 上传）、删除申请。
 */
public class IMyRaiseProjectModelImpl implements IMyRaiseProjectModel {

	public IMyRaiseProjectModelImpl() {
	}

	@Override
	public void loadMyRaiseProject(final GetDataCallBack callBack) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", App.getInstance().getSavedUserId());
		FacadeRequest.post("queryMyApplyFundraising.do", map, callBack);
	}

	/**
	 * projectId 是项目编号（flimCode）；list 是本地图片路径，其中的 "default" 是添加按钮的占位，不上传。
	 * 图片在后台线程里压缩后加入请求。
	 */
	@Override
	public void addMyRaiseProjectDynamic(final String projectId, final String content,
			LinkedList<String> list, final GetDataCallBack callBack) {
		// 界面还会改动原来的列表，这里取一份副本
		final LinkedList<String> paths = new LinkedList<String>(list);
		// Read here, before the thread starts, so the upload uses the user saved at call time.
		final String userId = App.getInstance().getSavedUserId();
		// Decoding and compressing pictures is slow, so the whole entity is built off the calling
		// thread; callBack is reached later through the Volley listeners.
		new Thread() {
			@Override
			public void run() {
				String url = "http://www.app-host.example/facade/addYcNews.do";
				MultipartEntity multipartEntity = new MultipartEntity();
				multipartEntity.addStringPart("code", projectId);
				multipartEntity.addStringPart("userId", userId);
				multipartEntity.addStringPart("content", content);
				// Pictures are added in list order, after all the text parts.
				for (String filePath : paths) {
					if (!"default".equals(filePath)) {
						addPicture(multipartEntity, filePath);
					}
				}
				MultipartRequest request = new MultipartRequest(Request.Method.POST, url,
						multipartEntity, new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								callBack.onSuccess(response);
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								callBack.onError(error);
							}
						});
				App.getInstance().addQueue(request);
			}
		}.start();
	}

	/**
	 * 按 960x1280 以内压缩成 JPEG，作为名为 "uuid.扩展名" 的文件部分加入。
	 */
	private void addPicture(MultipartEntity multipartEntity, String filePath) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the image size, without allocating pixels, so the sample
			// size can be chosen before the real decode.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(new File(filePath)), null, opts);
			opts.inSampleSize = FileUtils.calculateInSampleSize(opts, 960, 1280);
			opts.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(new File(filePath)), null, opts);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			// Recycled right after compressing, to free the pixel memory before the next picture
			// is decoded.
			bitmap.recycle();
			// Keeps the original extension: for example, "/x/photo.jpg" becomes the getUUId value
			// followed by ".jpg". A path with no dot makes substring throw, and the catch below
			// then skips that picture.
			String fileName = StringUtil.getUUId()
					+ filePath.substring(filePath.lastIndexOf("."), filePath.length());
			multipartEntity.addBinaryPart(fileName, out.toByteArray());
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * projectId 是众筹申请的id。
	 */
	@Override
	public void deleteMyRaiseProject(final String projectId, final GetDataCallBack callBack) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", projectId);
		map.put("userId", App.getInstance().getSavedUserId());
		FacadeRequest.post("deleteApplyFundraising.do", map, callBack);
	}
}
