/*
 * Fetches the charter car types and returns the picked one to the calling form. onCreate wires the
 * back button and the row click, then starts the request, whose success handler refills two
 * parallel lists and notifies the adapter. A row click reads the JSON object at the same index and
 * finishes with the result.
 */
package com.calridex.XYNetCarPassenger.ncpackage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * "选择车型" of the charter forms: the charter car types (charter.getCarTypeList). A pick returns
 * result code 1 with chartType (name), chartTypeId, manNum (seats) and maxManNum (most
 * passengers per car).
 */
public class ChoiseCarActivity extends BaseActivity {

    /**
     * carTypes and names stay index-aligned: entry i of names is the label for the object at i,
     * which is how a clicked position finds its car type.
     */
    private List<JSONObject> carTypes = new ArrayList<JSONObject>();
    private List<String> names = new ArrayList<String>();
    /**
     * Backed directly by names, so changes to that list show only after notifyDataSetChanged.
     */
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choise_car);
        findViewById(R.id.choise_car_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.choise_car_list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject carType = carTypes.get(position);
                Intent intent = new Intent();
                // optString gives an empty string for a missing key, so a missing key yields an
                // empty extra rather than null.
                intent.putExtra("chartType", carType.optString("carTypeName"));
                intent.putExtra("chartTypeId", carType.optString("carTypeId"));
                intent.putExtra("manNum", carType.optString("manNum"));
                intent.putExtra("maxManNum", carType.optString("maxManNum"));
                // Result code 1, not RESULT_OK (-1), marks a pick; leaving by back sets no result,
                // so the caller receives RESULT_CANCELED.
                setResult(1, intent);
                finish();
            }
        });
        getCarTypes();
    }

    private void getCarTypes() {
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "charter.getCarTypeList");
        params.addSecret();
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    if ("0000".equals(jsonObject.getString("code"))) {
                        JSONArray response = jsonObject.getJSONArray("response");
                        // Both lists are cleared together before refilling so they stay aligned.
                        carTypes.clear();
                        names.clear();
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject carType = response.getJSONObject(i);
                            carTypes.add(carType);
                            // Label example: carTypeName 商务车 and maxManNum 7 give 商务车（最多乘坐7人）.
                            // getString throws when either key is missing, jumping to the catch
                            // with the lists partly filled and the adapter not notified.
                            names.add(carType.getString("carTypeName") + "（最多乘坐" + carType.getString("maxManNum") + "人）");
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showTaost(ChoiseCarActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                ToastUtils.showTaost(ChoiseCarActivity.this, "网络错误，请检查网络");
            }
        });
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
