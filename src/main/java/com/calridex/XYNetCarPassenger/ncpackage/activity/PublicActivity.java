/*
 * Lets the user attach a photo by camera or gallery, crop it, upload it, and then submit a
 * corporate-transfer request carrying the uploaded file's path. Clicking upload_img opens a popup
 * that leads to takePicture or openAlbum. Both results go through onActivityResult to the crop
 * screen, then to setPicToView and saveUserData, then savePhoto, upLoad and httpTool, which stores
 * the server path in mImgUrl. confirm_btn only calls publicPay once mImgUrl is set, and a
 * successful reply moves on to CallcarMainActivity. outFile is shared between the capture and
 * result steps and is kept across recreation through the saved-state bundle.
 */
package com.calridex.XYNetCarPassenger.ncpackage.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseApplication;
import com.calridex.XYNetCarPassenger.base.BaseTitleActivity;
import com.calridex.XYNetCarPassenger.bean.ImageBean;
import com.calridex.XYNetCarPassenger.controller.callcar.activity.CallcarMainActivity;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.CallHelpFile;
import com.calridex.XYNetCarPassenger.controller.personcentre.activity.BusFactory;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.TranserImageUtils;
import com.calridex.XYNetCarPassenger.utils.ApiUtils;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.GsonFrame;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.WaitingLayer;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicActivity extends BaseTitleActivity implements View.OnClickListener{
	private ImageView upLoadImg;
	private EditText extreInfoEd;
	private Button confirm_btn;

	/**
	 * String form of the last bitmap sent, as produced by TranserImageUtils.getString; it becomes
	 * MyImage content.
	 */
	private String urlEncode4;
	/**
	 * File the camera writes its full-size image to; onActivityResult reads it back through
	 * Uri.fromFile, so it must still be set when the camera returns.
	 */
	private File outFile;
	/**
	 * Request code for the crop result; it differs from 100 and 200 so onActivityResult can tell
	 * the three results apart.
	 */
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	// 指定Download目录
	private static final String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + "/download_test/";
	//拍照和相册的两中颜请求和返回
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	private static final int PICK_IMAGE_ACTIVITY_REQUEST_CODE = 200;
	private PopupWindow photoPopupWindow;   //弹出编写框
	private SharedPreferences sp;//sp里面获取的数据
	private Bitmap myBitmapPhoto;  // 位图图片
	private String personInfos;
	//保存图片集合
	private List<MyImage> files = new ArrayList<>();
	/**
	 * Server file path returned by the upload; while it is null or empty, the confirm button only
	 * shows a toast.
	 */
	private String mImgUrl;
	private String passId;
	/**
	 * Read once in onCreate from the "tocken" key and sent with each upload.
	 */
	private String tokenId;
	private WaitingLayer waitingLayer;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target if the activity was recreated while the camera app was in
		// front; without it outFile would be null when the capture result arrives.
		if (savedInstanceState != null && savedInstanceState.getString("outFile") != null) {
			outFile = new File(savedInstanceState.getString("outFile"));
		}
		setContentView(R.layout.activity_public);
		TextView title= (TextView) findViewById(R.id.title_tv);
		title.setText("对公转账");
		ImageButton back_bn = (ImageButton) findViewById(R.id.back_bn);
		back_bn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

				BaseApplication.getInstance().clearView();
			}
		});
		// Registered here and unregistered in onDestroy.
		BusFactory.getInstance().register(this);
		AppApplication.getApp().addActivity(this);
		initViews();
		initEvents();
		if (sp == null) {
		   sp = getSharedPreferences("config", MODE_PRIVATE);
		}
		// Both keys fall back to an empty string when absent from the "config" preferences.
		passId =sp.getString("passId","");
		tokenId = sp.getString("tocken","");


	}

	@Override
	public void initViews() {
		upLoadImg= (ImageView) findViewById(R.id.upload_img);
		extreInfoEd= (EditText) findViewById(R.id.extreInfo_et);
		confirm_btn= (Button) findViewById(R.id.confirm_btn);
		upLoadImg.setOnClickListener(this);
		confirm_btn.setOnClickListener(this);

	}
	/**
	 * Decodes the image file at a path; returns null if the file is missing. The finally block
	 * closes the stream even after decodeStream returns.
	 */
	public static Bitmap getLoacalBitmp(String url) {
		try {
			FileInputStream fis = new FileInputStream(url);
			try {
				return BitmapFactory.decodeStream(fis);
			} finally {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
	@Override
	public void initEvents() {
		userNameJudge();

	}

	private void userNameJudge() {
		//获取输入的内容
		extreInfoEd.getText();

	}

	@Override
	public void confirmClick(View view) {

	}

	@Override
	public void onClick(View v) {
		// Confirm needs a finished upload (mImgUrl set); otherwise the user is told to pick an
		// image.
		switch (v.getId()){
			case R.id.confirm_btn:
				if(TextUtils.isEmpty(mImgUrl)){
					Toast.makeText(PublicActivity.this, "请选择上传图片", Toast.LENGTH_SHORT).show();
				}else {
					publicPay();
				}
				break;
			case R.id.upload_img:
				showPhotoPopupWindow(v);
				break;

		}
	}

	/**
	 * 网络请求
	 */
	private void publicPay() {

		// The signature is computed only from signMap, so it carries the same fields as params
		// below; a field added to one map belongs in the other too.
		HashMap<String, String> signMap = new HashMap<>();
		signMap.put("method","charter.examineOrder");//接口名称
		signMap.put("appKey","android");//appkey
		signMap.put("v","1.0");//协议版本号
		// orderId and payItem come from the extras of the intent that started this screen.
		signMap.put("orderId",  getIntent().getStringExtra("orderId"));//订单id
		signMap.put("examineId",  "");
		signMap.put("imgUrl",  mImgUrl);
		signMap.put("fullBagType",  "0");
		signMap.put("payItem",  getIntent().getStringExtra("payItem"));
		signMap.put("note",  extreInfoEd.getText().toString());
		signMap.put("publicAccount",  "000000000000000");
		signMap.put("cmpyId",  "");
		signMap.put("cmpyName",  "示例运输企业");
		signMap.put("depositBank",  "江西银行股份有限公司南昌南京东路支行");

		RequestParams params = new RequestParams();
		params.put("method", "charter.examineOrder");//接口名称
		params.put("appKey", "android");//appkey
		params.put("v", "1.0");//协议版本号
		params.put("orderId", getIntent().getStringExtra("orderId"));//订单id
		params.put("examineId", "");
		params.put("imgUrl", mImgUrl);
		params.put("fullBagType", "0");
		params.put("payItem", getIntent().getStringExtra("payItem"));
		params.put("note", extreInfoEd.getText().toString());
		params.put("publicAccount", "000000000000000");
		params.put("cmpyId", "");
		params.put("cmpyName", "示例运输企业");
		params.put("depositBank", "江西银行股份有限公司南昌南京东路支行");
		// The sign value is added to params only, after the signature over signMap is computed.
		String sign = ApiUtils.sign(signMap, "YOUR_SIGN_SECRET");
		params.put("sign",sign);//签名
		HttpUtil.post("https://api.ride-service.example",params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String data) {
				TLog.d("cashConsume\t\t"+data);
				CallHelpFile callHelpFile = new GsonFrame<CallHelpFile>().parseDataWithGson(data,CallHelpFile.class);
				String code = callHelpFile.getCode();
				// "0000" marks success, and the screen then finishes. Other codes show the
				// server's message and leave the screen open for another try.
				if(code.equals("0000")){
					Toast.makeText(PublicActivity.this, "对公转账成功",Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(PublicActivity.this,CallcarMainActivity.class);
					startActivity(intent);
					finish();
				}else {
					Toast.makeText(PublicActivity.this, callHelpFile.getMsg(), Toast.LENGTH_SHORT).show();
					Log.e("TAG123",code);

				}

			}

			@Override
			public void onFailure(Throwable throwable) {
				// mImgUrl is kept on failure, so the user can press confirm again without
				// uploading a new image.
				ToastUtils.showTaost(PublicActivity.this, "网络错误，请检查网络");
			}
		});

	}

	/**
	 * 弹出照相或者选取图片框
	 */
	private void showPhotoPopupWindow(View view) {
		View contentView = View.inflate(view.getContext(), R.layout.view_person_photo_popupwindow, null);

		// The popup fills the screen so taps on the outer photo_popup area reach the listener and
		// close it.
		photoPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		photoPopupWindow.setOutsideTouchable(true);

		//设置背景
		photoPopupWindow.setBackgroundDrawable(new ColorDrawable(0x000000));
		photoPopupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);

		showPhotoPopupView(contentView);
	}

	/**
	 * 显示拍照和相册的弹出框
	 *
	 * @param view 要添加监听的控件
	 */
	private void showPhotoPopupView(View view) {
		LinearLayout  photo_popup = (LinearLayout) view.findViewById(R.id.photo_popup);
		TextView photograph_tv = (TextView) view.findViewById(R.id.photograph_tv);
		TextView photo_album = (TextView) view.findViewById(R.id.photo_album);
		LinearLayout photo_cancle = (LinearLayout) view.findViewById(R.id.photo_cancle);

		// All four views share one listener, which dispatches on the view id.
		photo_popup.setOnClickListener(photopopClickListener);
		photograph_tv.setOnClickListener(photopopClickListener);
		photo_album.setOnClickListener(photopopClickListener);
		photo_cancle.setOnClickListener(photopopClickListener);
	}//end

	/**
	 * 拍照和相册的监听事件
	 */
	private View.OnClickListener photopopClickListener = new View.OnClickListener() {
		@SuppressLint("InlinedApi")
		@Override
		public void onClick(View v) {
			// Every branch dismisses the popup first, so it never stays open behind the camera or
			// gallery.
			switch (v.getId()) {
				case R.id.photo_popup:
					photoPopupWindow.dismiss();
					break;

				case R.id.photograph_tv:
					photoPopupWindow.dismiss();

					//判断手机拍照权限
					if (hasPermission(Manifest.permission.CAMERA, Manifest.permission.CAMERA)) {
						takePicture();
					} else {
						requestPermission(10003, Manifest.permission.CAMERA);
					}

					break;

				case R.id.photo_album:
					photoPopupWindow.dismiss();
					openAlbum();

					break;

				case R.id.photo_cancle:
					photoPopupWindow.dismiss();
					break;
			}
		}
	};

	/**
	 * 调用照相机拍照
	 */
	public void takePicture() {
		// 判断内存卡是否可用，可用的话就进行存储
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// A new file named from the current milliseconds plus ".jpg" is created in the public
			// Pictures directory on each capture. It is handed to the camera as EXTRA_OUTPUT.
			Intent intent = new Intent();
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);//照相
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			File captureOutputDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			if (!captureOutputDir.exists()) {
				captureOutputDir.mkdirs(); // make it, if it doesn't exist
			}
			outFile = new File(captureOutputDir, System.currentTimeMillis()
					+ ".jpg");
			// With EXTRA_OUTPUT set, the image is written to outFile, which is why the capture
			// result is read from outFile and not from the returned intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
			startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
		} else {
			// Same steps as the mounted branch, plus an EXTRA_VIDEO_QUALITY value of 1.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File captureOutputDir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			if (!captureOutputDir.exists()) {
				captureOutputDir.mkdirs(); // make it, if it doesn't exist
			}
			outFile = new File(captureOutputDir, System.currentTimeMillis()
					+ ".jpg");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
		}
	}//end

	/**
	 * 打开内置相册
	 */
	public void openAlbum() {
		Intent intent;
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, PICK_IMAGE_ACTIVITY_REQUEST_CODE);
	}//end


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera and gallery results both go to the crop screen. The crop result then runs
		// setPicToView before saveUserData, because saveUserData falls back to the myBitmapPhoto
		// that setPicToView assigns.
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				startPhotoZoom(Uri.fromFile(outFile), 150);
			}
		} else if (requestCode == PICK_IMAGE_ACTIVITY_REQUEST_CODE) {
			if (resultCode == RESULT_OK && data.getData() != null) {
				startPhotoZoom(data.getData(), 150);
			}
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			if (resultCode == RESULT_OK ) {
				setPicToView(data);
				saveUserData();//保存图片
			}
		}
	}
	/**
	 * 裁剪图片方法实现
	 *
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri, int size) {
		// Asks for a 9:6 crop frame. With size 150, the requested output is 200 by 150 pixels.
		// return-data asks for the bitmap in the "data" extra, which setPicToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 9);
		intent.putExtra("aspectY", 6);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", size+50);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	private String getNowTime() {
		Date date = new Date(System.currentTimeMillis());
		// SS formats milliseconds with at least two digits, after month, day, hour, minute and
		// second.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmssSS");
		return format.format(date);
	}// end

	/**
	 * 保存裁剪之后的图片数据
	 *
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		// A leftover camera file is decoded first at 1/8 scale, so a 4000 by 3000 photo becomes
		// 500 by 375. If the crop result carries extras, its "data" bitmap is applied afterwards
		// and replaces it in both the ImageView and photo.jpg. outFile stays set after a capture,
		// so a later gallery pick also passes through this first block.
		if (outFile != null && outFile.exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 8;
			Bitmap photo = BitmapFactory.decodeFile(outFile.getPath(), options); // 将图片的长和宽缩小味原来的1/8
			myBitmapPhoto = photo;
			upLoadImg.setImageBitmap(photo); // 将朋片设置到ImageView当中
			// *****若不用设置ImageView也可以取出图片********/
			try {
				saveFile(photo,"photo.jpg");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			myBitmapPhoto = photo;
			upLoadImg.setImageBitmap(photo); // 将朋片设置到ImageView当中
			// *****若不用设置ImageView也可以取出图片********/
			try {
				saveFile(photo,"photo.jpg");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}//end

	/**
	 * 在有网络连接时创建一个文件夹，并把图片保存进去
	 *
	 * @param bm
	 * @param fileName
	 * @throws IOException
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		// Writes photo.jpg as JPEG at quality 80 only when some network reports CONNECTED, once
		// per connected network into the same file. With no connection nothing is written. mkdir
		// creates only the last directory level.
		ConnectivityManager manager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] info = manager.getAllNetworkInfo();
		for (int i = 0; i < info.length; i++) {
			if (info[i].getState() == NetworkInfo.State.CONNECTED) {
				File dirFile = new File(ALBUM_PATH);
				if (!dirFile.exists()) {
					dirFile.mkdir();
				}
				File myCaptureFile = new File(ALBUM_PATH + fileName);
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(myCaptureFile));
				bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
				bos.close();

			}
		}
	}

	/**
	 * Created during construction on the main thread, so the delayed toast runs on the UI thread.
	 */
	Handler handler = new Handler();

	/**
	 * Uploads the bitmap under the name image.jpg with suffix jpg.
	 */
	private void savePhoto(Bitmap bitmap) {
		urlEncode4 = TranserImageUtils.getString(bitmap);
		upLoad(new MyImage("image.jpg", "jpg", urlEncode4));
	}


	protected void saveUserData() {//保存图片方法，同时上传到后台
		// The first choice is whatever photo.jpg exists under ALBUM_PATH; if there is none, the
		// in-memory bitmap from setPicToView is used.
		String dir = Environment.getExternalStorageDirectory() + "/download_test/photo.jpg";
		File outFile = new File(dir);
		if (outFile.exists()) {
			savePhoto(BitmapFactory.decodeFile(dir));
		} else {
			savePhoto(myBitmapPhoto);
		}
		// The toast runs 1.5 s later whatever the upload's outcome, because the upload runs
		// asynchronously and is not awaited.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ToastUtils.showTaost(PublicActivity.this, "保存成功");
			}
		}, 1500);//1.5秒后执行Runnable中的run方法
	}

	/**
	 * 得到SD卡的地址
	 */
	public String getSDPath() {
		// Returns null when external storage is not mounted.
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory(); // 获取根目录
		}
		return sdDir == null ? null : sdDir.toString();
	}// end

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the camera target path, which onCreate reads back under the same "outFile" key.
		if (outFile != null) {
			outState.putString("outFile", outFile.getPath());
		}
	}

	@Override
	protected void onDestroy() {
		BusFactory.getInstance().unregister(this);
		super.onDestroy();
	}

	/**
	 * Its fields become the JSON keys name, suffix and content in upLoad. The constructor takes
	 * them in the order name, suffix, content.
	 */
	static class MyImage {
		public String name;     // 图片的名称
		public String content; // 图片base64的编码
		public String suffix;   // 图片的后缀

		public MyImage(String name, String suffix, String content) {
			this.name = name;
			this.content = content;
			this.suffix = suffix;
		}
	}//end

	/**
	 * Serializes everything in files, then clears the list. Since files is only filled here, each
	 * call sends a one-element array such as
	 * [{"name":"image.jpg","suffix":"jpg","content":"..."}].
	 */
	private void upLoad(MyImage files1) {
		files.add(files1);
		JSONArray array = new JSONArray();
		for (int i = 0, len = files.size(); i < len; i++) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("name", files.get(i).name);
				obj.put("suffix", files.get(i).suffix);
				obj.put("content", files.get(i).content);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(obj);
		}
		//数组保存
		files.clear();
		personInfos = array.toString();
		httpTool(personInfos);
	}


	public void httpTool(String personInfos) {
		// The waiting layer is shown before the request and dismissed in both callbacks; being
		// cancelable, the user can close it while the request continues.
		waitingLayer = new WaitingLayer(this, R.style.WaitingLayer);
		waitingLayer.setCancelable(true);
		waitingLayer.show();
		//连接服务器，处理json数据
		if (sp == null) {
			sp = getSharedPreferences("config", MODE_PRIVATE);
		}
		HashMap<String, String> signMap = new HashMap<>();
		signMap.put("files",personInfos);
		signMap.put("appKey","android");
		signMap.put("method","common.appUpload");
		signMap.put("messageFormat","json");
		signMap.put("v","1.0");
		// The token is included in both the signed map and the request.
		signMap.put("tokenId", tokenId);

		RequestParams params = new RequestParams();
		params.put("files",personInfos);
		params.put("appKey","android");
		params.put("method","common.appUpload");
		params.put("messageFormat","json");
		params.put("v","1.0");
		params.put("tokenId", tokenId);
		String sign = ApiUtils.sign(signMap, "YOUR_SIGN_SECRET");
		params.put("sign",sign);
		HttpUtil.post("https://upload.ride-service.example",params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable throwable) {
				if(waitingLayer!= null){
					waitingLayer.dismiss();
				}
				ToastUtils.showTaost(PublicActivity.this, "网络错误，请检查网络");
			}

			@Override
			public void onSuccess(String data) {
				Log.e("TAGdata",data);

				if(waitingLayer!= null){
					waitingLayer.dismiss();
				}
				Gson gson = new Gson();
				ImageBean imageBean = gson.fromJson(data, ImageBean.class);
				String code = imageBean.getCode();
				ImageBean.ResponseBean response = imageBean.getResponse();
				// Only a "0000" code with a response body sets mImgUrl, from the first returned
				// file. Other codes change nothing and show no message, so a path from an earlier
				// upload stays in place.
				if(code.equals("0000")){
					if(response==null){
						return;
					}

					String filePath = response.getFiles().get(0).getFilePath();
					mImgUrl = filePath;

				}

			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();

		// Page statistics are started here and paired with the call in onPause.
		MobclickAgent.onResume(this);//友盟统计页面
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

}
