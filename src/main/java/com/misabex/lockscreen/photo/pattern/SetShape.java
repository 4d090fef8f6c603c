/*
 * Shows the selectable shapes in a grid backed by ShapeAdapter, under a custom action-bar title. A
 * tap on a cell only asks the grid to redraw from the adapter. The back key and the home item both
 * close the screen with the same slide animation.
 */
package com.misabex.lockscreen.photo.pattern;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.frames.ShapeAdapter;

public class SetShape extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.aright_in, R.anim.aleft_out);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.setshape);
        getSupportActionBar()
                .setDisplayShowCustomEnabled(true);
        getSupportActionBar()
                .setDisplayShowTitleEnabled(false);
        // The inflated title view has no parent and is attached only through setCustomView.
        View customView =
                LayoutInflater.from(this)
                        .inflate(R.layout.texttittle, null);
        TextView title = customView.findViewById(R.id.tl);
        title.setText(getString(R.string.setshape));
        getSupportActionBar()
                .setCustomView(customView);

        GridView gridview = findViewById(R.id.contentLayout);
        ShapeAdapter adapter = new ShapeAdapter(getApplicationContext());
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The listener ignores position and id and writes nothing itself; it only forces
                // the grid to rebind its cells.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.aright_in, R.anim.aleft_out);
        }
        // Returns true for every item, whether or not it was home.
        return true;
    }


}
