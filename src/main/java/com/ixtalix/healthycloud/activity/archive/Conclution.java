/*
 * Shows a checkup's conclusion page in a WebView and turns certain links clicked inside it into
 * native screens. initView reads the row and hospital codes from the Intent. initEvents then
 * builds either a demo URL or a signed URL with the user id and token, loads it, and registers a
 * "reload" broadcast receiver. MyWebViewClient routes each clicked link by its path. It adds
 * credentials only to links whose scheme, host and port match the page URL (isServerUrl). The
 * page's own script can reload the same URL through the "androidObject" bridge.
 */
package com.ixtalix.healthycloud.activity.archive;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.ActWebview;
import com.ixtalix.healthycloud.activity.health.AskBegin;
import com.ixtalix.healthycloud.activity.personal.Login;
import com.ixtalix.healthycloud.activity.personal.VipPayMember;
import com.ixtalix.healthycloud.common.Consts;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.BasePopupWindow;
import com.ixtalix.healthycloud.commontools.ui.TopBar;

import java.net.URLDecoder;

/**
 * 检验建议结论页面
 */
public class Conclution extends BaseActivity {
    /**
     * Example image, shown only while the demo page is in use.
     */
    private ImageView imageView;
    // 检查辨别号
    private Integer idRow;
    // 医院辨别号
    private String hospitalCode;
    private BroadcastReceiver mReceiver;
    // 用于加载检验结论
    private WebView mWebView;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initEvents needs the views and Intent values that initView sets, so the order of these
        // calls matters.
        setContentView(R.layout.activity_archive_conclution);
        onCreateTitleBar();
        initView();
        initEvents();
        super.onCreate(savedInstanceState);
    }

    /**
     * Shows the help overlay once per install. The "isFirst" flag in the "tip" preferences starts
     * as true and is set to false right after the first display. commit writes synchronously, so
     * the flag is already stored before any later page finish checks it again.
     */
    private void showTips() {
        SharedPreferences per = getSharedPreferences("tip", Context.MODE_PRIVATE);
        boolean isFirst = per.getBoolean("isFirst", true);
        if (isFirst) {
            View view = getLayoutInflater().inflate(R.layout.tip_view, null);
            final ImageView iv = (ImageView) view.findViewById(R.id.pop_view);
            iv.setImageDrawable(getResources().getDrawable(R.drawable.tip_iv));
            final BasePopupWindow p = new BasePopupWindow(getApplicationContext(), view);
            // A popup shown on a finishing activity would have no valid window to attach to. The
            // flag below is still cleared in that case.
            if (!isFinishing())
                p.showAtLocation(mWebView, Gravity.TOP, 0, 0);
            SharedPreferences.Editor edit = per.edit();
            edit.putBoolean("isFirst", false);
            edit.commit();
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    p.dismiss();
                }
            });
        }
    }

    @Override
    protected void initView() {
        mWebView = (WebView) findViewById(R.id.wv_archive);
        // A missing extra gives 0, and initEvents treats 0 as "nothing to show": no page is loaded
        // and no receiver is registered.
        idRow = getIntent().getIntExtra("idRow", 0);
        hospitalCode = getIntent().getStringExtra("hospitalCode");
        imageView = (ImageView) findViewById(R.id.archive_example);
    }

    @Override
    protected void onCreateTitleBar() {
        TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
        titleBar.setClickListener(new TopBar.ButtonClickListener() {
            @Override
            public void rightButtonOnClick() {
            }

            @Override
            public void leftButtonOnClick() {
                finish();
            }
        });
    }

    /**
     * 页面处理
     * webView 加载数据
     * 广播监听事件mReceiver
     */
    @JavascriptInterface
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "NewApi"})
    @Override
    protected void initEvents() {
        // Everything below, including receiver registration, is skipped when idRow is 0. onDestroy
        // relies on mReceiver staying null in that case.
        if (idRow != 0) {
            // Anonymous or unauthenticated users get the static demo page plus the example image.
            // Signed-in, authenticated users get their own suggestion page.
            if (Consts.userId == null || Consts.authenticationFlag == 0) {
                url = "http://203.0.113.1:8084/healthy/exam/html_getStaticDemoHtml.action?typeHospital="
                        + hospitalCode + "&type=exam_result" + "&ids=" + idRow;
                imageView.setVisibility(View.VISIBLE);
            } else {
                url = "http://203.0.113.1:8084/healthy/exam/html_getExamSuggestionHtml.action?hCode=" + hospitalCode + "&idRow=" + idRow + "&userId=" + Consts.userId +
                        "&token=" + Consts.token;
                imageView.setVisibility(View.GONE);
            }
            WebSettings settings = mWebView.getSettings();
            settings.setDefaultTextEncodingName("utf-8");
            settings.setJavaScriptEnabled(true);
            int textSize = getResources().getInteger(R.integer.webViewDefaultSize);
            settings.setDefaultFontSize(textSize);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebView.setBackgroundColor(Color.TRANSPARENT);
            // 如果不设置WebViewClient，请求会跳转系统浏览器
            mWebView.setWebViewClient(new MyWebViewClient());
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // The progress dialog is closed here and also in onPageFinished, whichever
                    // comes first.
                    if (newProgress == 100) {
                        closeProcessDialog();
                    }
                    super.onProgressChanged(view, newProgress);
                }
            });
            // Page scripts call androidObject.reload() to load the current url again.
            mWebView.addJavascriptInterface(new JavaScriptObject(this, mWebView), "androidObject");
            mWebView.loadUrl(url);
            // Any "reload" broadcast reloads the field url, which always holds the initial page
            // and not the last link followed.
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    mWebView.loadUrl(url);
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("reload");
            registerReceiver(mReceiver, intentFilter);
        }
    }

    private boolean isServerUrl(String link) {
        // Before initEvents has run, or when it returned early, url is null and no link counts as
        // a server link.
        if (url == null || link == null) {
            return false;
        }
        Uri target = Uri.parse(link);
        Uri base = Uri.parse(url);
        return target.getHost() != null
                && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getPort() == base.getPort()
                && target.getScheme() != null
                && target.getScheme().equalsIgnoreCase(base.getScheme());
    }

    /**
     * 退出页面
     * 取消广播接收器
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 仅在 initEvents 中注册过时才需取消
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * Returning true from shouldOverrideUrlLoading stops the WebView from navigating by itself.
     * Every path that should stay in the page calls view.loadUrl explicitly.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The url parameter here shadows the activity's url field. Changing it does not affect
            // what reload loads.
            if (url.contains("/healthy/knowledge/html_getKnowledgeDetailHtml.action")) {
                if (Consts.userId != null && isServerUrl(url)) {
                    // The knowledge link is assumed to already carry a query string, because "&"
                    // is appended without checking for "?".
                    url = url + "&userId=" + Consts.userId + "&token=" + Consts.token;
                }
                Intent intent = new Intent(Conclution.this, ActWebview.class);
                intent.putExtra("url", url);
                intent.putExtra("title", "名词解释");
                startActivity(intent);
            } else if (url.contains("/healthy/consultation.action")) {
                if (Consts.userId == null) {
                    Intent i = new Intent(Conclution.this, Login.class);
                    startActivity(i);
                } else {
                    Intent intent = new Intent(Conclution.this, AskBegin.class);
                    // If the link has no "?", indexOf returns -1, so the whole URL is taken as the
                    // query.
                    url = url.substring(url.indexOf("?") + 1);

                    // Example: "a=1&&b=&c" gives extras a="1", b="" and c="". The empty piece
                    // between "&&" is skipped. split("=", 2) keeps any further '=' inside the
                    // value.
                    String params[] = url.split("&");
                    String s[];

                    // 将链接参数逐个传给咨询页面
                    // Names and values are decoded after the split, so an encoded '&' or '=' stays
                    // in its value; a parameter without a value passes "".
                    for (String param : params) {
                        if (!"".equals(param)) {
                            s = param.split("=", 2);
                            intent.putExtra(URLDecoder.decode(s[0]), s.length > 1 ? URLDecoder.decode(s[1]) : "");
                        }
                    }
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                }

            } else if (url.contains("/healthy/exam/html_getStaticDemoHtml.action")) {
                // The demo page stays inside this WebView, unchanged.
                view.loadUrl(url);
            } else if (url.contains("/healthy/exam2/btn_vip")) {
                Intent intent = new Intent(Conclution.this, VipPayMember.class);
                startActivity(intent);
            } else {
                if (isServerUrl(url)) {
                    url = url + (url.contains("?") ? "&" : "?") + "userId=" + Consts.userId + "&token=" + Consts.token;
                }
                view.loadUrl(url);
            }
            return true;
        }

        // 证书错误时取消加载
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any load error replaces the content with the bundled failure page.
            view.loadUrl("file:///android_asset/fail_page.html");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A blocking progress dialog is shown for every page start. onPageFinished or progress
            // 100 closes it.
            showUnClickableProcessDialog(Conclution.this);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            closeProcessDialog();
            // The help tip is tied to the exam details page, not to the conclusion URL loaded
            // first.
            if (url.indexOf("/healthy/exam/html_getExamDetailsHtml.action") > -1) {
                // 如果是该页面第一次进入,显示操作说明
                showTips();
            }
        }
    }

    /**
     * Bridge object exposed to page JavaScript as "androidObject".
     */
    public class JavaScriptObject {
        Context mContext;
        WebView mWebView;


        public JavaScriptObject(Context c, WebView webView) {
            mContext = c;
            mWebView = webView;
        }

        @JavascriptInterface
        public void reload() {
            // JavascriptInterface methods run on a WebView background thread, so the load is
            // posted to the UI thread. It reads the activity's url field, not this class's
            // mWebView.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showUnClickableProcessDialog(Conclution.this);
                    mWebView.loadUrl(url);
                }
            });
        }
    }
}
