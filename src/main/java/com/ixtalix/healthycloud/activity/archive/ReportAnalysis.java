/*
 * Shows one report-analysis page in a WebView and keeps it mostly static. initView and initEvents
 * each build the page URL: a demo URL for anonymous or unauthenticated users, otherwise a URL
 * carrying the hospital id, analysis id, user id and token. initEvents configures and loads the
 * WebView and registers a "reload" broadcast receiver, which onDestroy unregisters.
 * WebViewLocalClient serves jquery and echarts script requests from the app's assets and blocks
 * all link navigation except the VIP link. Page script can reload through "androidObject".
 */
package com.ixtalix.healthycloud.activity.archive;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.just.agentweb.AgentWeb;
import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.personal.VipPayMember;
import com.ixtalix.healthycloud.common.Consts;
import com.ixtalix.healthycloud.commontools.App;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.service.ArchiveService;

import java.io.IOException;

/**
 * 检验建议结论解析页面
 */
public class ReportAnalysis extends BaseActivity {
    private BroadcastReceiver mReceiver;
    // 报告解析ID
    private String id = null;
    //用于加载检验结论
    private WebView mWebView;
    // 医院Id
    private String hospitalId = null;
    private ArchiveService mService;
    private String title = null;
    private String url;
    AgentWeb mAgentWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_report_analysis);
        super.onCreate(savedInstanceState);
        // initView must run before onCreateTitleBar, because the title bar reads the title extra
        // that initView stores.
        initView();
        onCreateTitleBar();
        initEvents();
    }

    @Override
    protected void initView() {
        mWebView = (WebView) findViewById(R.id.webview);
        mService = new ArchiveService();
        id = getIntent().getStringExtra("id");
        title = getIntent().getStringExtra("title");
        hospitalId = getIntent().getStringExtra("hospitalId");
        findViewById(R.id.root_view);
        if (Consts.userId == null || Consts.authenticationFlag == 0) {
            url = "http://203.0.113.1:8084/healthy/exam/html_getStaticDemoHtml.action?type=analysis&ids=" + id;
        } else {
            url = "http://203.0.113.1:8084/healthy/exam/html_getSingleAnalysisHtml.action?hCode=" + hospitalId + "&id=" + id + "&userId=" + Consts.userId + "&token=" + Consts.token;
        }

    }

    @Override
    protected void onCreateTitleBar() {
        TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
        titleBar.setTitle(title);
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

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initEvents() {
        // The URL is rebuilt here from the current login state, so it matches what initView
        // produced unless Consts changed in between.
        if (Consts.userId == null || Consts.authenticationFlag == 0) {
            url = "http://203.0.113.1:8084/healthy/exam/html_getStaticDemoHtml.action?type=analysis&ids=" + id;
        } else {
            url = "http://203.0.113.1:8084/healthy/exam/html_getSingleAnalysisHtml.action?hCode=" + hospitalId + "&id=" + id + "&userId=" + Consts.userId + "&token=" + Consts.token;
        }
        WebSettings settings = mWebView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        // 支持JavaScript
        settings.setJavaScriptEnabled(true);
        int textSize = getResources().getInteger(R.integer.webViewDefaultSize);
        settings.setDefaultFontSize(textSize);
        settings.setDefaultFixedFontSize(textSize);
        // 不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setBlockNetworkLoads(false);
        settings.setDomStorageEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setAllowFileAccess(true);
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        // Page scripts call androidObject.reload() to load url again.
        mWebView.addJavascriptInterface(new JavaScriptObject(), "androidObject");
        showUnClickableProcessDialog(this);
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new WebViewLocalClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    closeProcessDialog();
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // Registered on every creation, unlike Conclution, so onDestroy can unregister it
        // unconditionally.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the clients stops callbacks into this finished activity, such as opening
        // VipPayMember or loading the failure page.
        mWebView.setWebViewClient(null);
        mWebView.setWebChromeClient(null);
        mWebView.clearHistory();
        mWebView.clearMatches();
        mWebView.clearDisappearingChildren();
        unregisterReceiver(mReceiver);
    }

    /**
     * Routes script requests to local assets, cancels loads on certificate errors, shows a failure
     * page on errors and keeps all navigation inside the current page.
     */
    public class WebViewLocalClient extends WebViewClient {
        // 将 jquery / echarts 脚本请求替换为本地 assets 中的文件
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse webResourceResponse = null;
            // Below API 11 nothing is intercepted and null lets the WebView fetch normally.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webResourceResponse = super.shouldInterceptRequest(view, url);
                if (url.contains("/resources/jquery")) {
                    String target = url.substring(url.indexOf("/resources/jquery") + "/resources".length() + 1);
                    try {
                        webResourceResponse = new WebResourceResponse("text/javascript", "UTF-8", App.getContext().getAssets().open(target));
                    } catch (IOException e) {
                        // When the asset cannot be opened, the default response from super is
                        // returned and the request goes to the network.
                        e.printStackTrace();
                    }
                }
                // The custom-scheme branch below pairs with this echarts check, not with the
                // jquery check above.
                if (url.contains("/resources/echarts")) {
                    String target = url.substring(url.indexOf("/resources/echarts") + "/resources".length() + 1);
                    try {
                        webResourceResponse = new WebResourceResponse("text/javascript", "UTF-8", App.getContext().getAssets().open(target));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (url.contains("huaxi://echarts/echarts.js")) {
                    // The custom-scheme echarts URL always maps to the same fixed asset path.
                    String target = "echarts/echarts.js";
                    try {
                        webResourceResponse = new WebResourceResponse("text/javascript", "UTF-8", App.getContext().getAssets().open(target));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return webResourceResponse;
        }

        // 证书错误时取消加载
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the VIP link does anything, opening the membership payment screen. Every other
            // link is swallowed, because true is always returned.
            if (url.contains("/healthy/exam2/btn_vip")) {
                Intent intent = new Intent(ReportAnalysis.this, VipPayMember.class);
                startActivity(intent);
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.v("webViewFilter", failingUrl);
            // Replaces the page with the bundled failure page after logging the URL that failed.
            view.loadUrl("file:///android_asset/fail_page.html");
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Bridge object for page JavaScript. reload runs on a WebView thread, so the load is posted to
     * the UI thread.
     */
    public class JavaScriptObject {

        @JavascriptInterface
        public void reload() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showUnClickableProcessDialog(ReportAnalysis.this);
                    mWebView.loadUrl(url);
                }
            });
        }
    }
}
