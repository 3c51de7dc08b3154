/*
 * Shows a server-rendered comparison of two reports in a WebView. initView reads the two report
 * ids and the hospital code from the intent. initEvents builds url from them, configures the
 * WebView and loads it, choosing the demo page when there is no user id or authenticationFlag is
 * 0. The same url field is reloaded by a "reload" broadcast and by the page through the
 * androidObject bridge. MyWebViewClient compares links against it to decide which get the user id
 * and token appended. Each page start shows a blocking dialog, and page finish closes it.
 */
package com.ixtalix.healthycloud.activity.archive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.personal.VipPayMember;
import com.ixtalix.healthycloud.common.Consts;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.service.ArchiveService;

/**
 * 报告对比详情
 */
public class ReportCompareDetail extends BaseActivity{

	private WebView mWebView;
	private Integer id1,id2;
	private BroadcastReceiver mReceiver;
	private ArchiveService mService;
	private String hospitalCode;
	/**待访问网址*/
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_report_compare_detail);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void initView() {
		mWebView=(WebView) findViewById(R.id.webview);
		mService=new ArchiveService();
		Intent intent=getIntent();
		
		// Missing extras default to 0, so an absent id reaches the server as 0.
		id1=intent.getIntExtra("reportId1", 0);
		id2=intent.getIntExtra("reportId2", 0);
		// This may be null, and string concatenation then puts the text "null" in the query.
		hospitalCode=intent.getStringExtra("hospitalCode");
		
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar titleBar=(TopBar) findViewById(R.id.titlebar);
		titleBar.setClickListener(new TopBar.ButtonClickListener() {
					
					@Override
					public void rightButtonOnClick() {
					}
					
					@Override
					public void leftButtonOnClick() {
						ReportCompareDetail.this.finish();	
					}
				});
	}

	@Override
	protected void initEvents() {
		// 根据 id号取不同地址数据
		if(Consts.userId==null||Consts.authenticationFlag==0){
			//	获取演示数据
			url="http://203.0.113.10:8084/healthy/exam/html_getStaticDemoHtml.action?type=compare_result&ids="+id1+"_"+id2;
		}else{
			// Demo ids are joined with an underscore, so ids 1 and 2 give 1_2. The signed-in form
			// sends id1, id2, userId, hCode and token as separate query parameters.
			url="http://203.0.113.10:8084/healthy/exam/html_getExamSuggestionsHtml.action?"+"id1="+id1+"&id2="+id2+"&userId="+Consts.userId+"&hCode="+hospitalCode+"&token="+Consts.token;
		}

		WebSettings settings = mWebView.getSettings();
		settings.setDefaultTextEncodingName("utf-8");
		settings.setJavaScriptEnabled(true);
		// One integer resource sets both the proportional and the fixed-width default font size.
		int textSize = getResources().getInteger(R.integer.webViewDefaultSize);
		settings.setDefaultFontSize(textSize);
		settings.setDefaultFixedFontSize(textSize);
		// Caching is off, so every load and reload fetches the page again.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.setWebViewClient(new MyWebViewClient());

		mWebView.setWebChromeClient(new WebChromeClient());

		// With JavaScript enabled above, page scripts can call reload() through the name
		// androidObject.
		mWebView.addJavascriptInterface(new JavaScriptObject(), "androidObject");
		mWebView.loadUrl(url);
		// WebView 加载页面优先调用的方法,进度条对话框
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// newProgress==100的时候代表web网页已经加载完成
				if (newProgress == 100) {
					closeProcessDialog();
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		// 注册广播接收者
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				mWebView.loadUrl(url);
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("reload");
		// The receiver is registered here and unregistered in onDestroy, which depends on this
		// registration having taken place.
		registerReceiver(mReceiver, intentFilter);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}
	
	/**
	 * webView与js交互接口
	 */
	public class JavaScriptObject {
		/**
		 * 刷新当前页面
		 */
		@JavascriptInterface
		public void reload() {
			// 切换到UI执行
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Reloads the activity's original url behind a blocking dialog, not the page
					// currently shown; JavascriptInterface calls arrive off the UI thread, hence
					// the hop.
					showUnClickableProcessDialog(ReportCompareDetail.this);
					mWebView.loadUrl(url);
				}
			});
		}
	}
	
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The method always returns true, so the WebView never navigates on its own and each
			// branch decides. Demo-page links load unchanged.
			if (url.contains("/healthy/exam/html_getStaticDemoHtml.action")) {
				view.loadUrl(url);
			} else if(url.contains("/healthy/exam2/btn_vip")){
				// VIP links open the payment screen and load nothing in the WebView.
				Intent intent = new Intent(ReportCompareDetail.this,VipPayMember.class);
				startActivity(intent);
			}else if (isReportServer(url)) {
				// Links to the same server as url get credentials appended. For example, a link
				// with "?a=1" gets "&userId=…&token=…", and a link without "?" gets "?userId=…".
				view.loadUrl(url + (url.contains("?") ? "&" : "?") + "userId=" + Consts.userId+"&token="+Consts.token);
			}else {
				view.loadUrl(url);
			}
			return true;
		}

		private boolean isReportServer(String target) {
			// The base is the activity's url field, not the link being checked.
			Uri base = Uri.parse(ReportCompareDetail.this.url);
			Uri other = Uri.parse(target);
			// Uri.getPort returns -1 when no port is given, so two port-less URLs match. A null
			// scheme or host on the base gives false, and a link on another port is treated as
			// foreign and loaded without credentials.
			return base.getScheme() != null && base.getScheme().equalsIgnoreCase(other.getScheme())
					&& base.getHost() != null && base.getHost().equalsIgnoreCase(other.getHost())
					&& base.getPort() == other.getPort();
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Every page start, including the local fail page, shows a blocking dialog that
			// onPageFinished closes.
			showUnClickableProcessDialog(ReportCompareDetail.this);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			closeProcessDialog();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// 日志中隐去登录令牌
			Log.v("webViewFilter", String.valueOf(failingUrl).replaceAll("token=[^&]*", "token=***"));
			// The failed page is replaced by a bundled error page from assets.
			view.loadUrl("file:///android_asset/fail_page.html");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
