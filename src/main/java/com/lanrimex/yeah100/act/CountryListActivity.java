/*
 * Builds a selectable country or region list from a string array whose entries have the form
 * "name|code". When the caller passes a non-empty rules map, only entries whose code is a key in
 * that map are kept. Tapping a row returns the matching CountryModel with RESULT_OK and closes the
 * screen.
 */
package com.lanrimex.yeah100.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.entity.CountryModel;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.constant.AnimEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 国家/地区列表：从 R.array.country_list（“名称|区号”）读出，有短信规则（extra "country_rules"）时
 * 只列出有规则的区号；选中后以 extra "country_model" 返回 RESULT_OK。
 */
public class CountryListActivity extends BaseActivity {

    /**
     * Filled in step with the adapter's names list, so a list position indexes the same country in
     * both.
     */
    private final List<CountryModel> mCountries = new ArrayList<CountryModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_list);
        setTitle("选择国家/地区");
        @SuppressWarnings("unchecked")
        HashMap<String, String> rules = (HashMap<String, String>) getIntent()
                .getSerializableExtra("country_rules");
        List<String> names = new ArrayList<String>();
        String[] items = getResources().getStringArray(R.array.country_list);
        for (int i = 0; i < items.length; i++) {
            String[] parts = items[i].split("\\|");
            // A missing or empty rules map disables filtering. Every resource entry must contain
            // "|", because parts[1] is read before any check.
            if (rules != null && !rules.isEmpty() && !rules.containsKey(parts[1])) {
                continue;
            }
            CountryModel country = new CountryModel();
            country.setName(parts[0]);
            // The order is the index in the full resource array, not in the filtered list. For
            // example, the fifth entry keeps order "4" even when earlier entries were skipped.
            country.setOrder(String.valueOf(i));
            country.setZone(parts[1]);
            mCountries.add(country);
            // An entry "X|86" is shown as "X(+86)".
            names.add(parts[0] + "(+" + parts[1] + ")");
        }
        ListView listView = (ListView) findViewById(R.id.country_lv);
        listView.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The click position maps straight into mCountries because both lists were built
                // together.
                data.putExtra("country_model", mCountries.get(position));
                setResult(RESULT_OK, data);
                IntentUtil.finishActivity(CountryListActivity.this, AnimEnum.TRANSLATE_HORIZONTAL);
            }
        });
    }
}
