/*
 * Manages the passenger's emergency contacts: it lists them from the server, adds one picked from
 * the phone's contacts, and deletes one on long press after a confirmation dialog. onCreate loads
 * passId, the token and the phone number from the "config" preferences and calls removeBlackList,
 * which fetches the list into the shared list field and rebuilds the adapter. Adding goes through
 * the contact picker and onActivityResult, which rejects contacts with no number or with a name
 * already listed before calling contactsTask with type "0". Deleting calls contactsTask with type
 * "1". After a success code, contactsTask calls removeBlackList again, so the screen reflects the
 * server; leaving through the back button or the back key sets result code 1.
 */
package com.calridex.XYNetCarPassenger.controller.setting.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.controller.setting.gsonfile.AddContactFile;
import com.calridex.XYNetCarPassenger.controller.setting.gsonfile.SearchContactsFile;
import com.calridex.XYNetCarPassenger.utils.GsonFrame;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 紧急联系人设置
 *
 */

public class SettingContactActivity extends BaseActivity implements AdapterView.OnItemLongClickListener, View.OnClickListener {
    private RelativeLayout add;
    private ImageView back;
    /**
     * Shared by the adapter, the duplicate check in onActivityResult, the five-item limit in
     * onClick and the delete handler; removeBlackList refills this same object in place.
     */
    private List<SearchContactsFile.Response> list = new ArrayList<>();
    private ListView listView;
    private Myadapter adapter;
    private String username;
    private String usernumber;
    private String passId;
    private String tokenId;
    /**
     * Set by the duplicate-name scan in onActivityResult; true when the picked name matches a
     * contact already in list.
     */
    private boolean check2;
    private String phoneNumber;
    private AlertDialog dialog;
    //删除联系人弹窗
    private TextView delDialogOk;
    private TextView delDialogCancel;
    /**
     * Records whether the last contactsTask call was an add (0) or a delete (1), so the shared
     * success handler picks the matching toast text.
     */
    private int check = 0;
    //紧急联系人弹窗
    private TextView addDialogOk;
    /**
     * Holder reused by removeBlackList while it copies each server record into list.
     */
    private SearchContactsFile.Response contactInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_contact);
        initView();
        initListener();
        SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
        passId = sp.getString("passId", "");
        tokenId = sp.getString("tocken", "");
        phoneNumber = sp.getString("phoneNumber", "");
        // The preferences must be read first, because this request sends passId and tokenId.
        removeBlackList();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.setting_contact_list);
        add = (RelativeLayout) findViewById(R.id.setting_contact_add);
        back = (ImageView) findViewById(R.id.setting_contact_back);
    }

    private void initListener() {
        add.setOnClickListener(this);
        listView.setOnItemLongClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // A new dialog is built on every long press. initDialog assigns delDialogOk and
        // delDialogCancel for the delete layout, so the listeners below can only be set after it
        // returns.
        initDialog(R.layout.setting_dialog_delete);
        delDialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is captured from this long press, so the entry deleted is the one
                // pressed. Its emgtInfoId travels in the name argument and phone is null.
                contactsTask("1", list.get(position).getEmgtInfoId(), null);
                dialog.dismiss();
            }
        });
        delDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Returning false leaves the long press unmarked as consumed.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_contact_add:
                // Five contacts is the cap: at exactly 5 the add dialog opens in place of the
                // picker; with fewer the picker path is taken.
                if (list.size() == 5) {
                    initDialog(R.layout.setting_dialog_add);
                } else {
                    // Without READ_CONTACTS the permission is requested and a toast shown, but the
                    // picker is not opened; the user has to tap add again after granting.
                    if (hasPermission(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CONTACTS)) {
                        Intent viaContacts = new Intent(Intent.ACTION_PICK,
                                ContactsContract.Contacts.CONTENT_URI);
                        // onActivityResult does not check this request code 0; it only checks that
                        // the result is RESULT_OK.
                        startActivityForResult(viaContacts, 0);
                    } else {
                        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_CONTACTS},1);
                        Toast.makeText(this, "如果拒绝授权,会导致应用无法正常使用", Toast.LENGTH_SHORT).show();
                    }

                }

                break;
            case R.id.setting_contact_back:
                // Result code 1 with an empty Intent is set both here and in onKeyDown, so the
                // caller sees the same result however the screen is closed.
                setResult(1,new Intent());
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 自定义弹窗
     */
    private void initDialog(int dialogViewLayout) {
        //实例化一个dialog对象
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        //获取定义好的布局文件
        dialog.setContentView(dialogViewLayout);
        //找到窗体
        Window window = dialog.getWindow();
        //获取设备的尺寸
        Display display = getWindowManager().getDefaultDisplay();
        //获取dialog的属性
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        //设置dialog的高度
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //设置dialog的宽度
        layoutParams.width = display.getWidth() / 3 * 2;
        //确认这个属性
        window.setAttributes(layoutParams);
        // For the delete layout only the views are looked up and the caller sets their listeners;
        // for the add layout the OK button only dismisses the dialog.
        if (dialogViewLayout == R.layout.setting_dialog_delete) {
            delDialogOk = (TextView) window.findViewById(R.id.setting_dialog_delete_ok);
            delDialogCancel = (TextView) window.findViewById(R.id.setting_dialog_delete_cancel);
        } else if (dialogViewLayout == R.layout.setting_dialog_add) {
            addDialogOk = (TextView) window.findViewById(R.id.setting_dialog_add_ok);
            addDialogOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as the user backing out of the picker, leaves the
        // list untouched.
        if (resultCode == Activity.RESULT_OK) {
            ContentResolver reContentResolverol = getContentResolver();
            Uri contactData = data.getData();
            @SuppressWarnings("deprecation")
            Cursor cursor = managedQuery(contactData, null, null, null, null);
            // The picked contact URI names one contact, so its first row gives the display name
            // and the _ID used in the phone query below.
            cursor.moveToFirst();
            username = cursor.getString(cursor.getColumnIndex("display_name"));
            String phoneId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            usernumber = null;
            // Every phone row for that contact id is read. The loop keeps overwriting usernumber,
            // so a contact with several numbers ends up with the last one returned.
            Cursor phone = reContentResolverol.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + phoneId, null, null);
            try {
                while (phone.moveToNext()) {
                    usernumber = phone.getString(phone
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
            } finally {
                // Closing in finally releases the cursor even if reading a column throws.
                phone.close();
            }
            // A contact with no phone rows leaves usernumber null and is rejected before any
            // request is sent.
            if (usernumber == null) {
                ToastUtils.showTaost(SettingContactActivity.this, "该联系人没有号码");
                return;
            }
            // Duplicates are judged by name only. The scan stops at the first listed contact with
            // the same name, and each miss sets check2 to false, so a true left over from an
            // earlier pick does not carry over.
            if (list.size() != 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (username.equals(list.get(i).getName())) {
                        check2 = true;
                        break;
                    } else {
                        check2 = false;
                    }
                }
                if (check2) {
                    ToastUtils.showTaost(SettingContactActivity.this, "联系人已在列表");
                } else {
                    // Spaces are removed from the number before sending, e.g. "12 34 56" becomes
                    // "123456".
                    contactsTask("0", username, usernumber.replace(" ", ""));
                }
            } else {
                contactsTask("0", username, usernumber.replace(" ", ""));
            }
        }
    }

    /**
     * Type "0" adds a contact from name and phone; type "1" deletes one, and then name carries the
     * emgtInfoId and phone is not sent.
     */
    private void contactsTask(String type, String name, String phone) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("passId", passId);
        params.put("tokenId", tokenId);
        if (type.equals("0")) {
            // check is set here, before the request goes out, and is read later in onSuccess to
            // choose between the add and the delete messages.
            check = 0;
            params.put("name", name);
            params.put("phone", phone);
            params.put("method", "passager.addContacts");
        } else if (type.equals("1")) {
            check = 1;
            params.put("emgtInfoId", name);
            params.put("method", "passager.delContacts");
        }
        params.addSecret();
        HttpUtil.post("https://api.ridehail.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                TLog.e("紧急联系\t" + response);
                GsonFrame<AddContactFile> gsonFrame = new GsonFrame<>();
                AddContactFile contactFile = gsonFrame.parseDataWithGson(response, AddContactFile.class);
                // On code "0000" the list is reloaded from the server. The toast below is chosen
                // separately from the msg field, where only "success" counts as success.
                if (contactFile.getCode().equals("0000")) {
                    removeBlackList();
                }
                String resString = contactFile.getMsg();
                String toastString = "";
                if (check == 0) {
                    if (resString.equals("success")) {
                        toastString = "添加成功";
                    } else {
                        toastString = "添加失败，请检查号码是否正确";
                    }
                } else {

                    if (resString.equals("success")) {
                        toastString = "刪除成功";
                    } else {
                        toastString = "刪除失败";
                    }
                }
                ToastUtils.showTaost(SettingContactActivity.this, toastString);
            }

            @Override
            public void onFailure(Throwable error) {
                Toast.makeText(SettingContactActivity.this, "网络请求超时 " + error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 查询紧急联系人列表
     */
    private void removeBlackList() {
        HttpRequestParams params = new HttpRequestParams();
        params.put("passId", passId);
        params.put("tokenId", tokenId);
        params.put("method", "passager.selectContacts");
        params.addSecret();
        HttpUtil.post("https://api.ridehail.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                GsonFrame<SearchContactsFile> gsonFrame = new GsonFrame<>();
                SearchContactsFile searchContactsFile = gsonFrame.parseDataWithGson(response, SearchContactsFile.class);
                // A non-empty response replaces the contents of list with copies of each record's
                // name, phone and emgtInfoId. An empty one clears list, so deleting the last
                // contact empties the screen.
                if (searchContactsFile.getResponse().size() != 0) {
                    if (list.size() != 0) {
                        list.clear();
                    }
                    for (int i = 0; i < searchContactsFile.getResponse().size(); i++) {
                        // Response is an inner class, so each copy has to be created through a new
                        // SearchContactsFile instance.
                        contactInfo = new SearchContactsFile().new Response();
                        contactInfo.setName(searchContactsFile.getResponse().get(i).getName());
                        contactInfo.setPhone(searchContactsFile.getResponse().get(i).getPhone());
                        contactInfo.setEmgtInfoId(searchContactsFile.getResponse().get(i).getEmgtInfoId());
                        list.add(contactInfo);
                    }
                } else {
                    list.clear();
                }
                // A new adapter is set on every reload, bound to the same list object.
                adapter = new Myadapter(SettingContactActivity.this, list);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable error) {
                Toast.makeText(SettingContactActivity.this, "网络请求超时 " + error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Adapter over the list passed in; it keeps that reference rather than a copy, so edits to the
     * activity's list show after notifyDataSetChanged or a new setAdapter.
     */
    class Myadapter extends BaseAdapter {
        private List<SearchContactsFile.Response> list;
        private Context context;

        public Myadapter(Context context, List<SearchContactsFile.Response> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View mView = LayoutInflater.from(context).inflate(R.layout.setting_contact_item, null);
            TextView name = (TextView) mView.findViewById(R.id.setting_contact_item_name);
            TextView number = (TextView) mView.findViewById(R.id.setting_contact_item_number);
            name.setText(list.get(position).getName());
            number.setText(list.get(position).getPhone());
            return mView;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sets the same result code 1 as the back button before finishing; the event
        // is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            setResult(1,new Intent());
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
