/*
 * Shows a sticker picker and returns the user's choice to the screen that started it for a result.
 * A four-column grid of built-in resource stickers and three folder tabs share one screen. showTab
 * switches between the grid and a fragment container, and builds a new fragment each time a folder
 * tab is chosen. Whichever source reports a pick, finishWith puts the tab name, position and path
 * in the result Intent and closes the activity.
 */
package com.velradex.crazy.magic.photo.editor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.velradex.crazy.magic.photo.editor.R;

import java.util.ArrayList;

import app.adapters.OverlayItemAdapter;
import app.callbacks.StickerCallback;
import app.stickers.ExpressionStickerFragment;
import app.stickers.FlowerStickerFragment;
import app.stickers.LoveStickerFragment;
import base.BaseActivity;

/**
 * Sticker picker, started for result by the editors. Tab 0 lists the built-in stickers
 * (AppStorage.stickers); the other tabs are the sticker folders. A choice returns
 * "fromWhichTab", "path" and "clickPosition".
 */
public class StickersActivity extends BaseActivity implements StickerCallback, OverlayItemAdapter.StickerSelectListener {
    private RecyclerView builtInRecycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stickers);
        // Keeps the order of AppStorage.stickers, so a grid position equals the index that
        // onStickerSelected(int) reads back.
        ArrayList<Integer> ids = new ArrayList<>();
        for (int id : AppStorage.stickers) ids.add(id);
        builtInRecycler = findViewById(R.id.stickers_recycler);
        builtInRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        builtInRecycler.setAdapter(new OverlayItemAdapter(this, ids, AppStorage.OverlayType.STICKERS));
        TabLayout tabs = findViewById(R.id.stickers_tabs);
        // Tab positions follow this array: 0 is the built-in grid, 1 Expression, 2 Flower, 3 Love.
        // showTab depends on that order.
        for (String title : new String[]{"Stickers", "Expression", "Flower", "Love"}) tabs.addTab(tabs.newTab().setText(title));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void showTab(int position) {
        builtInRecycler.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        View container = findViewById(R.id.sticker_tab_container);
        container.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        if (position == 0) return;
        // Any position other than 1 or 2 falls through to the Love fragment.
        Fragment fragment = position == 1 ? ExpressionStickerFragment.newInstance()
                : position == 2 ? FlowerStickerFragment.newInstance() : LoveStickerFragment.newInstance();
        // commitNow runs the replace immediately, so the fragment is attached before loadStickers
        // is called below. Each switch replaces the previous tab's fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.sticker_tab_container, fragment).commitNow();
        // The fragments' first listing is unsorted; loadStickers lists the folder sorted by name.
        if (fragment instanceof ExpressionStickerFragment) ((ExpressionStickerFragment) fragment).loadStickers();
        else if (fragment instanceof FlowerStickerFragment) ((FlowerStickerFragment) fragment).loadStickers();
        else ((LoveStickerFragment) fragment).loadStickers();
    }

    private void finishWith(String fromWhichTab, int position, String path) {
        Intent data = new Intent();
        data.putExtra("fromWhichTab", fromWhichTab);
        data.putExtra("path", path);
        data.putExtra("clickPosition", position);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onStickerSelected(int position) {
        // The built-in sticker is returned as an android.resource Uri made from the package name
        // and the resource id at that position, with "stickerTab" as its tab name.
        finishWith("stickerTab", position, "android.resource://" + getPackageName() + "/" + AppStorage.stickers[position]);
    }

    @Override
    public void onStickerSelected(String folder, int position, String path) {
        finishWith(folder, position, path);
    }
}
