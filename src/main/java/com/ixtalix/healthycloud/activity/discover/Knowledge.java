/*
 * Two-column knowledge browser. getData loads the categories for the type extra into mTypes, which
 * the left list shows. Selecting a category copies its entries into mEntries for the right list. A
 * search replaces mEntries with the server's matches, and tapping an entry opens its detail page
 * in ActWebview by id. Both adapters read these same collections, so every change is followed by
 * notifyDataSetChanged.
 */
package com.ixtalix.healthycloud.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.ActWebview;
import com.ixtalix.healthycloud.adapter.KnowledgeLeftAdapter;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.service.DiscoverService;
import com.ixtalix.healthycloud.service.OnResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 知识库(extras type:"1" 疾病库、"2" 指标库,name:标题):左列为分类,右列为该分类的条目,可搜索
 */
public class Knowledge extends BaseActivity {
	private final DiscoverService mService = new DiscoverService();
	/** 分类:belong 名称,data 条目列表(id、name) **/
	private final List<Map<String, Object>> mTypes = new ArrayList<Map<String, Object>>();
	/** 右列条目:id、name **/
	private final List<Map<String, String>> mEntries = new ArrayList<Map<String, String>>();
	private KnowledgeLeftAdapter mLeftAdapter;
	private SimpleAdapter mRightAdapter;
	private EditText mEtSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discover_knowledge);
		initView();
		onCreateTitleBar();
		initEvents();
		getData();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected void initView() {
		mEtSearch = (EditText) findViewById(R.id.et_search);
		// The raw cast hands the same mTypes list to the adapter, so the left column updates when
		// mTypes is refilled in place.
		mLeftAdapter = new KnowledgeLeftAdapter((List) mTypes);
		((ListView) findViewById(R.id.lv_left)).setAdapter(mLeftAdapter);
		// Binds each entry map's id and name values to item_id and item_name in list_item_simple.
		mRightAdapter = new SimpleAdapter(this, mEntries, R.layout.list_item_simple, new String[] { "id", "name" },
				new int[] { R.id.item_id, R.id.item_name });
		((ListView) findViewById(R.id.lv_right)).setAdapter(mRightAdapter);
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
		titleBar.setTitle(getIntent().getStringExtra("name"));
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

	@Override
	protected void initEvents() {
		((ListView) findViewById(R.id.lv_left)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stores the selected position in the adapter and redraws it, then refills the
				// right list.
				mLeftAdapter.setCurrent(position);
				mLeftAdapter.notifyDataSetChanged();
				showEntries(position);
			}
		});
		((ListView) findViewById(R.id.lv_right)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, String> entry = mEntries.get(position);
				Intent intent = new Intent(Knowledge.this, ActWebview.class);
				// The detail page is chosen by the entry's id appended as the id query parameter,
				// and the entry name becomes the web screen's title.
				intent.putExtra("url", "http://203.0.113.10:8084/healthy/knowledge/html_getKnowledgeDetailHtml.action?id="
						+ entry.get("id"));
				intent.putExtra("title", entry.get("name"));
				startActivity(intent);
			}
		});
		findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = mEtSearch.getText().toString().trim();
				// Input that is blank after trimming gets a toast, and no request is sent.
				if (keyword.equals("")) {
					showShortToast("请输入关键字");
					return;
				}
				search(keyword);
			}
		});
	}

	private void getData() {
		showUnClickableProcessDialog(this);
		mService.getKnowledgeByType(getIntent().getStringExtra("type"), new OnResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object data) {
				closeProcessDialog();
				mTypes.clear();
				mTypes.addAll((List<Map<String, Object>>) data);
				mLeftAdapter.notifyDataSetChanged();
				// Starts on the first category's entries; showEntries handles an empty reply.
				showEntries(0);
			}

			@Override
			public void onError(String error) {
				closeProcessDialog();
				showShortToast(error);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void showEntries(int type) {
		mEntries.clear();
		// Guards an index past the end, such as 0 when no categories came back, and a category
		// without data; both leave the right list empty.
		if (type < mTypes.size() && mTypes.get(type).get("data") != null) {
			mEntries.addAll((List<Map<String, String>>) mTypes.get(type).get("data"));
		}
		mRightAdapter.notifyDataSetChanged();
	}

	private void search(String keyword) {
		// The listener is registered on the shared service before searchKnowledge runs, because
		// that call takes no listener and reports through the registered one.
		mService.setResultListener(new OnResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object data) {
				mEntries.clear();
				// Results replace the shown entries without changing the left selection, and
				// tapping a category again restores its list.
				mEntries.addAll((List<Map<String, String>>) data);
				mRightAdapter.notifyDataSetChanged();
				if (mEntries.isEmpty()) {
					showShortToast("没有找到相关内容");
				}
			}

			@Override
			public void onError(String error) {
				showShortToast(error);
			}
		});
		mService.searchKnowledge(keyword);
	}
}
