/*
 * Shows a full-screen popup centred on the given view and stores the user's answer in the "config"
 * preferences under "openPrivacyInfoPopup". showLoginPopupWindow must be called first, because it
 * creates loginPopupWindow and wires both clickable views through showView. Either click records a
 * value and then dismisses that same window. The close area writes "close" and the log-in button
 * writes "open".
 */
package com.calridex.XYNetCarPassenger.controller.personcentre.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.calridex.XYNetCarPassenger.R;

public class PrivacyInfoPopup extends Activity {

    private PopupWindow loginPopupWindow;
    private ProgressBar loginPb;

    private SharedPreferences sp;

    public interface LoginBack {
        void loginSeccess();
    }

    public void showLoginPopupWindow(View view) {

        View contentView = View.inflate(view.getContext(), R.layout.view_privacy_information_popup, null);

        // The last argument makes the popup focusable, and MATCH_PARENT in both directions lets it
        // cover the whole screen.
        loginPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        loginPopupWindow.setOutsideTouchable(true);
        // Outside touches and the back key dismiss a PopupWindow only when it has a background, so
        // a transparent drawable is set for that purpose.
        loginPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        loginPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

        showView(contentView);
    }


    /**
     * One listener serves both views and branches on the clicked view's id.
     */
    private View.OnClickListener closePopupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.close_ll:

                    // The preferences are opened on the first click, since no earlier step assigns
                    // sp, and the clicked view's context is used.
                    if (sp == null)
                        sp = v.getContext().getSharedPreferences("config", android.content.Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = sp.edit();
                    editor1.putString("openPrivacyInfoPopup", "close");
                    // commit writes synchronously, so the choice is stored before the window
                    // closes.
                    editor1.commit();

                    loginPopupWindow.dismiss();
                    break;
                case R.id.log_in_bt:
                    if (sp == null)
                        sp = v.getContext().getSharedPreferences("config", android.content.Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("openPrivacyInfoPopup", "open");
                    editor.commit();

                    loginPopupWindow.dismiss();
                    break;
            }

        }
    };


    /**
     * This must run on the freshly inflated content view, because both lookups and the listener
     * wiring depend on its ids.
     */
    private void showView(View contentView) {
        loginPb = (ProgressBar) contentView.findViewById(R.id.login_pb);

        LinearLayout closeLL = (LinearLayout) contentView.findViewById(R.id.close_ll);
        Button logInBt = (Button) contentView.findViewById(R.id.log_in_bt);

        closeLL.setOnClickListener(closePopupListener);
        logInBt.setOnClickListener(closePopupListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
