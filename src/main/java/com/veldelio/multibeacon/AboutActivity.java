/*
 * Shows the about screen: a toolbar whose up arrow closes it, the installed version name, two rows
 * that open the automatic test screens, and underlined links to a statement page and a
 * filing-number page. A long press on the filing-number text copies the bare number to the
 * clipboard. An update path is also kept: showUpdateDialog asks the user, downloadUpdate fetches
 * the file on a worker thread behind a horizontal progress dialog and then hands it to the package
 * installer. Results come back to the main thread as message codes through handler, which always
 * dismisses the shared query spinner built by initQueryDialog before acting on a code.
 */
package com.veldelio.multibeacon;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.veldelio.beaconset.R;
import com.dorlarix.BeaconConf.data.UpdataInfo;
import com.dorlarix.BeaconConf.tools.DownLoadManager;
import com.dorlarix.BeaconConf.tools.ToastUtil;

import java.io.File;

import app.click.DebouncedClickListener;

/**
 * 关于页面
 */
public class AboutActivity extends AppCompatActivity {
    /**
     * Supplies the download URL and the text shown in the update dialog; showUpdateDialog and
     * downloadUpdate both call methods on it, so it must be set before either runs.
     */
    private UpdataInfo updateInfo;
    /**
     * Spinner built by initQueryDialog during initView; handler dismisses it for every message, so
     * it has to exist before any message is posted.
     */
    ProgressDialog progressDialog;
    /**
     * Message codes read by handler's switch as case labels, so each value must stay distinct; a
     * code with no case falls through to default and only dismisses the spinner.
     */
    private final int msgLatestVersion = 0;
    private final int msgUpdateAvailable = 1;
    private final int msgServiceFail = 2;
    private final int msgUnused = 3;
    private final int msgDownloadFail = 4;

    /**
     * Starts WebViewActivity with no extras; reached from the underlined statement text.
     */
    private void openWebView() {
        Intent intent = new Intent(this, WebViewActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }

    private void setBusy(boolean b) {


    }

    /**
     * setContentView must run first because every findViewById below looks up views in this
     * layout.
     */
    private void initView() {
        setContentView(R.layout.activity_about);
        setBusy(false);
        initToolbar();

        //自动测试
        @SuppressLint({"MissingInflatedId", "LocalSuppress"}) RelativeLayout tools_auto =
                findViewById(R.id.tools_auto);
        // The automatic test row opens AutoSettingsActivity with no extras.
        tools_auto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, AutoSettingsActivity.class);
                startActivity(intent);
            }
        });

        //连接自动测试
        @SuppressLint({"MissingInflatedId", "LocalSuppress"}) RelativeLayout tools_connect_auto =
                findViewById(R.id.tools_connect_auto);
        // The connection test row opens ConnectTestDeviceListActivity with no extras.
        tools_connect_auto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, ConnectTestDeviceListActivity.class);
                startActivity(intent);
            }
        });


        // Filled from getVersionText, which falls back to a fixed message when the version lookup
        // fails.
        @SuppressLint({"MissingInflatedId", "LocalSuppress"}) TextView verson = findViewById(R.id.verson);
        verson.setText(getVersionText());

        @SuppressLint({"MissingInflatedId", "LocalSuppress"}) RelativeLayout tools_updateapk = findViewById(R.id.tools_updateapk);
        // Built here so progressDialog is not null by the time handler can receive a message.
        initQueryDialog();
        // 给这个 TextView 手动设置「下划线」效果
        @SuppressLint({"MissingInflatedId", "LocalSuppress"}) TextView tv_statement = findViewById(R.id.tv_statement);
        // setFlags replaces the paint's whole flag set with the underline flag rather than adding
        // it to the flags already present.
        tv_statement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The tap goes through DebouncedClickListener before openWebView runs.
        tv_statement.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开 WebView 页面
                openWebView();
            }
        }));

        @SuppressLint({"MissingInflatedId", "LocalSuppress"}) TextView tv_case_number = findViewById(R.id.tv_case_number);
        // The shown label wraps the number in a prefix and a trailing arrow, while the long press
        // below copies only the bare number.
        tv_case_number.setText("ICP备案号：" + "ICP备00000000号-1" + " >");
        tv_case_number.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, ICPWebViewActivity.class);
                startActivity(intent);
            }
        }));

        // Returning true consumes the long press, so the short-click listener does not also open
        // the filing page.
        tv_case_number.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copyToClipboard(AboutActivity.this, "ICP备00000000号-1", "Label");
                return true;
            }
        });

    }

    /**
     * The toolbar's up arrow arrives as android.R.id.home and finishes the screen; every item,
     * home included, is still passed on to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 复制文本到剪贴板
     *
     * @param context 上下文
     * @param text    要复制的文本
     * @param label   标签
     */
    public void copyToClipboard(Context context, String text, String label) {
        // 获取剪贴板管理器
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建一个剪贴板数据
        ClipData clip = ClipData.newPlainText(label, text);
        // getSystemService may return null; then nothing is copied and no toast is shown.
        if (clipboard != null) {
            // 将数据放入剪贴板
            clipboard.setPrimaryClip(clip);
            // 显示提示信息
            ToastUtil.showToast("文本已复制到粘贴板");
        }
    }

    /**
     * setSupportActionBar must come before getSupportActionBar so the up arrow is enabled on this
     * toolbar.
     */
    private void initToolbar() {
        Toolbar myToolbar = findViewById(R.id.detil_toolbar);
        myToolbar.setTitle("");
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Makes the status bar transparent, offsets the toolbar below it and hides the navigation
        // bar for this window.
        ImmersionBar.with(this)
                .titleBar(myToolbar, true)
                .transparentStatusBar()
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                .init();
    }

    /**
     * The spinner can be closed with the back key but not by touching outside it, and its cancel
     * listener does nothing, so cancelling only hides the dialog.
     */
    protected void initQueryDialog() {
        progressDialog = new ProgressDialog(AboutActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(null);
        progressDialog.setIcon(null);
        progressDialog.setMessage(getString(R.string.zhengzaichaxun));
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Created on the main thread and bound to its looper, so worker threads post codes here and
     * the toasts and dialogs are shown on the UI thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // The spinner is dismissed before the switch, so even an unknown code closes it.
            progressDialog.dismiss();
            switch (msg.what) {
                case msgUpdateAvailable:
                    showUpdateDialog();
                    break;
                case msgLatestVersion:
                    // Duration 0 is Toast.LENGTH_SHORT; the same holds for the toasts below.
                    Toast.makeText(getApplicationContext(), getString(R.string.zuixinbanben), 0).show();
                    break;
                case msgServiceFail:
                    Toast.makeText(getApplicationContext(), getString(R.string.getservicefail), 0).show();
                    break;
                case msgDownloadFail:
                    Toast.makeText(getApplicationContext(), getString(R.string.downloadfail), 0).show();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The dialog is shown on the UI thread, then the download, wait and install run on a new
     * thread so network work stays off the main thread.
     */
    protected void downloadUpdate() {
        // 下载文件
        final ProgressDialog dialog = new ProgressDialog(AboutActivity.this);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage(getString(R.string.zhengzaixiazai));
        dialog.show();
        new Thread() {
            public void run() {
                File file;
                try {
                    // Any exception from the download, the sleep or installApk lands in the catch,
                    // which closes this dialog and posts msgDownloadFail.
                    file = DownLoadManager.getFileFromServer(updateInfo.getUrl(), dialog);

                    // Waits three seconds after the file is returned before the installer is
                    // started.
                    sleep(3000);
                    installApk(file);
                    // 结束掉进度条对话框
                    dialog.dismiss();
                } catch (Exception e) {
                    dialog.dismiss();
                    // A new Message carrying msgDownloadFail; handler turns it into the
                    // download-failed toast after dismissing the spinner.
                    Message msgMessage = new Message();
                    msgMessage.what = msgDownloadFail;
                    handler.sendMessage(msgMessage);
                    e.printStackTrace();

                }
            }
        }.start();
    }

    /**
     * Flag 0 asks for the basic package info only; with versionName 1.2 the result is the
     * version_name string followed by 1.2, and any lookup exception returns the
     * can_not_find_version_name string instead.
     */
    public String getVersionText() {
        try {
            String packageName = getPackageName();
            // 获取packagemanager的实例
            PackageManager packageManager = getPackageManager();
            // getPackageName()是你当前类的包名，0代表是获取版本信息
            PackageInfo packInfo = packageManager.getPackageInfo(packageName, 0);
            String version = packInfo.versionName;
            return getString(R.string.version_name) + version;
        } catch (Exception e) {
            e.printStackTrace();
            return getString(R.string.can_not_find_version_name);
        }
    }

    // 安装apk
    protected void installApk(File file) {
        // ACTION_VIEW with the APK MIME type lets the system package installer handle the file
        // through a file URI.
        Intent intent = new Intent();
        // 执行动作
        intent.setAction(Intent.ACTION_VIEW);
        // 执行的数据类型
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Title is fixed and the message is updateInfo's description; Yes starts downloadUpdate and No
     * just closes the dialog.
     */
    protected void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.banbenshengji));
        builder.setMessage(updateInfo.getDescription());
        builder.setPositiveButton(getString(R.string.popup_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadUpdate();
            }
        });
        builder.setNegativeButton(getString(R.string.popup_no), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 不执行任何操作
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

}
