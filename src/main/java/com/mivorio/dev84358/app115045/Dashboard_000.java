/*
 * onCreate loads the class names, through this activity's own getClassNamesArray, and the titles,
 * then wires the grid to a DashboardGridAdapter, to this activity as click listener and to a
 * GridColumnLayoutListener; onDestroy recycles that adapter before the activity goes.
 */
package com.mivorio.dev84358.app115045;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * The start screen: a grid of every screen of the app. A tap on a cell opens the screen whose class
 * name stands at the same position in R.array.activity_000_classes.
 */
public class Dashboard_000 extends SherlockActivity implements ClassNamesProvider, AdapterView.OnItemClickListener {
    private DashboardGridAdapter adapter;
    private String[] classNames;
    private String[] titles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mivorio_dashboard_buttongrid);
        classNames = getClassNamesArray(this);
        titles = getResources().getStringArray(R.array.activity_000_titles);
        adapter = new DashboardGridAdapter(this);
        GridView gridview = (GridView) findViewById(R.id.gridview);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(this);
        gridview.getViewTreeObserver().addOnGlobalLayoutListener(new GridColumnLayoutListener(this));
    }

    @Override
    protected void onDestroy() {
        adapter.recycle();
        super.onDestroy();
    }

    @Override
    public String[] getClassNamesArray(Context context) {
        return context.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes both classNames and titles, so the two arrays must line up entry for
        // entry and cover every cell the grid shows; a shorter array throws
        // ArrayIndexOutOfBoundsException here.
        ActivityLauncher.launch(this, classNames[position], titles[position]);
    }
}
