/*
 * Lists examination process steps loaded from an address passed in as the "url" extra, and shows a
 * tapped step's content in ActWebViewLoadData. initView reads the extra and calls getData, which
 * shows a progress dialog and asks DiscoverService for the steps. On success the returned maps
 * replace mList's contents and the adapter is notified; on error a toast is shown; both paths
 * close the dialog. Each map's "content" fills the row's item_id view and its "title" fills
 * item_name.
 */
package com.ixtalix.healthycloud.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixtalix.healthycloud.R;
import com.ixtalix.healthycloud.activity.common.ActWebViewLoadData;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.TopBar;
import com.ixtalix.healthycloud.service.DiscoverService;
import com.ixtalix.healthycloud.service.OnResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 体检流程
 */
public class ProcessList extends BaseActivity {

    private ListView mListView;
    private SimpleAdapter mAdapter;
    private List<Map<String, String>> mList;
    private DiscoverService mService;
    private TopBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_discover_hospital_guide);
        initView();
        onCreateTitleBar();
        initEvents();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        mListView = (ListView) findViewById(R.id.list_view);
        mList = new ArrayList<>();
        String url = getIntent().getStringExtra("url");
        getData(url);
        // The keys "content" and "title" must match the keys in the maps returned by
        // getAllMedicalProcess.
        mAdapter = new SimpleAdapter(getApplicationContext(), mList, R.layout.list_item_simple,
                new String[]{"content", "title"},
                new int[]{R.id.item_id, R.id.item_name});
        mListView.setAdapter(mAdapter);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreateTitleBar() {
        titleBar = (TopBar) findViewById(R.id.titlebar);
        titleBar.setTitle("体检流程");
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
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tvId = (TextView) view.findViewById(R.id.item_id);
                // The step content is read back from the row's item_id text and passed whole as
                // the "data" extra, with the title under "title".
                String data = tvId.getText().toString();
                TextView tvName = (TextView) view.findViewById(R.id.item_name);
                String name = tvName.getText().toString();
                Intent intent = new Intent(ProcessList.this, ActWebViewLoadData.class);
                intent.putExtra("title", name);//标题
                intent.putExtra("data", data);//内容
                startActivity(intent);
            }
        });
    }

    @SuppressWarnings("SpellCheckingInspection")
    private void getData(String url) {
        // The service is created on first use, so repeated getData calls reuse one instance.
        if (mService == null) {
            mService = new DiscoverService();
        }
        // Both callbacks below close this dialog, on success and on error alike.
        this.showUnClickableProcessDialog(this);
        mService.getAllMedicalProcess(url, new OnResultListener() {
            @Override
            public void onSuccess(Object resultList) {
                closeProcessDialog();
                List<Map<String, String>> list = (List<Map<String, String>>) resultList;
                // Clearing before addAll keeps mList the same object the adapter holds, so
                // notifyDataSetChanged is enough to show the new rows.
                mList.clear();
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                closeProcessDialog();
                showShortToast(error);
            }
        });

    }
}
