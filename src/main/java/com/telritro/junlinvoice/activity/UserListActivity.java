/*
 * Shows the user IDs of one group, passed in as the "groupid" extra, in a list whose rows can be
 * swiped open to delete them. It keeps that list in step with a remote service. On start, the IDs
 * cached in a SharedPreferences file named after the group are shown first. A query to the service
 * then replaces them when it answers, and the raw comma-separated string it returns is written
 * back to the cache. The group ID is compared with the device ID plus a suffix to choose the
 * primary or secondary API call and the screen that the add row opens. The network callbacks post
 * list changes, cache writes and error dialogs through runOnUiThread, and a delete drops the row
 * only after the service reports success.
 */
package com.telritro.junlinvoice.activity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telritro.junlinvoice.R;
import com.telritro.junlinvoice.VoiceprintApi;
import com.telritro.junlinvoice.bean.DeletBean;
import com.telritro.junlinvoice.bean.UserLisaBean;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户列表
 */

public class UserListActivity extends AppCompatActivity {
    /**
     * Preferences file named after groupId; it holds a single key, also groupId, whose value is
     * the comma-separated user ID list, e.g. "u1,u2".
     */
    private SharedPreferences prefs;
    /**
     * Editor shared by saveString and saveUserList; both clear it before putting, so each commit
     * leaves only the one group key in this file.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Filled by loadSavedUsers and given to the adapter when it is built; loadSavedUsers clears
     * and refills this same instance.
     */
    private List<String> userList;
    private RelativeLayout relativeLayout;
    /**
     * Group ID from the launching intent; it names the preferences file and key, and its suffix
     * after deviceId picks the API calls and the screen to open.
     */
    private String groupId;
    /**
     * Request code of the last screen started for a result: 1 when ReadActivity is started, 0 for
     * TimesEnrollActivity.
     */
    private int requestcode;
    /**
     * Device ID from TelephonyManager; group IDs are compared with it plus a suffix, e.g. "X" plus
     * "groupC1" gives "XgroupC1".
     */
    private String deviceId;
    private TextView textView;
    private UserAdapter adapter;
    private ImageView Imb_back;
    Dialog progressDialog;




    // 模拟响应内容
    private String jsonresponse = "{"
            +"\"head\": {"
            +"\"status\": 0"
            +"},"
            +"\"body\": {"
            +"\"userIds\": \"460\", "
            +"\"errorCode\": \"0\", "
            +"\"status\": \"success\", "
            +"\"userIdList\": ["
            +"{"
            +"\"userId\": \"zhuce6\""
            +"}"
            +"]"
            +"}"
            +"}";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The starter must put a "groupid" string in the extras; initview and the click handlers
        // call groupId.equals, so a null here throws.
        groupId = bundle.getString("groupid");
        Log.d("222222",groupId);
        // The layout is set first because initview looks up its views, and initview runs before
        // bindLisener because the listeners attach to those views and read deviceId.
        initview();
        bindLisener();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refills userList from the cached string each time the activity comes back from being
        // stopped.
        loadSavedUsers(groupId);
    }

    /**
         * 加载列表视图
     */

    private ListView lv_userid;

    private void initview() {
        Imb_back = (ImageView) findViewById(R.id.userlist_back);
        lv_userid = (ListView) findViewById(R.id.useridlist);
        relativeLayout = (RelativeLayout) findViewById(R.id.relativeenroll);
        textView = (TextView) findViewById(R.id.userlist_textview);
        // userList must exist before loadSavedUsers fills it and before the adapter is built on
        // it.
        userList = new ArrayList<String>();
        // prefs and its editor are set before loadSavedUsers and any save call, since both use
        // them.
        prefs = getSharedPreferences(groupId, MODE_PRIVATE);
        prefsEditor = prefs.edit();
        loadSavedUsers(groupId);
        // deviceId is needed by the group test below and later by the click handlers and
        // onActivityResult.
        deviceId = getDeviceId(this);
        adapter = new UserAdapter(this, userList);
        lv_userid.setAdapter(adapter);
        Log.d("hahiuhihiihiih",groupId);
        // Only the groupC1 group is queried through the secondary call; every other group ID goes
        // to the primary one. The cached list already set on the adapter stays shown until the
        // query answers.
        if (groupId.equals(deviceId+"groupC1")){
            queryUserListGroupC(groupId);
        }else {
            queryUserList(groupId);
        }

    }

    /**
     * 从SharedPreferences加载用户列表
     */
    private void loadSavedUsers(String groupId) {
        // A missing key gives "", and both "" and "[]" mean no users, so the list is left empty.
        String userstring = prefs.getString(groupId, "");
        // Earlier contents are cleared first, so repeated calls from onRestart don't duplicate
        // entries.
        userList.clear();
        if (!userstring.equals("[]") && !userstring.equals("")) {
            // The cached string is split on commas, e.g. "u1,u2" adds u1 and then u2.
            String[] userse = userstring.split(",");
            for (int i = 0; i < userse.length; i++) {
                userList.add(userse[i]);
            }
        }

    }

    private void bindLisener() {
        // The back icon and the title text both just close this screen.
        Imb_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // groupC1 opens ReadActivity with request code 1; any other group opens
                // TimesEnrollActivity with code 0. Both pass the group ID under "groupid", and
                // onActivityResult re-queries the list when they return.
                if (groupId.equals(deviceId+"groupC1")){
                    Log.d("ereerereerererer","我进来这里了");
                    Intent intent = new Intent(UserListActivity.this, ReadActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("groupid", groupId);
                    intent.putExtras(bundle);
                    requestcode = 1;
                    startActivityForResult(intent, requestcode);
                }else {
                    Intent intent = new Intent(UserListActivity.this, TimesEnrollActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("groupid", groupId);
                    intent.putExtras(bundle);
                    requestcode = 0;
                    startActivityForResult(intent, requestcode);
                }

            }
        });

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /***
     * 删除用户
     */
    private void deleteUser(final int position, final String groupId, final String userid) {

        // Asks the service through the primary delete call to remove userid from groupId; position
        // is the adapter row to drop if the service reports success.
        VoiceprintApi.deleteUserPrimary(groupId, userid, new Callback() {
            @Override
            public void onFailure(Call httpCall, IOException e) {
             // 删除响应失败
                runOnUiThread(new Runnable() {
                    // The request itself failed; the dialog touches views, so it is posted to the
                    // UI thread.
                    public void run() {
                        showErrorDialog("删除响应失败");
                    }
                });
            }

            @Override
            public void onResponse(Call httpCall, Response httpResponse) {

                // Dismissed as soon as any response arrives, whether or not it succeeded.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // A non-2xx HTTP status shows the generic delete error; a 2xx reply is parsed as
                // DeletBean, and only status "success" removes the row.
                if (httpResponse.isSuccessful()) {
                    try {
                        String str = new String(httpResponse.body().bytes());
                        Log.d("成员删除：", str);
                        Gson gson = new Gson();
                        DeletBean deletBean = gson.fromJson(str, DeletBean.class);
                        if (deletBean.getStatus().equals("success")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Removal, list refresh and cache rewrite all happen on the UI
                                    // thread, after the server has confirmed.
                                    adapter.removeItem(position);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showErrorDialog("删除失败");
                                }
                            });
                        }
                    } catch (IOException e1) {
                        // A read error on the body is only printed; no dialog is shown and the row
                        // stays.
                        e1.printStackTrace();
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorDialog("删除失败");
                        }
                    });
                }
            }
        });

    }

    /***
     * 删除其他组用户
     */


    private void deleteUserFromGroup(final int position, final String groupId, final String userid) {

        // Same flow as deleteUser, but through the secondary delete call; the row's delete button
        // sends every group except groupA1 and groupB1 here, groupC1 included.
        VoiceprintApi.deleteUserSecondary(groupId, userid, new Callback() {
            @Override
            public void onFailure(Call httpCall, IOException e) {
                // 删除响应失败
                runOnUiThread(new Runnable() {
                    public void run() {
                        showErrorDialog("删除响应失败");
                    }
                });
            }

            @Override
            public void onResponse(Call httpCall, Response httpResponse) {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (httpResponse.isSuccessful()) {
                    try {
                        String str = new String(httpResponse.body().bytes());
                        Log.d("成员删除：", str);
                        Gson gson = new Gson();
                        DeletBean deletBean = gson.fromJson(str, DeletBean.class);
                        if (deletBean.getStatus().equals("success")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.removeItem(position);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showErrorDialog("删除失败");
                                }
                            });
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorDialog("删除失败");
                        }
                    });
                }
            }
        });

    }

    /***
     * 查询用户列表数据
     */
    private void queryUserList(final String groupId) {
        // Fetches the group's IDs through the primary query call; on status "success" the
        // comma-separated userIds string replaces both the shown list and the cache.
        VoiceprintApi.queryUserListPrimary(groupId, new Callback() {
            @Override
            public void onFailure(Call httpCall, IOException e) {
                // 查询响应失败
                runOnUiThread(new Runnable() {
                    public void run() {
                        showErrorDialog("查询响应失败");
                    }
                });

            }

            @Override
            public void onResponse(Call httpCall, Response httpResponse) {
                if (httpResponse.isSuccessful()) {
                    try {
                        String str = new String(httpResponse.body().bytes());
                        Log.v("列表查询：", str);
                        Gson gson = new Gson();
                        UserLisaBean userLisaBean = gson.fromJson(str, UserLisaBean.class);
                        if (userLisaBean.getStatus().equals("success")) {
                            final String userIdS = userLisaBean.getUserIds();
                            // An empty string changes nothing: the list and the cache keep their
                            // earlier contents.
                            if (!userIdS.equals("")) {
                                String[] userId = userIdS.split(",");
                                final List<String> userIds = new ArrayList<String>();
                                for (int i = 0; i < userId.length; i++) {
                                    userIds.add(userId[i]);
                                    Log.d("jkjkkjkjjkjkj",userId[i].toString());
                                }
                                // split drops trailing empty strings, so a value such as ","
                                // yields zero entries and is skipped here as well.
                                if (userIds.size() != 0) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            Log.v("devXiaoMi_Log", "刷新数据");
                                            // From here the adapter holds this query's own list,
                                            // filled before it is handed over on the UI thread.
                                            adapter.updateItems(userIds);
                                            // The raw string is stored, in the same format
                                            // loadSavedUsers splits next time, e.g. "u1,u2".
                                            saveString(groupId, userIdS);
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showErrorDialog("查询失败");
                                }
                            });
                        }
                    } catch (IOException e) {
                        // Body read errors are only printed; the list keeps its earlier contents.
                        e.printStackTrace();
                    }

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorDialog("查询失败");
                        }
                    });
                }

            }
        });
    }

    /**
     * C组列表查询
     * @param groupId 组ID
     */
    private void queryUserListGroupC(final String groupId) {
        // Same flow as queryUserList through the secondary query call; initview and
        // onActivityResult use it only when groupId equals deviceId plus "groupC1".
        VoiceprintApi.queryUserListSecondary(groupId, new Callback() {
            @Override
            public void onFailure(Call httpCall, IOException e) {
                // 查询响应失败
                runOnUiThread(new Runnable() {
                    public void run() {
                        showErrorDialog("查询响应失败");
                    }
                });

            }

            @Override
            public void onResponse(Call httpCall, Response httpResponse) {
                if (httpResponse.isSuccessful()) {
                    try {
                        String str = new String(httpResponse.body().bytes());
                        Log.v("列表查询：", str);
                        Gson gson = new Gson();
                        UserLisaBean userLisaBean = gson.fromJson(str, UserLisaBean.class);
                        if (userLisaBean.getStatus().equals("success")) {
                            final String userIdS = userLisaBean.getUserIds();
                            if (!userIdS.equals("")) {
                                String[] userId = userIdS.split(",");
                                final List<String> userIds = new ArrayList<String>();
                                for (int i = 0; i < userId.length; i++) {
                                    userIds.add(userId[i]);
                                    Log.d("jkjkkjkjjkjkj",userId[i].toString());
                                }
                                if (userIds.size() != 0) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            Log.v("devXiaoMi_Log", "刷新数据");
                                            adapter.updateItems(userIds);
                                            saveString(groupId, userIdS);
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showErrorDialog("查询失败");
                                }
                            });
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorDialog("查询失败");
                        }
                    });
                }

            }
        });
    }



    /**
     * 返回设备ID（需要 android.permission.READ_PHONE_STATE 权限）
     */

    public String getDeviceId(Context context) {
        TelephonyManager mtm = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
        // Read once in initview and kept in deviceId for every later group comparison.
        return mtm.getDeviceId();
    }

    @Override
    protected void onActivityResult(int requestcode, int resultcode, Intent data) {
        // The requestcode parameter shadows the field of the same name. Both codes trigger the
        // same group-based refresh whatever resultcode is, so the list is re-queried even when the
        // started screen was cancelled; other codes are ignored.
        switch (requestcode) {
            case 0:
                if (groupId.equals(deviceId+"groupC1")){
                        queryUserListGroupC(groupId);
                    Log.d("hahahalhihkhk","我进的自由纹的查询");
                }else {
                    queryUserList(groupId);
                }
                break;
            case 1:
                if (groupId.equals(deviceId+"groupC1")){
                    queryUserListGroupC(groupId);
                    Log.d("hahahalhihkhk","我进的自由纹的查询");
                }else {
                    queryUserList(groupId);
                }
                break;

        }
    }

    public void saveString(String key, String values) {
        Gson gson = new Gson();
        // Clearing before putting makes the commit drop every other key in this group's
        // preferences file, leaving only key; commit writes synchronously.
        prefsEditor.clear();
        prefsEditor.putString(key, values);
        prefsEditor.commit();
    }

    public void saveUserList(String key, List<String> values) {
        // Joins with commas, e.g. [u1, u3] becomes "u1,u3", the format loadSavedUsers splits; an
        // empty list gives "", which loadSavedUsers reads as no users.
        String jsonString = TextUtils.join(",", values);
        prefsEditor.clear();
        prefsEditor.putString(key, jsonString);
        prefsEditor.commit();
    }

    /**
     * Adapter over user ID strings; each row shows a display name and a delete button inside a
     * swipe menu.
     */
    class UserAdapter extends BaseAdapter {
        /**
         * Starts as the activity's userList and is swapped for a query's list by updateItems;
         * getView, the delete handler and removeItem all read this field.
         */
        private List<String> items;
        private LayoutInflater inflater;
        private Context context;

        public UserAdapter(Context context, List<String> items) {
            this.items = items;
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Rows are inflated only when no recycled view is given; recycled rows reuse the
            // ViewHolder stored in their tag and skip findViewById.
            if (view == null) {
                view = inflater.inflate(R.layout.userlist_item, null);
                holder = new ViewHolder();
                holder.Tv_userId = ((TextView) view.findViewById(R.id.Text_userid));
                holder.btnDelete = ((Button) view.findViewById(R.id.btnDelete));
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final View v = view;

            // The listener is replaced on every bind, so a recycled row always deletes the item at
            // the position it was last bound to.
            holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View onclickview) {
                    // The row's root view must be a SwipeMenuLayout, or this cast throws; the menu
                    // is closed before the delete request is sent.
                    SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) v;//调用删除视图的关闭
                    swipeMenuLayout.quickClose();
                    // groupA1 and groupB1 use the primary delete call; every other group, groupC1
                    // included, uses the secondary one.
                    if (groupId.equals(deviceId+"groupA1")||groupId.equals(deviceId+"groupB1")){
                        // The user ID comes from items, the list this row shows, at the position
                        // this row was bound with.
                        deleteUser(position, groupId, items.get(position).toString());
                    }else {
                        deleteUserFromGroup(position, groupId, items.get(position).toString());
                        Log.d("hahahalhihkhk","我进的自由纹的");
                    }
                }
            });
            String userId = items.get(position).toString();
            if (userId != null) {
                // The shown text is a name stored under the user ID in the "MySp" preferences,
                // falling back to the ID itself, e.g. "u1" with no stored entry shows "u1".
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("MySp", MODE_MULTI_PROCESS);
                String userName = prefs.getString(userId, userId);
                holder.Tv_userId.setText(userName);
            }
            return view;
        }

        class ViewHolder {
            TextView Tv_userId;
            Button btnDelete;
        }

        public void updateItems(List<String> items) {
            // A null list is only logged and the old list kept; callers must call
            // notifyDataSetChanged themselves, as the query callbacks do.
            if (items != null) {
                this.items = items;
            } else {
                Log.v("devXiaoMi_Log", "list为空");
            }
        }

        /**
         * The entry is removed from the list this adapter shows, and the adapter is refreshed
         * before the list is persisted.
         */
        public void removeItem(int position) {
            // position must be within the current list, or remove throws
            // IndexOutOfBoundsException; e.g. removing 1 from [u1, u2, u3] leaves [u1, u3], saved
            // as "u1,u3".
            items.remove(position);
            this.notifyDataSetChanged();
            saveUserList(groupId, this.items);
        }

    }


    public void showErrorDialog(String message) {
        // A new dialog is built on each call, showing the message with a button that dismisses it;
        // it touches views, so the network callbacks post it with runOnUiThread.
        final Dialog dialog = new Dialog(this, R.style.dialog_style);
        View view = View.inflate(this, R.layout.digloglayoutfial, null);
        dialog.setContentView(view);
        TextView textView = (TextView) view.findViewById(R.id.text);
        textView.setText(message);
        view.findViewById(R.id.ImBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
