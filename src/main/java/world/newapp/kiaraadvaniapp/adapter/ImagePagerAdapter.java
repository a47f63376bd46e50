/*
 * Pager adapter that builds one ImageView per page, decoding the page's file in full each time the
 * page is created, and removes the view again when the pager drops the page.
 */
package world.newapp.kiaraadvaniapp.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * One page per image file.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<String> paths;

    public ImagePagerAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page object, so identity comparison
        // matches them.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // Decodes at full size with no sampling, so large photos cost their full pixel memory.
        imageView.setImageBitmap(BitmapFactory.decodeFile(paths.get(position)));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView added in instantiateItem.
        container.removeView((View) object);
    }
}
