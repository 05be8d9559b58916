/*
 * Takes a user ID, enrolls it in the group named by the starting intent, and closes with RESULT_OK
 * once the server reports success. A button tap checks the trimmed ID and calls enroll, whose
 * choice of path subclasses may override. The shared callback then turns the HTTP outcome into
 * either finishing or an error dialog. It switches to the UI thread first, because OkHttp calls it
 * from its own thread.
 */
package com.telritro.junlinvoice.activity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telritro.junlinvoice.R;
import com.telritro.junlinvoice.VoiceprintApi;
import com.telritro.junlinvoice.bean.DeletBean;

import java.io.IOException;

/**
 * 注册新用户（C 组以外的组，走主接口）
 */

public class TimesEnrollActivity extends AppCompatActivity {
    private EditText editText;
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enroll);
        // The starting intent must carry extras, since getExtras() returns null when there are
        // none.
        groupId = getIntent().getExtras().getString("groupid");
        editText = (EditText) findViewById(R.id.enroll_userid);
        findViewById(R.id.enroll_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes an ID of only spaces count as empty, so such an ID is never sent.
                String userId = editText.getText().toString().trim();
                if (userId.equals("")) {
                    showErrorDialog("请输入用户ID");
                } else {
                    enroll(groupId, userId, callback);
                }
            }
        });
    }

    /**
     * Subclasses override this to pick the endpoint. ReadActivity sends to the secondary path.
     */
    protected void enroll(String groupId, String userId, Callback callback) {
        VoiceprintApi.enrollUserPrimary(groupId, userId, callback);
    }

    /**
     * Both methods run on an OkHttp thread, so every dialog or result change is posted with
     * runOnUiThread.
     */
    private final Callback callback = new Callback() {
        @Override
        public void onFailure(Call httpCall, IOException e) {
            runOnUiThread(new Runnable() {
                public void run() {
                    showErrorDialog("注册响应失败");
                }
            });
        }

        @Override
        public void onResponse(Call httpCall, Response httpResponse) throws IOException {
            // The && short-circuits, so the body is parsed only for 2xx replies. Enroll replies
            // are read with the same DeletBean shape as delete replies, and only an exact status
            // of success counts.
            final boolean enrolled = httpResponse.isSuccessful() && new Gson()
                    .fromJson(new String(httpResponse.body().bytes()), DeletBean.class).getStatus().equals("success");
            runOnUiThread(new Runnable() {
                public void run() {
                    if (enrolled) {
                        // The result code tells the screen that started this one for a result that
                        // the ID was added.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showErrorDialog("注册失败");
                    }
                }
            });
        }
    };

    /**
     * Each call builds a new dialog and leaves earlier ones as they are. A dialog closes only
     * through its ImBtn.
     */
    public void showErrorDialog(String message) {
        final Dialog dialog = new Dialog(this, R.style.dialog_style);
        View view = View.inflate(this, R.layout.digloglayoutfial, null);
        dialog.setContentView(view);
        ((TextView) view.findViewById(R.id.text)).setText(message);
        view.findViewById(R.id.ImBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
