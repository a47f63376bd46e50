/*
 * Shows a fixed set of asset images in a three-column grid and returns the tapped one's position
 * to the calling activity. Its path list and adapter are built in onCreate, taps arrive through
 * ItemClickHelper's touch listener, and pickResult builds the reply, so a subclass can swap the
 * grid's paths through gridAdapter and add extras to the reply.
 */
package world.newapp.kiaraadvaniapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import world.newapp.kiaraadvaniapp.R;
import world.newapp.kiaraadvaniapp.adapter.ItemClickHelper;

/**
 * Grid of celebrity images; a tap answers RESULT_OK with the image's index as "id".
 */
public class CeleActivity extends Activity {

    /**
     * Built once when the class loads; the returned "id" indexes this array.
     */
    public static String[] imagePaths = assetPaths("cele", 4).toArray(new String[0]);

    /**
     * Protected so a subclass can replace the grid's paths.
     */
    protected ItemClickHelper gridAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picker);

        // A picker has no save action, so that button is hidden.
        findViewById(R.id.imgSave).setVisibility(View.GONE);
        findViewById(R.id.imgCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes without setResult, so the caller sees RESULT_CANCELED.
                finish();
            }
        });

        gridAdapter = new ItemClickHelper(this, Arrays.asList(imagePaths));
        RecyclerView grid = findViewById(R.id.recyclerView);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        grid.setAdapter(gridAdapter);
        grid.addOnItemTouchListener(new ItemClickHelper.RecyclerTouchListener(this, grid, new ItemClickHelper.ClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position is the adapter position, which matches the index into imagePaths.
                setResult(RESULT_OK, pickResult(position));
                finish();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    /**
     * The hook subclasses extend to add extras to the reply.
     */
    protected Intent pickResult(int position) {
        return new Intent().putExtra("id", position);
    }

    /** "folder/1.png" to "folder/count.png". */
    static List<String> assetPaths(String folder, int count) {
        // Numbering starts at 1, so a count of 4 gives 1.png to 4.png and a count of 0 gives an
        // empty list.
        List<String> paths = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            paths.add(folder + "/" + i + ".png");
        }
        return paths;
    }
}
