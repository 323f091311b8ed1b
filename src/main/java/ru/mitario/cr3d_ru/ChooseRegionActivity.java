package ru.mitario.cr3d_ru;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Форма с ListView выбора региона скачивания (страны)
 *
 */
public class ChooseRegionActivity
    extends Activity
    implements AdapterView.OnItemClickListener
{
    // коды регионов в порядке списка
    private String[] codes = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_region);
        setTitle(R.string.choose_region_title);
        //создаем массив адаптера и заносим в него данные
        codes = getIntent().getStringArrayExtra("CHOOSE_REGION_CODES");
        String[] names = getIntent().getStringArrayExtra("CHOOSE_REGION_DISPLAY_NAMES");
        //создаем адаптер
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.activity_choose_region_item, names);
        //создаем выпадающий список
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //связываем адаптер с представление UI
        ListView list = findViewById(R.id.regionsList);
        list.setAdapter(arrayAdapter);
        list.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
        // The result reuses the starting intent, so the caller's extras come back alongside the
        // chosen code.
        Intent i = getIntent();
        // Position comes from the adapter built on names, so a codes array shorter than names
        // throws here.
        i.putExtra("CHOSEN_REGION",codes[position]);
        setResult(RESULT_OK,i);
        finish();

    }

}
