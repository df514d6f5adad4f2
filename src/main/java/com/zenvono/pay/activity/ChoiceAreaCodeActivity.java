/*
 * Lists the area codes held in SdkConfig.areaList as "name  +code" rows and returns the tapped
 * Area under extra get_area with result code RESULT_AREA.
 */
package com.zenvono.pay.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.entity.Area;
import com.zenvono.pay.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择手机号的国家/地区区号，结果返回给BoundPhoneActivity
 */
public class ChoiceAreaCodeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Custom result code the caller must compare against instead of RESULT_OK.
     */
    public static final int RESULT_AREA = 10010;
    private ListView areaListView;
    private List<Area> areas;

    @Override
    public String getAnfanTitle() {
        return getString("choice_area_code");
    }

    @Override
    public View onCreateView() {
        View view = inflateViewByXML("activity_choice_area_code");
        areaListView = (ListView) findViewByName(view, "lv_area");
        // 区号列表在初始化时加载，加载完成前为空
        areas = SdkConfig.areaList == null ? new ArrayList<Area>() : SdkConfig.areaList;
        List<String> names = new ArrayList<>();
        for (Area area : areas) {
            names.add(area.getName() + "  +" + area.getCode());
        }
        areaListView.setAdapter(new ArrayAdapter<>(this, ResourceUtil.getLayoutId(this, "item_area_code"), names));
        return view;
    }

    @Override
    protected void bindListener() {
        areaListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // position maps directly into areas because names was built from it in the same order.
        data.putExtra("get_area", areas.get(position));
        setResult(RESULT_AREA, data);
        finish();
    }
}
