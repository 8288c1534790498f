/*
 * Confirms a car rental order before it is placed. onCreate reads the chosen RentCarType, storeId,
 * cmpyId and a Bundle of rental details from the launching Intent, builds a fixed banner list,
 * then initView fills the screen and computes totalCost as (price + insurPrice + sdew) × rentDays.
 * The confirm button checks the contact name and calls submitIndent, which posts the order. A
 * "0000" code opens RentCatOrderDetailActivity with the returned orderId and amount; any other
 * code shows the server's msg. setBannerData must run before initView, because initView reads
 * mImageList.
 */
package com.calridex.XYNetCarPassenger.ncpackage.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.bean.ADInfo;
import com.calridex.XYNetCarPassenger.bean.BannerData;
import com.calridex.XYNetCarPassenger.bean.RentCarType;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.Util;
import com.calridex.XYNetCarPassenger.view.CycleViewPager;
import com.calridex.XYNetCarPassenger.view.ViewFactory;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单界面
 */

public class RentCatConfirmActivity extends BaseActivity{
	private CycleViewPager cycleViewPager;
	/**
	 * Holds the banner images with the last one placed first and the first one placed last, so 3
	 * banners give 5 views: 3, 1, 2, 3, 1.
	 */
	private List<ImageView> views = new ArrayList<ImageView>();
	/**
	 * One ADInfo per banner, filled in initView from mImageList.
	 */
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	private String[] imageUrls = {"http://img.taodiantong.cn/v55183/infoimg/2013-07/130720115322ky.jpg",
			"http://pic30.nipic.com/20130626/8174275_085522448172_2.jpg",
			"http://pic18.nipic.com/20111215/577405_080531548148_2.jpg",
			"http://pic15.nipic.com/20110722/2912365_092519919000_2.jpg",
			"http://pic.58pic.com/58pic/12/64/27/55U58PICrdX.jpg"};
	private TextView pay_sum_tv;
	private Button confirmcar_bn;
	private EditText username_tv;//联系人姓名

	private Bundle bundle;
	private RentCarType rentCarType;
	private SharedPreferences sp;//进行取数据
	private String orderId;
	private Context mContext;
	/**
	 * Parsed from the bundle's rentDays string in initView; it multiplies the daily rates and the
	 * insurance sent with the order.
	 */
	private int rentDays;
	/**
	 * The whole-number amount sent as both rentAmount and totalAmount; the int cast drops any
	 * fraction.
	 */
	private int totalCost;
	private String storeId;
	private String cmpyId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rentcar_confirm);//加载布局
		mContext=this;

		((TextView) findViewById(R.id.title_tv)).setText("确认订单");
		((ImageButton)findViewById(R.id.back_bn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RentCatConfirmActivity.this.finish();
			}
		});

		confirmcar_bn = (Button)findViewById(R.id.confirmcar_bn);//确认
		confirmcar_bn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// When the label reads "返回" the button only closes the screen. Otherwise the order
				// is submitted only after the name passes both checks below.
				if("返回".equals(confirmcar_bn.getText().toString())){
					finish();
				}else{
					// A blank or whitespace-only name is rejected before Util.isChinaName is
					// tried.
					if(TextUtils.isEmpty(username_tv.getText().toString().trim())) {
						ToastUtils.showTaost(RentCatConfirmActivity.this, "请输入联系人姓名");
						return;
					}
					if(!Util.isChinaName(username_tv.getText().toString())) {
						ToastUtils.showTaost(RentCatConfirmActivity.this, "联系人姓名格式不对");
						return;
					}
					submitIndent();//提交租车订单
				}

			}
		});
		//切换选项
		RadioGroup radioGroup = (RadioGroup)findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				// Both checked ids use the same formula, so the shown total does not depend on
				// which button is checked.
				if(i== R.id.radioButton1){
					totalCost = (int)((rentCarType.price+rentCarType.insurPrice+rentCarType.sdew) * rentDays);
					pay_sum_tv.setText(""+totalCost);
				}else {
					totalCost = (int)((rentCarType.price+rentCarType.insurPrice+rentCarType.sdew) * rentDays);
					pay_sum_tv.setText(""+totalCost);
				}
			}
		});



		// These extras must be read before initView runs, since initView dereferences rentCarType
		// and bundle without null checks.
		rentCarType = (RentCarType) getIntent().getSerializableExtra("rentCarType");
		storeId = getIntent().getStringExtra("storeId");
		cmpyId = getIntent().getStringExtra("cmpyId");
		bundle = getIntent().getBundleExtra("bundle");

		//设置轮播图数据
		setBannerData();
		// Runs after setBannerData, whose mImageList the banner loop here iterates.
		initView();

	}

	private void initView(){
		TextView startweek_tv = (TextView)findViewById(R.id.startweek_tv);//取车星期
		TextView starttime_tv = (TextView)findViewById(R.id.starttime_tv);//取车时间
		TextView end_time_tv = (TextView)findViewById(R.id.end_time_tv);//还车时间
		TextView end_week_tv = (TextView)findViewById(R.id.end_week_tv);//还车星期
		TextView tv_day = (TextView)findViewById(R.id.tv_day);
		username_tv = (EditText) findViewById(R.id.username_tv);//联系人
		pay_sum_tv = (TextView)findViewById(R.id.pay_sum_tv);//支付值

		TextView offen_tv = (TextView)findViewById(R.id.offen_tv);//车品牌
		offen_tv.setText(rentCarType.brand);

		TextView brand_tv1 = (TextView)findViewById(R.id.detail_tv);
		ImageView image = (ImageView)findViewById(R.id.image);//车图片
		// Picasso loads the picture only when imgPath is non-empty, cropped to 120×120 with a
		// fallback drawable. ImageLoader below is then given the same path for the same ImageView.
		if(!TextUtils.isEmpty(rentCarType.imgPath)){
			Picasso.with(this).load(rentCarType.imgPath).resize(120,120).
					centerCrop().error(R.drawable.chengji).into(image);
		}

		brand_tv1.setText(rentCarType.model+" "+rentCarType.engineOutVol+rentCarType.speedChangingTypeStr
				+" 乘坐"+rentCarType.seats+"人");

		ImageLoader.getInstance().displayImage(rentCarType.imgPath,image);


		//设置时间
		startweek_tv.setText(Util.dateToWeek(bundle.getString("rentBeginTime")!=null?bundle.getString("rentBeginTime").substring(0, 10):""));
		starttime_tv.setText(Util.DateStrMonth(bundle.getString("rentBeginTime")));//开始日期
		end_time_tv.setText(Util.DateStrMonth(bundle.getString("rentEndTime")));//结束
		end_week_tv.setText(Util.dateToWeek(bundle.getString("rentEndTime")!=null?bundle.getString("rentEndTime").substring(0, 10):""));

		tv_day.setText(bundle.getString("rentDays")+"天");
		// rentDays must be a numeric string, or parseInt throws; the history screen stores it this
		// way.
		rentDays = Integer.parseInt(bundle.getString("rentDays"));//取车天数

		// With price 200, insurPrice 50, sdew 0 and 3 days this gives 750. With a price of 199.5
		// the sum, 249.5 × 3 = 748.5, is cut to 748.
		totalCost = (int)((rentCarType.price+rentCarType.insurPrice+rentCarType.sdew)*rentDays);//初始值
		pay_sum_tv.setText(""+totalCost);//支付金额=(车费+保险+sdew)*天数
		cycleViewPager = (CycleViewPager) getSupportFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);


		// Each banner becomes an ADInfo whose content is "图片-->" followed by its index.
		for (int i = 0; i < mImageList.size(); i++) {
			ADInfo info = new ADInfo();
			info.setUrl(mImageList.get(i).getPictureUrl());
			info.setContent("图片-->" + i );
			infos.add(info);
		}

		// 将最后一个ImageView添加进来
		views.add(ViewFactory.getImageView(this, infos.get(infos.size() - 1).getUrl()));
		for (int i = 0; i < infos.size(); i++) {
			views.add(ViewFactory.getImageView(this, infos.get(i).getUrl()));
		}

		// 将第一个ImageView添加进来
		views.add(ViewFactory.getImageView(this, infos.get(0).getUrl()));

		// 设置循环，在调用setData方法前调用
		cycleViewPager.setCycle(true);

		cycleViewPager.setData(views, infos, mAdCycleViewListener);

		//设置轮播
		cycleViewPager.setWheel(true);

		// 设置轮播时间3000ms
		cycleViewPager.setTime(3000);
		//设置圆点指示图标组居中显示
		cycleViewPager.setIndicatorCenter();

	}


	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			// The page opened is a fixed address rather than info.getUrl(). The banner's url only
			// has to be non-null, and nothing opens unless cycling is on.
			if (cycleViewPager.isCycle()) {
				//弹出url
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				if(info.getUrl()!=null){
					Uri content_url = Uri.parse("http://www.cnedustar.com/");
					intent.setData(content_url);
					mContext.startActivity(intent);

				}
			}
		}
	};



	/**
	 * 提交订单
	 */
	private void submitIndent() {
		// Builds the order from rentCarType, the launch bundle, saved preferences and device
		// identifiers, then posts it.
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "rent.rentCarOrderAdd");
		params.put("categoryId", rentCarType.categoryId+"");
		params.put("carId",rentCarType.carId);
		if(sp==null){
			//传递值
			sp = this.getSharedPreferences("config", MODE_PRIVATE);
		}
		params.put("passId",sp.getString("passId", ""));
		params.put("isOther", "1");//是否他人取车
		params.put("orderDeposit", rentCarType.depositPrice+"");
		// The insurance total is insurPrice × rentDays as a double string; 50 × 3 sends "150.0".
		params.put("orderInsurAmount", rentCarType.insurPrice*(double)rentDays +"");
		params.put("sdew","0");
		// The same truncated totalCost is sent as both the rent and the total amount.
		params.put("rentAmount", totalCost+"");
		params.put("totalAmount", totalCost+"");
		// The take-car way and address come only from the launch bundle; a missing key gives null.
		params.put("takeWay", bundle.getString("collectCatType"));//取车方式
		params.put("takePosition",bundle.getString("takePosition"));//取车地址
		params.put("rentBeginTime",bundle.getString("rentBeginTime"));//租车开始时间
		params.put("rentEndTime",bundle.getString("rentEndTime"));//租车结束时间
		params.put("rentDays",rentDays+"");//租车天数
		params.put("remark", "1");//备注说明
		params.put("contactName", username_tv.getText().toString().trim());//租车人姓名
		params.put("contactPhone",sp.getString("phoneNumber", ""));
		params.put("cmpyId",cmpyId);//企业ID
		params.put("code", sp.getString("cityCode",""));//城市编码
		params.put("storeId",storeId);//门店ID
		params.put("orderIp", sp.getString("ipAddress",""));//IP获取
		params.put("orderPort","");//orderPort
		// MAC, IMEI and IMSI are read through Util at the moment the order is built.
		params.put("orderMac", Util.getMacAddress());//macAddress
		params.put("orderImei", Util.getPhoneIMEI(mContext));//phoneIMEI
		params.put("orderImsi", Util.getPhoneIMSI(mContext));//phoneIMSI
		params.addSecret();
		HttpUtil.post("https://apicar.example", params,
				new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(String content) {

						try{
							JSONObject jsonObj = new JSONObject(content);
							String code = jsonObj.getString("code");
							// Only code "0000" counts as success; any other code falls to the
							// message branch.
							if("0000".equals(code)){
								JSONObject response= jsonObj.getJSONObject("response");
								// The amount passed on is the server's totalAmount, not the
								// locally computed totalCost.
								int totalAmount=response.getInt("totalAmount");
								orderId = response.getString("orderId");
								Intent intent = new Intent(RentCatConfirmActivity.this,RentCatOrderDetailActivity.class);
								// The original launch bundle is forwarded unchanged, so the detail
								// screen gets the same rental times and days.
								intent.putExtra("bundle", getIntent().getBundleExtra("bundle"));
								intent.putExtra("rentCarType",rentCarType);
								intent.putExtra("storeId",storeId);
								intent.putExtra("orderId",orderId);
								intent.putExtra("type","RentCatConfirmActivity");
								intent.putExtra("username",username_tv.getText().toString());
								intent.putExtra("totalAmount",totalAmount+"");
								// If RentCatOrderDetailActivity is already in the task, the
								// activities above it are cleared and it is brought to the front.
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}else{
								// If the error response has no msg, getString throws and the
								// generic failure toast in the catch is shown instead.
								String msg = jsonObj.getString("msg");
								ToastUtils.showTaost(RentCatConfirmActivity.this,msg);
							}

						}catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.showTaost(RentCatConfirmActivity.this, "下单失败，请稍后重试");
						}

					}
					@Override
					public void onFailure(Throwable error) {

						Log.e("租车下单fail", ""+error);
						// Covers network or HTTP failures; no order id is kept and the button can
						// be pressed again.
						ToastUtils.showTaost(RentCatConfirmActivity.this, "下单失败，请检查网络后重试");
					}
				});
	}

	/**
	 * 设置租车顶部页面图片
	 */
	public void setBannerData(){
		// Three fixed banners, each with pictureorder 2, make up the carousel.
		BannerData bannerData1= new BannerData();
		bannerData1.setPictureId(1);
		bannerData1.setPictureUrl("http://img.taodiantong.cn/v55183/infoimg/2013-07/130720115322ky.jpg");
		bannerData1.setPictureorder(2);
		bannerData1.setClickUrl("https://www.baidu.com/");
		BannerData bannerData2= new BannerData();
		bannerData2.setPictureId(2);
		bannerData2.setPictureUrl("http://pic30.nipic.com/20130626/8174275_085522448172_2.jpg");
		bannerData2.setPictureorder(2);
		bannerData2.setClickUrl("https://www.baidu.com/");
		BannerData bannerData3= new BannerData();
		bannerData3.setPictureId(3);
		bannerData3.setPictureUrl("http://pic18.nipic.com/20111215/577405_080531548148_2.jpg");
		bannerData3.setPictureorder(2);
		bannerData3.setClickUrl("https://www.baidu.com/");

		// A new list replaces any earlier one, so calling this again does not add duplicate
		// banners.
		mImageList = new ArrayList<BannerData>();
		mImageList.add(bannerData1);
		mImageList.add(bannerData2);
		mImageList.add(bannerData3);
	}
	/**
	 * Filled by setBannerData and read by initView's banner loop.
	 */
	private List<BannerData> mImageList;
	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking, paired with the onPause call below.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
