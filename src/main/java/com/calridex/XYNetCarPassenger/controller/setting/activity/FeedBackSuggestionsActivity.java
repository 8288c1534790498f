/*
 * Collects a written suggestion and an optional photo, and posts both to the server. Tapping the
 * photo opens a popup with camera and album choices. Either choice goes through a crop step, and
 * the cropped bitmap is shown, encoded as text, uploaded as a one-element JSON array, and the
 * returned file path is kept in fileUrl. Submitting checks that the text is not empty, then sends
 * the content, the device id, the stored phone and name, and fileUrl. imageUri and cropImageUri
 * carry state across the activity-result round trips, and fileUrl links a finished upload to the
 * later submission.
 */
package com.calridex.XYNetCarPassenger.controller.setting.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.bean.ImageBean;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.TranserImageUtils;
import com.calridex.XYNetCarPassenger.utils.GetUUID;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.PhotoUtils;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedBackSuggestionsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * onActivityResult dispatches on these three codes. The camera and album results both start a
	 * crop, and the crop result comes back under PHOTO_REQUEST_CUT.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	private static final int PICK_IMAGE_ACTIVITY_REQUEST_CODE = 200;
	private static final int PHOTO_REQUEST_CUT = 3;
	private ImageView back,mFeedbackPhoto;
	private EditText mFeedbackEt;
	private SharedPreferences sp;
	private String tokenId, personInfos,urlEncode4;
	/**
	 * Only upLoad touches this list: it adds one image, serializes the whole list and then clears
	 * it, so the list is empty between calls.
	 */
	private java.util.List<MyImage> files = new ArrayList<>();
	/**
	 * Stays empty until an upload callback succeeds, and is then replaced by each later successful
	 * upload. It is sent as "img" when the user submits.
	 */
	private String fileUrl = "";
	private Button mFeedbackSuggestionsBtn;
	private Uri imageUri;
	private Uri cropImageUri;
	private File outFile;
	private PopupWindow photoPopupWindow;
	/**
	 * Fixed paths at the storage root, so each capture and each crop overwrites the same two
	 * files.
	 */
	private File fileUri = new File(Environment.getExternalStorageDirectory().getPath() + "/photo.jpg");
	private File fileCropUri = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo.jpg");


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_suggestions);
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		// The key is read as spelled, "tocken", and falls back to an empty string. The value is
		// sent as tokenId only with the image upload.
		tokenId = sp.getString("tocken", "");
		initView();
		initListener();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.feedback_suggestions_back);
		mFeedbackEt = (EditText)findViewById(R.id.feedback_suggestions_et);
		mFeedbackPhoto = (ImageView)findViewById(R.id.feedback_suggestions_photo);
		mFeedbackSuggestionsBtn = (Button)findViewById(R.id.feedback_suggestions_button);
	}

	private void initListener() {
		back.setOnClickListener(this);
		mFeedbackPhoto.setOnClickListener(this);
		mFeedbackSuggestionsBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_suggestions_back:
			finish();
			break;
		case R.id.feedback_suggestions_photo:
			showPhotoPopupWindow(v);
			break;
		case R.id.feedback_suggestions_button:
			// Nothing is sent while the text box is empty; isCheck shows its own toast in that
			// case.
			if (isCheck()) {
				putIdeaFeedBack();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 意见反馈
	 */
	private void putIdeaFeedBack() {
		String uuid = GetUUID.getUDID(FeedBackSuggestionsActivity.this);

		HttpRequestParams httpRequestParams = new HttpRequestParams();
		httpRequestParams.put("method", "user.savefeedInfo");
		httpRequestParams.put("deviceId", uuid);
		// The text is sent exactly as typed. isCheck rejects only a string that is exactly empty,
		// so whitespace-only text passes.
		httpRequestParams.put("content", mFeedbackEt.getText().toString());
		httpRequestParams.put("feedSource", "1");
		httpRequestParams.put("backMobile", sp.getString("phoneNumber", ""));
		httpRequestParams.put("name", sp.getString("name", ""));
		// Holds whatever fileUrl contains at tap time. That is empty if no photo was chosen, or if
		// the upload response has not arrived yet.
		httpRequestParams.put("img", fileUrl);
		httpRequestParams.addSecret();
		HttpUtil.post("https://api.example", httpRequestParams, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String result) {
				// Success is judged by a substring match on the raw body. Any other response, and
				// any failure, leaves the screen open with no message.
				if (result.contains("0000")) {
					com.calridex.XYNetCarPassenger.utils.ToastUtils.showTaost(FeedBackSuggestionsActivity.this, "感谢您提的宝贵意见");
					finish();
				}
			}

			@Override
			public void onFailure(Throwable error) {

			}
		});
	}

	/**
	 * 抽出所有照片选择Popup
	 */
	private void showPhotoPopupWindow(View v) {
		//利用layoutInflater获得View
		LayoutInflater layoutInflater = (LayoutInflater) v.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.view_person_photo_popupwindow, null);
		// A full-screen popup with a transparent background. Its root view, photo_popup, is itself
		// clickable, so a tap on the empty area closes it.
		photoPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		photoPopupWindow.setOutsideTouchable(true);
		photoPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		photoPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		// The option buttons are wired only after the popup is shown. Each show inflates a new
		// view and replaces photoPopupWindow.
		showPhotoPopupView(view);
	}

	private View.OnClickListener photopopClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.photo_cancle:// 取消
				photoPopupWindow.dismiss();
				break;
			case R.id.photo_popup:
				photoPopupWindow.dismiss();
				break;
			case R.id.photograph_tv:// 拍照
				photoPopupWindow.dismiss();
				// Checks the camera first, then storage. A missing permission triggers a request
				// (10003 or 10004) and nothing is launched, so the user taps again after granting.
				if (hasPermission(Manifest.permission.CAMERA, Manifest.permission.CAMERA)) {
					// A file Uri is the default. Below API 24 it is passed to the camera as-is.
					imageUri = Uri.fromFile(fileUri);
					if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE)) {// 检查是否有存储权限
						if (Build.VERSION.SDK_INT >= 24) {
							imageUri = FileProvider.getUriForFile(FeedBackSuggestionsActivity.this,
									"com.calridex.XYNetCarPassenger", fileUri);
						}
						PhotoUtils.takePicture(FeedBackSuggestionsActivity.this, imageUri, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
					} else {
						requestPermission(10004,
								Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
					}
				} else {
					requestPermission(10003, Manifest.permission.CAMERA);
				}
				break;
			case R.id.photo_album:// 打开相册
				photoPopupWindow.dismiss();
				if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {// 检查是否有存储权限
					openAlbum();
				} else {
					requestPermission(10004,
							Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 加载选择照片窗口中的操作
	 */
	private void showPhotoPopupView(View view) {
		LinearLayout photo_popuLinearLayout = (LinearLayout) view.findViewById(R.id.photo_popup);
		TextView photographTextView = (TextView) view.findViewById(R.id.photograph_tv);
		TextView albumTextView = (TextView) view.findViewById(R.id.photo_album);
		LinearLayout cancelLinearLayout = (LinearLayout) view.findViewById(R.id.photo_cancle);
		photo_popuLinearLayout.setOnClickListener(photopopClickListener);
		photographTextView.setOnClickListener(photopopClickListener);
		albumTextView.setOnClickListener(photopopClickListener);
		cancelLinearLayout.setOnClickListener(photopopClickListener);
	}

	/**
	 * 打开相册
	 */
	public void openAlbum() {
		Intent intent = null;
		// Below API 19 it uses GET_CONTENT filtered to images; otherwise it picks directly from
		// the MediaStore external images.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, PICK_IMAGE_ACTIVITY_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				// Both the camera and the album branch set cropImageUri before cropping, and the
				// crop-result branch reads the bitmap back from it.
				cropImageUri = Uri.fromFile(fileCropUri);
				// The source is imageUri from the camera branch, so it must still hold the Uri set
				// when the picture was taken.
				PhotoUtils.cropImageUri(FeedBackSuggestionsActivity.this, imageUri, cropImageUri, 1, 1, 480, 480,
						PHOTO_REQUEST_CUT);
			}
			break;

		case PHOTO_REQUEST_CUT:
			if (resultCode != Activity.RESULT_OK) {
				break;
			}
			// A null bitmap skips both the preview and the upload without any message.
			Bitmap bitmap = PhotoUtils.getBitmapFromUri(cropImageUri, FeedBackSuggestionsActivity.this);
			if (bitmap != null) {
				mFeedbackPhoto.setImageBitmap(bitmap);
				savePhoto(bitmap);
			}
			break;

		case PICK_IMAGE_ACTIVITY_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				cropImageUri = Uri.fromFile(fileCropUri);
				// Turns the picked content Uri into a file path. A null path ends the flow
				// silently.
				String path = PhotoUtils.getPath(FeedBackSuggestionsActivity.this, data.getData());
				if (path == null) {
					break;
				}
				// The path is parsed into a Uri and, from API 24, wrapped by FileProvider, the
				// same way as the camera file.
				Uri newUri = Uri.parse(path);
				if (Build.VERSION.SDK_INT >= 24) {
					newUri = FileProvider.getUriForFile(FeedBackSuggestionsActivity.this,
							"com.calridex.XYNetCarPassenger", new File(newUri.getPath()));
				}
				PhotoUtils.cropImageUri(FeedBackSuggestionsActivity.this, newUri, cropImageUri, 1, 1, 480, 480,
						PHOTO_REQUEST_CUT);
			}
			break;
		}
	}

	private void savePhoto(Bitmap bitmap2) {
		// The bitmap is encoded to a string and stored in urlEncode4. It is always uploaded under
		// the name "image.jpg" with suffix "jpg".
		urlEncode4 = TranserImageUtils.getString(bitmap2);
		upLoad(new MyImage("image.jpg", "jpg", urlEncode4));
	}
	private void upLoad(MyImage image) {
		// 将照片上传到服务器
		files.add(image);
		// One image gives a string such as
		// [{"name":"image.jpg","suffix":"jpg","content":"<encoded>"}].
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < files.size(); i++) {
			JSONObject ob = new JSONObject();
			try {
				ob.put("name", files.get(i).name);
				ob.put("suffix", files.get(i).suffix);
				ob.put("content", files.get(i).content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(ob);
		}
		files.clear();
		personInfos = jsonArray.toString();
		httpTool(personInfos);
	}

	/**
	 * Its three fields become the JSON keys name, suffix and content in upLoad.
	 */
	static class MyImage {
		public String name;
		public String content;
		public String suffix;
		public MyImage(String name, String suffix, String content) {
			this.name = name;
			this.content = content;
			this.suffix = suffix;
		}
	}

	/**
	 * 图片上传
	 */
	public void httpTool(String files) {
		HttpRequestParams httpRequestParams = new HttpRequestParams();
		httpRequestParams.put("files", files);
		httpRequestParams.put("method", "common.appUpload");
		httpRequestParams.put("tokenId", tokenId);
		httpRequestParams.addSecret();
		HttpUtil.post("https://upload.example", httpRequestParams, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error) {
				com.calridex.XYNetCarPassenger.utils.ToastUtils.showTaost(FeedBackSuggestionsActivity.this, "保存图像失败");
			}

			@Override
			public void onSuccess(String result) {
				Log.e("TAGdata", result);
				// Parses the body with Gson, then requires the code "0000" and a non-null response
				// before it reads a path.
				ImageBean imgBean = new Gson().fromJson(result, ImageBean.class);
				String flag = imgBean.getCode();
				ImageBean.ResponseBean response = imgBean.getResponse();
				if (flag.equals("0000") && response != null) {
					List<ImageBean.ResponseBean.FilesBean> uploadImgList = response.getFiles();
					// Only the first returned file is used, matching the single image sent.
					ImageBean.ResponseBean.FilesBean filesBean = uploadImgList.get(0);
					fileUrl = filesBean.getFilePath();
				}
			}
		});
	}

	/**
	 * 检查数据
	 */
	private boolean isCheck() {
		// Only an exactly empty string is rejected.
		if (mFeedbackEt.getText().toString().equals("")) {
			ToastUtils.showTaost(FeedBackSuggestionsActivity.this, "请输入您的宝贵意见");
			return false;
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent.onResume here and onPause below are paired, to match the activity
		// lifecycle.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
