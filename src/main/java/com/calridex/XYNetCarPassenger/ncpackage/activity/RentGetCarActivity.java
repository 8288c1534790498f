/*
 * Shows the cars a rental store offers for the requested period and passes the picked car on to
 * the confirm screen. onCreate reads storeId and cmpyId from the launching intent and keeps them
 * for both the request and the next screen's extras. The success handler refills carList, which
 * CarAdapter reads on every call, and toggles the empty text; a row click takes the car at the
 * same index.
 */
package com.calridex.XYNetCarPassenger.ncpackage.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.bean.RentCarType;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * "选择车型": the cars of the chosen rental store (rent.getRentCarList, by storeId and cmpyId, for
 * the rent period). Picking one opens RentCatConfirmActivity with the car ("rentCarType"), the
 * store and the booking bundle the rental form passed in.
 */
public class RentGetCarActivity extends BaseActivity {

    /**
     * Shared by CarAdapter and the click listener; it is refilled only in the response handler,
     * followed by notifyDataSetChanged, so positions stay in step.
     */
    private List<RentCarType> carList = new ArrayList<RentCarType>();
    private CarAdapter adapter;
    private TextView emptyTv;
    private String storeId;
    private String cmpyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rent_get_car);
        // Kept in fields because both getCarList and the row click need them.
        storeId = getIntent().getStringExtra("storeId");
        cmpyId = getIntent().getStringExtra("cmpyId");

        findViewById(R.id.rent_get_car_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyTv = (TextView) findViewById(R.id.rent_get_car_empty);
        ListView listView = (ListView) findViewById(R.id.rent_get_car_list);
        adapter = new CarAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(RentGetCarActivity.this, RentCatConfirmActivity.class);
                intent.putExtra("rentCarType", carList.get(position));
                intent.putExtra("storeId", storeId);
                intent.putExtra("cmpyId", cmpyId);
                // The booking bundle is forwarded untouched; this screen reads only rentBeginTime
                // and rentEndTime from its own extras.
                intent.putExtra("bundle", getIntent().getBundleExtra("bundle"));
                startActivity(intent);
            }
        });
        getCarList();
    }

    private void getCarList() {
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "rent.getRentCarList");
        params.put("storeId", storeId);
        params.put("cmpyId", cmpyId);
        params.put("rentBeginTime", getIntent().getStringExtra("rentBeginTime"));
        params.put("rentEndTime", getIntent().getStringExtra("rentEndTime"));
        params.addSecret();
        HttpUtil.post("https://apicar.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    if ("0000".equals(jsonObject.getString("code"))) {
                        // Cars sit at response.result; that array is turned back into text so Gson
                        // can map it into RentCarType objects, with a TypeToken to keep the
                        // element type.
                        String result = jsonObject.getJSONObject("response").getJSONArray("result").toString();
                        List<RentCarType> cars = new Gson().fromJson(result, new TypeToken<List<RentCarType>>() {
                        }.getType());
                        // Clearing and refilling the same list object the adapter reads means only
                        // a notify is needed.
                        carList.clear();
                        carList.addAll(cars);
                        adapter.notifyDataSetChanged();
                        // The empty text changes only here, so it keeps its layout state until the
                        // first successful reply, and errors leave it alone.
                        emptyTv.setVisibility(carList.isEmpty() ? View.VISIBLE : View.GONE);
                    } else {
                        // A non-0000 code shows the server's msg and leaves the previous list in
                        // place.
                        ToastUtils.showTaost(RentGetCarActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                ToastUtils.showTaost(RentGetCarActivity.this, "网络错误，请检查网络");
            }
        });
    }

    private class CarAdapter extends BaseAdapter {
        private Context context;

        CarAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return carList.size();
        }

        @Override
        public Object getItem(int position) {
            return carList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated only when no recycled row is given; every field below is rewritten each
                // time so a reused row shows no earlier car.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_rent_car, parent, false);
            }
            // Example texts: brand 大众 and model 朗逸 give 大众 朗逸; engineOutVol 1.6,
            // speedChangingTypeStr 自动 and seats 5 give 1.6自动 乘坐5人; price 199 gives ¥199/天.
            RentCarType car = carList.get(position);
            ((TextView) convertView.findViewById(R.id.rent_car_brand_tv)).setText(car.brand + " " + car.model);
            ((TextView) convertView.findViewById(R.id.rent_car_detail_tv)).setText(car.engineOutVol
                    + car.speedChangingTypeStr + " 乘坐" + car.seats + "人");
            ((TextView) convertView.findViewById(R.id.rent_car_price_tv)).setText("¥" + car.price + "/天");
            ImageView image = (ImageView) convertView.findViewById(R.id.rent_car_image);
            if (!TextUtils.isEmpty(car.imgPath)) {
                // Scaled to 120×120 and center-cropped so every thumbnail fills the same box.
                Picasso.with(context).load(car.imgPath).resize(120, 120).centerCrop().into(image);
            } else {
                // A recycled row may still have a Picasso load pending for another car; cancelling
                // it and clearing the drawable keeps the old picture off this row.
                Picasso.with(context).cancelRequest(image);
                image.setImageDrawable(null);
            }
            return convertView;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
