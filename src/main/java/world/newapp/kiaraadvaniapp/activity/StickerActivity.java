/*
 * Reuses the celebrity picker's screen and grid, but shows a row of tabs that each select one of
 * four sticker path lists. onCreate lets the parent build the grid, then wires the tabs and shows
 * the first set; showSet records the chosen set in stickerType, which pickResult adds to the
 * reply.
 */
package world.newapp.kiaraadvaniapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import world.newapp.kiaraadvaniapp.R;

/**
 * The celebrity grid over four sticker sets, one tab each; a tap answers the index within the
 * shown set as "id" and the set as "StickerType".
 */
public class StickerActivity extends CeleActivity {

    public static List<String> stickerType1Paths = assetPaths("sticker1", 4);
    public static List<String> stickerType2Paths = assetPaths("sticker2", 4);
    public static List<String> stickerType5Paths = assetPaths("sticker5", 4);
    public static List<String> stickerType6Paths = assetPaths("sticker6", 4);

    private int stickerType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent fills the grid with the celebrity paths; showSet below replaces them straight
        // away.
        super.onCreate(savedInstanceState);
        final ViewGroup tabs = findViewById(R.id.tabs);
        tabs.setVisibility(View.VISIBLE);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View tab) {
                    showSet(tabs, tab);
                }
            });
        }
        // Selecting the first tab up front makes sure stickerType is set before any tap.
        showSet(tabs, tabs.getChildAt(0));
    }

    private void showSet(ViewGroup tabs, View tab) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setSelected(tabs.getChildAt(i) == tab);
        }
        // Each tab's tag must be a String holding an integer, or this line throws.
        stickerType = Integer.parseInt((String) tab.getTag());
        // Tags 1, 2 and 5 pick their sets; every other value falls through to set 6.
        gridAdapter.setPaths(stickerType == 1 ? stickerType1Paths : stickerType == 2 ? stickerType2Paths
                : stickerType == 5 ? stickerType5Paths : stickerType6Paths);
    }

    @Override
    protected Intent pickResult(int position) {
        // The set number tells the caller which list "id" indexes.
        return super.pickResult(position).putExtra("StickerType", stickerType);
    }
}
