/*
 * Shows a list of image paths as square thumbnail cells and reports taps on them. setPaths can
 * replace the list at any time and redraws every cell; loadImage is the hook subclasses override
 * to read images from somewhere other than the assets. RecyclerTouchListener is independent of the
 * adapter: it watches touches on any RecyclerView, feeds them to a GestureDetector, and on a tap
 * or long press finds the child under the finger and passes its adapter position to a
 * ClickListener.
 */
package world.newapp.kiaraadvaniapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.List;

import world.newapp.kiaraadvaniapp.activity.MainActivity;
import world.newapp.kiaraadvaniapp.text.FontUtils;

/**
 * A strip or grid of asset images, one square item each; by default the effect thumbnails. Its
 * ClickListener and RecyclerTouchListener serve every list of the app.
 */
public class ItemClickHelper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final Context context;
    private List<String> paths;

    public ItemClickHelper(Context context) {
        // With no list given, the effect thumbnails are shown.
        this(context, Arrays.asList(MainActivity.effectThumbPaths));
    }

    public ItemClickHelper(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    public void setPaths(List<String> paths) {
        // Keeps the list passed in rather than a copy, and redraws all cells.
        this.paths = paths;
        notifyDataSetChanged();
    }

    protected Drawable loadImage(String path) {
        // Returns null for a missing asset, and the cell then shows no image.
        return FontUtils.loadDrawable(context, path);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 80 dp square cells: at density 3 each side is 240 px.
        int size = (int) (80 * context.getResources().getDisplayMetrics().density);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setPadding(4, 4, 4, 4);
        // The empty body is there because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(imageView) {
        };
    }

    /**
     * Decodes the image afresh every time a cell is bound; nothing is cached.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ImageView) holder.itemView).setImageDrawable(loadImage(paths.get(position)));
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public interface ClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     * Turns a tap or a long press on a child into a ClickListener call with its adapter position.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private final GestureDetector gestureDetector;
        private final ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes the detector report the up event of a tap, which
                    // onInterceptTouchEvent turns into onItemClick.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null) {
                        // getChildAdapterPosition gives RecyclerView.NO_POSITION, -1, for a child
                        // that no longer has a position.
                        clickListener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            // Events over gaps between children never reach the detector.
            if (child != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
            }
            // Never intercepting leaves scrolling to the RecyclerView; this listener only watches.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
