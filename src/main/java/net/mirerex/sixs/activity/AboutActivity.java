/*
 * About screen that shows the app name with the version from VersionUtils and offers a manual
 * update check. Tapping the check row shows a progress dialog and asks VersionUtils for a newer
 * build; a non-empty download path is kept in mNewAppUrl and a dialog offers to update. Confirming
 * downloads the file to a fixed path and, once FileUtils reports success, installs it from that
 * same path.
 */
package net.mirerex.sixs.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.mirerex.sixs.R;
import net.mirerex.sixs.utils.DialogUtils;
import net.mirerex.sixs.utils.FileUtils;
import net.mirerex.sixs.utils.UIUtils;
import net.mirerex.sixs.utils.VersionUtils;

/**
 * 关于 界面
 */
public class AboutActivity extends BaseActivity {

    private TextView mTitle; //标题
    private ImageView mBack; //返回
    private RelativeLayout mCheckUpdate; //检查更新
    private TextView mVersionInfo; //版本信息
    private String mNewAppUrl; //最新app下载路径


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // The title and back views come from a shared title-bar layout, so the text, colour and
        // icon are set here for this screen.
        mTitle = (TextView) findViewById(R.id.title_text);
        mTitle.setText("关于示例车服");
        mTitle.setTextColor(Color.BLACK);
        mBack = (ImageView) findViewById(R.id.btn_back);
        mBack.setImageResource(R.drawable.icon_back);
        mVersionInfo = (TextView) findViewById(R.id.version_info);
        //返回
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mCheckUpdate = (RelativeLayout) findViewById(R.id.rl_check_update);
        mCheckUpdate.setOnClickListener(new View.OnClickListener() {

            //检查是否有新版本app
            @Override
            public void onClick(View v) {

                DialogUtils.showProcessDialog(AboutActivity.this, "正在检查新版本...");

                // checkUpdate calls back with a download path; this screen reacts only when that
                // path is non-empty.
                VersionUtils.checkUpdate(new VersionUtils.OnSucess() {
                    @Override
                    public void onSucess(String sourcePath) {

                        // TextUtils.isEmpty treats null and "" alike, so in both cases no dialog
                        // appears.
                        if (TextUtils.isEmpty(sourcePath)) {
                        } else {
                            // Stored in a field because the dialog's button listener reads it
                            // later, after this callback has returned.
                            mNewAppUrl = sourcePath;
                            showNewVersionDialog();
                        }
                    }
                });
            }
        });
        //设置版本信息
        mVersionInfo.setText("示例车服"
                + VersionUtils.getVersionNum());

    }

    /**
     * 显示新版本信息
     */
    @SuppressLint("SdCardPath")
    protected void showNewVersionDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = View.inflate(AboutActivity.this, R.layout.dialog_new_app_detected, null);
        builder.setView(view);

        // The download path and the install path are the same literal "/sdcard/6S.apk"; both must
        // change together or the installer would look for a file that was never written.
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

            @SuppressLint("SdCardPath")
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                //下载最新App，并且安装
                FileUtils.downLoadFile(mNewAppUrl, "/sdcard/6S.apk", new FileUtils.OnDownSuccess() {

                    @Override
                    public void onSuccess() {
                        FileUtils.installApp(UIUtils.getContext(), "/sdcard/6S.apk");
                    }
                });
            }
        });
        // A null listener means the negative button only closes the dialog, with no download.
        builder.setNegativeButton("以后再说", null);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }
}
