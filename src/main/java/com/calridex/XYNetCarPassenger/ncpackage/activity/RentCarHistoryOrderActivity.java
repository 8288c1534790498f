/*
 * Shows the passenger's rental order history as a paged list. onCreate binds an XListView to a
 * CustomAdapter that shares the activity's list object, then calls initData for page 1. Each
 * pull-up in onLoadMore moves pageNo forward and calls initData again. initData posts the stored
 * passId and page to the server, keeps the returned totalPage, appends the parsed RentCarType
 * records to the shared list and refreshes the adapter; on failure it steps pageNo back. Tapping a
 * row packs that order into an Intent for RentCatOrderDetailActivity.
 */
package com.calridex.XYNetCarPassenger.ncpackage.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.bean.RentCarType;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 租车历史订单
 */
public class RentCarHistoryOrderActivity extends BaseActivity {

	private XListView xListView; //历史订单
	private SharedPreferences sp;//进行取数据
	private CustomAdapter adapter;//适配器

	/**
	 * The same object is handed to CustomAdapter, so appending here in initData and then calling
	 * notifyDataSetChanged is how each new page reaches the screen.
	 */
	List<RentCarType> list = new ArrayList<RentCarType>();
	private RentCarType rentCarType;

	int pageNo = 1;//当前页数默认为1
	int pageSize = 50;//每页数量默认为50
	/**
	 * Replaced by every successful response; onLoadMore compares pageNo against it so no request
	 * is sent for a page past the end.
	 */
	int totalPage = 1;//总页数默认为1

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rentcar_historyorder);//加载布局
		AppApplication.getApp().addActivity(this);//保存每次加载知道界面销毁的生命周期
		list.clear();
		//返回上一级
		((TextView) findViewById(R.id.title_tv)).setText("租车订单");
		((ImageButton)findViewById(R.id.back_bn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RentCarHistoryOrderActivity.this.finish();
			}
		});

		xListView=findViewById(R.id.xListView);
		//创建适配器,填入最新数据
		adapter = new CustomAdapter(list, this);
		xListView.setAdapter(adapter);
		//不允许下拉刷新
		xListView.setPullRefreshEnable(false);
		//允许上拉获取数据
		xListView.setPullLoadEnable(true);
		//设置回调事件
		xListView.setXListViewListener(new XListView.IXListViewListener() {
			//当刷新时执行的
			@Override
			public void onRefresh() {

			}
			//当更多时执行的
			@Override
			public void onLoadMore() {
				// pageNo is bumped before the check; only a failed request rolls it back. With
				// totalPage 2, the first pull asks for page 2. The next pull makes pageNo 3, stops the
				// footer and sends nothing, and each later pull only raises pageNo further.
				pageNo=pageNo+1;
				if(pageNo>totalPage) {
					//已获取最大值了，停止获取数据
					xListView.stopLoadMore();
					return;
				}
				// pageNo already holds the next page to fetch, so this appends that page's records
				// after the ones already shown.
				initData();
			}
		});

		//设置点击事件
		xListView.setOnItemClickListener(rentCarOrderItemClick);
		//加数据
		initData();

	}


	/**
	 * Reads rows straight from the list it was given, so getCount follows the activity's list as
	 * pages are added; getItem and getItemId return fixed values, and the click listener reads the
	 * activity's list itself.
	 */
	public class CustomAdapter extends BaseAdapter{

		private Context context;
		private List<RentCarType> list;

		public CustomAdapter(List<RentCarType> list,Context context){
			this.list=list;
			this.context=context;

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// A recycled row is reused and a new one is inflated only when none is passed in;
			// every field below is then rewritten, so a reused row shows no leftover data.
			if(view==null){
				view = View.inflate(context,R.layout.activity_rentcar_historyorder_item,null);
			}

			TextView orderId_tv = (TextView)view.findViewById(R.id.orderId_tv);//订单号
			TextView orderStatus_tv = (TextView)view.findViewById(R.id.orderStatus_tv);//订单状态
			TextView carBrand_tv = (TextView)view.findViewById(R.id.carbrand_tv);//品牌
			TextView configuration_tv = (TextView)view.findViewById(R.id.configuration_tv);//车辆配置
			TextView getCar_tv = (TextView)view.findViewById(R.id.getCar_tv);//取车时间
			TextView takeAddr_tv = (TextView)view.findViewById(R.id.takeAddr_tv);//取车地址
			TextView endAddr_tv = (TextView)view.findViewById(R.id.endAddr_tv);//还车地址
			ImageView CarCion = (ImageView)view.findViewById(R.id.carCion_iv);//车图标

			String carBrand = list.get(i).brand+" "+list.get(i).model;
			// With engineOutVol "1.5L", speedChangingTypeStr "自动" and seats 5 this gives
			// "1.5L|自动|乘坐5人".
			String configuration = list.get(i).engineOutVol +"|"+ list.get(i).speedChangingTypeStr +"|"+
					"乘坐"+ list.get(i).seats +"人"; //汽车配置

			orderId_tv.setText(list.get(i).orderId);
			// Only a payStatusStr of exactly "1" shows unpaid; any other value, null included,
			// shows paid, because equals is called on the constant.
			if("1".equals(list.get(i).getPayStatusStr())){
				orderStatus_tv.setText("未支付");
			}else{
				orderStatus_tv.setText("已支付");
			}

			carBrand_tv.setText(carBrand);//车品牌
			configuration_tv.setText(configuration);
			getCar_tv.setText(list.get(i).rentBeginTime);
			takeAddr_tv.setText(list.get(i).takePosition);
			endAddr_tv.setText(list.get(i).takePosition);
			// Universal Image Loader fetches the car picture into the row's icon asynchronously.
			ImageLoader.getInstance().displayImage(list.get(i).imgPath,CarCion);//车图片呈现
			return view;
		}
	}
	/**
	 * 跳转到详情界面
	 */
	private AdapterView.OnItemClickListener rentCarOrderItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			Intent intent = new Intent();
			intent.setClass(RentCarHistoryOrderActivity.this, RentCatOrderDetailActivity.class);
			// 列表有头部视图，位置需减一
			rentCarType = list.get(i-1);
			//通过Bundle来设置
			Bundle bund = new Bundle();
			bund.putString("rentBeginTime",rentCarType.getRentBeginTime());
			bund.putString("rentEndTime",rentCarType.getRentEndTime());
			// rentDays is turned into a string here, the form in which RentCatConfirmActivity's
			// parseInt also reads this key.
			bund.putString("rentDays",rentCarType.getRentDays()+"");


			intent.putExtra("bundle", bund);
			intent.putExtra("rentCarType",rentCarType);
			intent.putExtra("orderId",rentCarType.getOrderId());
			// The type extra carries this class's simple name, the same key RentCatConfirmActivity
			// fills with its own name.
			intent.putExtra("type","RentCarHistoryOrderActivity");
			intent.putExtra("username","");
			intent.putExtra("totalAmount",rentCarType.getRentAmount()+"");//总价
			intent.putExtra("payStatusStr",rentCarType.getPayStatusStr());//支付状态
			intent.putExtra("orderStatusStr",rentCarType.getOrderStatusStr());//订单状态
			startActivity(intent);
		}
	};



	/**
	 * 1.封装租车历史订单请求参数
	 * 2.获得租车历史订单 json 数据
	 * 3.解析拿数据
	 */
	private void initData() {
		HttpRequestParams params = new HttpRequestParams();
		// SharedPreferences is opened on the first request and reused for every later page.
		if(sp==null){
			sp = this.getSharedPreferences("config", MODE_PRIVATE);
		}
		// passId falls back to "" when none has been stored.
		params.put("passId", sp.getString("passId", ""));
		params.put("pageNo", pageNo+"");
		params.put("pageSize", pageSize+"");
		params.put("method", "rent.getRentOrderInfoByPassId");
		params.addSecret();
		HttpUtil.post("https://apicar.example", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Gson gson = new Gson();
				try {
					//获取json
					JSONObject jsonObject = new JSONObject(content);
					JSONObject response=jsonObject.getJSONObject("response");
					// totalPage is stored before the result array is read, so it is kept even if
					// reading "result" then fails.
					totalPage=response.getInt("totalPage");//总页数
					JSONArray result=response.getJSONArray("result");//信息
					//转字符串转化为list类型
					list.addAll(gson.<List<RentCarType>>fromJson(result.toString(), new TypeToken<List<RentCarType>>() {}.getType()));
					xListView.stopLoadMore();
					// The adapter is refreshed only when the list holds at least one order, so an
					// empty first page leaves the view untouched.
					if(list.size() > 0) {
						adapter.notifyDataSetChanged();
					}
				}catch (JSONException e) {
					e.printStackTrace();
					// The rollback never takes pageNo below 1. If loading page 3 fails, pageNo
					// returns to 2, and the next pull asks for page 3 again.
					if(pageNo>1) {
						pageNo=pageNo-1;
					}
					xListView.stopLoadMore();
					ToastUtils.showTaost(RentCarHistoryOrderActivity.this, "获取数据失败");
				}

			}
			@Override
			public void onFailure(Throwable error) {
				Log.e("租车历史行程fail", "=  "+error);
				error.printStackTrace();
				if(pageNo>1) {
					pageNo=pageNo-1;
				}
				xListView.stopLoadMore();
			}
		});
	}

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
