/*
 * Shows a fixed list of three notice pages and opens the tapped one in ActWebview. getData fills
 * the list with maps whose "id" holds a page address and whose "name" holds its title, and this
 * happens before the SimpleAdapter is built over that list. The adapter writes those values into
 * each row's item_id and item_name views, and the click handler reads them back from the row text
 * to build the intent.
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
import com.ixtalix.healthycloud.activity.ActWebview;
import com.ixtalix.healthycloud.commontools.BaseActivity;
import com.ixtalix.healthycloud.commontools.ui.TopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 注意事项
 */
public class NoticeList extends BaseActivity {

    private ListView mListView;
    private SimpleAdapter mAdapter;
    /**
     * Each map needs both the "id" and "name" keys, matching the adapter's from-array.
     */
    private List<Map<String, String>> mList;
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
        // The list is filled before the adapter is created, so the first layout already has all
        // three rows and no change notification is needed.
        getData();
        mAdapter = new SimpleAdapter(getApplicationContext(), mList, R.layout.list_item_simple,
                new String[]{"id", "name"},
                new int[]{R.id.item_id, R.id.item_name});
        mListView.setAdapter(mAdapter);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreateTitleBar() {
        titleBar = (TopBar) findViewById(R.id.titlebar);
        titleBar.setTitle("注意事项");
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
                // The address is taken from the row's item_id text rather than looked up by
                // position in mList, so the row layout must keep that view.
                TextView tvId = (TextView) view.findViewById(R.id.item_id);
                String idStr = tvId.getText().toString();
                TextView tvName = (TextView) view.findViewById(R.id.item_name);
                String name = tvName.getText().toString();
                Intent intent = new Intent(NoticeList.this, ActWebview.class);
                intent.putExtra("title", name);//标题
                // The address goes under "url" and the title under "title", the two extras
                // ActWebview is started with.
                intent.putExtra("url", idStr);//url
                startActivity(intent);
            }
        });
    }

    @SuppressWarnings("SpellCheckingInspection")
    private void getData() {
        // Entry order here is display order. A new notice needs only another map with the same two
        // keys.
        Map<String, String> map = new HashMap<>();
        String url_notice_normal = "http://203.0.113.10:8084/healthy/notice/html_getAllNoticeInfoHtml.action?page=1&limit=100";
        map.put("id", url_notice_normal);
        map.put("name", "健康检查注意事项");//普通体检注意事项
        mList.add(map);

        Map<String, String> map1 = new HashMap<>();
        String url_notice_caichao = "http://203.0.113.10:8084/healthy/templates/jsp/notice_caichao.jsp";
        map1.put("id", url_notice_caichao);
        map1.put("name", "特殊彩超检查安排注意事项");
        mList.add(map1);

        Map<String, String> map2 = new HashMap<>();
        String url_notice_detail = "http://203.0.113.10:8084/healthy/templates/jsp/notice_detail.jsp";
        map2.put("id", url_notice_detail);
        map2.put("name", "甲方体检联系人需知事项");
        mList.add(map2);

    }
}
