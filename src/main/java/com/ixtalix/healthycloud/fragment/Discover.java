/*
 * Builds the discover screen: a top bar whose right button opens login or messages, an image
 * banner of featured news, two news lists and a set of tiles that each start another activity. The
 * view is inflated and wired up once, then kept in mView and reused whenever the fragment's view
 * is recreated. Each onResume refreshes the message badge and asks DiscoverService for home news.
 * The success callback swaps in new list adapters and, when featured items arrive, rebuilds the
 * banner while keeping list in step with its slides, so a tapped banner index maps to its detail
 * page.
 */
package com.ixtalix.healthycloud.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.ActWebview;
import com.ixtalix.healthycloud.activity.discover.ExaminationPackage;
import com.ixtalix.healthycloud.activity.discover.GuideHospitalList;
import com.ixtalix.healthycloud.activity.discover.HealthyAnswer;
import com.ixtalix.healthycloud.activity.discover.HospitalNearbyList;
import com.ixtalix.healthycloud.activity.discover.Knowledge;
import com.ixtalix.healthycloud.activity.discover.News;
import com.ixtalix.healthycloud.activity.discover.NewsList;
import com.ixtalix.healthycloud.activity.discover.NoticeList;
import com.ixtalix.healthycloud.activity.discover.PreHealthyQuestion;
import com.ixtalix.healthycloud.activity.personal.Login;
import com.ixtalix.healthycloud.activity.personal.Message;
import com.ixtalix.healthycloud.adapter.DiscoverNewsAdapter;
import com.ixtalix.healthycloud.adapter.DiscoverNewsTypeAdapter;
import com.ixtalix.healthycloud.common.Consts;
import com.ixtalix.healthycloud.commontools.App;
import com.ixtalix.healthycloud.commontools.BaseFragment;
import com.ixtalix.healthycloud.commontools.ImageManager;
import com.ixtalix.healthycloud.commontools.ui.BadgeView;
import com.ixtalix.healthycloud.commontools.ui.BannerLayout;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.model.MNewsWrap;
import com.ixtalix.healthycloud.model.MRecomend;
import com.ixtalix.healthycloud.service.DiscoverService;
import com.ixtalix.healthycloud.service.OnResultListener;
import com.ixtalix.healthycloud.sqlite.MessageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Discover extends BaseFragment {
	private View mView;
	private TopBar mBar;
	private LinearLayout mLlDisease;  //疾病库
	private LinearLayout mLlTarget;  //指标
	private LinearLayout mLlHospital;  //附近医院
	private LinearLayout mLlTesting;  //定期检测
	private LinearLayout mLlThirdNewsMore;
	private ListView mLvThirdNews;
	private ListView mLvNewsType;
	private BannerLayout mBanner;
	private LinearLayout mTab;
	private DiscoverService service;
	private BadgeView mBadge;
	/**
	 * Banner click targets, one map with "url" and "title" per slide, in the order the slides were
	 * added; entry i answers a tap on banner child i.
	 */
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private Map<String, String> bannerMap;
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated only on the first call. Later calls return the same tree, so
		// listeners and the placeholder slide are set up once and never duplicated.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_third, null);
			initView();
			onCreateTitleBar();
			initEvents();
		}
		return mView;
	}

	@Override
	protected void initView() {
		mBanner = (BannerLayout) mView.findViewById(R.id.banner);
		mTab = (LinearLayout) mView.findViewById(R.id.tap);
		// Hands mTab to the banner as its dot-indicator container.
		mBanner.setDotsLayout(mTab);
		mLlDisease = (LinearLayout) mView.findViewById(R.id.ll_disease);
		mLlTarget = (LinearLayout) mView.findViewById(R.id.ll_target);
		mLlHospital = (LinearLayout) mView.findViewById(R.id.ll_hospital);
		mLlThirdNewsMore = (LinearLayout)mView.findViewById(R.id.ll_third_news_more);
		mLvThirdNews = (ListView)mView.findViewById(R.id.lv_third_news);
		mLvNewsType = (ListView)mView.findViewById(R.id.lv_news_type);
		mLlTesting = (LinearLayout)mView.findViewById(R.id.ll_testing);
		service = new DiscoverService();
		bannerMap = new HashMap<String, String>();
	}

	@Override
	protected void onCreateTitleBar() {
		mBar = (TopBar) mView.findViewById(R.id.titlebar);
		mBar.setClickListener(new TopBar.ButtonClickListener() {
			
			@Override
			public void rightButtonOnClick() {
				// Login state is read from the static Consts.userId: null means no user, so the
				// tap opens Login instead of Message.
				if (Consts.userId == null) {//判断用户是否登录
					Intent intent = new Intent(getActivity(),Login.class);
					startActivity(intent);
				} else {//个人已登陆
					Intent intent = new Intent(getActivity(),Message.class);
					startActivity(intent);
				}
			}
			
			@Override
			public void leftButtonOnClick() {
			}
		});
	}
	
    /**
     * Adds one featured-news slide. It records the slide's detail link in list, creates an
     * ImageView that shows the local placeholder until ImageManager loads imagePath into it, and
     * appends the view to the banner.
     */
    private void setBannerImage(final String newsId,String imagePath){
    	// The detail page is server-rendered HTML keyed by newsId and shown in ActWebview;
    	// getNewsDetail builds the same address.
    	final String url_detail = "http://203.0.113.10:8084/healthy/news/html_getNewsDetailHtml.action?newsId="+newsId;
    	Map<String, String> map = new HashMap<String, String>();
		map.put("url", url_detail);
		map.put("title", "热门资讯");
		list.add(map);
    	ImageView iv = new ImageView(App.getContext());
		iv.setClickable(true);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setImageDrawable(getResources().getDrawable(R.drawable.banner_img));
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), ActWebview.class);
				i.putExtra("title", "热门资讯");
				i.putExtra("url", url_detail);
				startActivity(i);
			}
		}); 
		ImageManager.load(imagePath, iv);
		mBanner.addView(iv);
		// Registered again on every call with an equivalent listener, so one handler serves all
		// slides no matter how many are added.
		mBanner.setOnItemClickListener(new BannerLayout.OnItemClickListener() {
			
			@Override
			public void onClick(int urlIndex,View childview) {/**显示首页新闻详情*/
				// Taps at an index with no entry in list are ignored. For example, with three
				// featured items list holds indices 0 to 2, so urlIndex 3 fails 3 <= 2 and nothing
				// opens.
				if(urlIndex<=list.size()-1){
					Map<String, String> map = list.get(urlIndex);
					Intent i = new Intent(getActivity(), ActWebview.class);
					i.putExtra("title", map.get("title"));
					i.putExtra("url", map.get("url"));
					startActivity(i);
				}
			}
		});
	}
    
	@Override
	protected void initEvents() {
		
		// A placeholder slide and one unselected dot give the banner content before the first
		// getData result replaces it.
		ImageView iv = new ImageView(App.getContext());
		iv.setClickable(true);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setImageDrawable(getResources().getDrawable(R.drawable.banner_img));
		mBanner.addView(iv);
		ImageView tap = new ImageView(getActivity());
		tap.setMinimumWidth(15);
		tap.setImageResource(R.drawable.dot_unselected);
		mTab.addView(tap);
		
		mLlHospital.setOnClickListener(new View.OnClickListener() {  //附近医院
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),HospitalNearbyList.class);
				startActivity(intent);
			}
		});
		
		mLlDisease.setOnClickListener(new View.OnClickListener() {  //疾病库
			
			@Override
			public void onClick(View v) {
				knowledgeClick(1,"疾病库");
			}
		});
		
		mLlTarget.setOnClickListener(new View.OnClickListener() {  //指标库
			
			@Override
			public void onClick(View v) {
				knowledgeClick(2,"指标库");
			}
		});
		
		mLlThirdNewsMore.setOnClickListener(new View.OnClickListener() {  //健康资讯更多
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),News.class);
				startActivity(intent);
			}
		});
		mLvThirdNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {  //进入相应的newsId详情
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The news id is read from the row's tv_id text, so this depends on each row
				// containing a TextView with that id; the type list below reads its typeId the
				// same way.
				TextView tvId = (TextView)view.findViewById(R.id.tv_id);
				String idStr = tvId.getText().toString();
				getNewsDetail(idStr,"资讯详情");
			}
		});
		mLvNewsType.setOnItemClickListener(new AdapterView.OnItemClickListener() {  //资讯类型
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),News.class);
				TextView tvId = (TextView)view.findViewById(R.id.tv_id);
				String typeId = tvId.getText().toString();
				intent.putExtra("typeId", typeId);
				startActivity(intent);
			}
		});
		
		mLlTesting.setOnClickListener(new View.OnClickListener() {  //定期检测
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),PreHealthyQuestion.class);
				startActivity(intent);
			}
		});
		// 最新动态、注意事项、健康问答、体检套餐、院内导航
		View.OnClickListener entry = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Class<?> screen;
				switch (v.getId()) {
				case R.id.ll_news_list:
					screen = NewsList.class;
					break;
				case R.id.ll_notice:
					screen = NoticeList.class;
					break;
				case R.id.ll_healthy_answer:
					screen = HealthyAnswer.class;
					break;
				case R.id.ll_package:
					screen = ExaminationPackage.class;
					break;
				// Of the ids registered below, only ll_guide reaches this branch, so it opens
				// GuideHospitalList.
				default:
					screen = GuideHospitalList.class;
					break;
				}
				startActivity(new Intent(getActivity(), screen));
			}
		};
		// All five tiles share one listener, which picks the target activity from the clicked
		// view's id.
		for (int id : new int[] { R.id.ll_news_list, R.id.ll_notice, R.id.ll_healthy_answer, R.id.ll_package, R.id.ll_guide }) {
			mView.findViewById(id).setOnClickListener(entry);
		}
	}
	
	private void getNewsDetail(String newsId,String title) {
		String url = "http://203.0.113.10:8084/healthy/news/html_getNewsDetailHtml.action?newsId="+newsId;
		Intent i = new Intent(getActivity(),ActWebview.class);
		i.putExtra("title", title);
		i.putExtra("url", url);
		startActivity(i);
	}
	
	private void setBadge() {
		MessageHelper helper = new MessageHelper(getActivity());

		// The badge is created once and attached to the top bar's right text view; later calls
		// only restyle it and switch its visibility.
		if (mBadge == null) {
			mBadge = new BadgeView(getActivity(), mBar.getRightTextView());
		}

		mBadge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		mBadge.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.red_dot));
		mBadge.setBadgeMargin(0, 0);

		// MessageHelper's isHasNews decides visibility, so the dot reflects the stored message
		// state at each resume.
		if (helper.isHasNews()) {
			mBadge.show();
		} else {
			if (mBadge != null) {
				mBadge.hide();
			}
		}
	}
	
	private void knowledgeClick(int type,String name) {
		Intent intent = new Intent(getActivity(),Knowledge.class);
		// Knowledge receives the type as a string: "1" for the disease library, "2" for the
		// indicator library.
		intent.putExtra("type", String.valueOf(type));
		intent.putExtra("name", name);
		startActivity(intent);
	}
	
	private void getData() {
		service.getNewsHome(new OnResultListener() {
			
			@Override
			public void onSuccess(Object resultList) {
				// The result is cast to MNewsWrap, which must carry newslist, typeList and
				// picNews; each success replaces both list adapters with new ones.
				MNewsWrap wrap = (MNewsWrap)resultList;
				DiscoverNewsAdapter newsAdapter = new DiscoverNewsAdapter(wrap.newslist);
				mLvThirdNews.setAdapter(newsAdapter);
				DiscoverNewsTypeAdapter typeAdapter = new DiscoverNewsTypeAdapter(wrap.typeList);
				mLvNewsType.setAdapter(typeAdapter);
				// With no featured items, the previous banner, including the initial placeholder,
				// stays as it was.
				if(wrap.picNews.size()>0){
					mBanner.removeAllViews();
					// keep banner click targets in step with the rebuilt banner views
					list.clear();
					// Each featured item becomes one slide, in the order returned, through
					// setBannerImage, which also appends that slide's entry to list.
					for(int i=0;i<wrap.picNews.size();i++){
						MRecomend recomend = (MRecomend) wrap.picNews.get(i);
						String newsId = recomend.newsId;
						String path = recomend.path;
						setBannerImage(newsId, path);
					}
				}
			}
			
			@Override
			public void onError(String error) {
				// A failure only shows the error text as a short toast; the lists and banner keep
				// their previous contents.
				showShortToast(error);
			}
		});
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaching the cached view from its old parent lets onCreateView return it again, because
		// a view still attached to one parent cannot be added to another.
		if (mView != null) {
			((ViewGroup) mView.getParent()).removeView(mView);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the badge and the news are refreshed each time the screen
		// returns to the foreground, not only on first display.
		setBadge();
		getData();
	}

}
