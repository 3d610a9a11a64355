/*
 * Builds ViewPager pages for a list of photo files. Each page loads its file with Picasso, and
 * when that fails an ImageFallbackTask decodes a smaller copy into the same view. Tapping the
 * image starts the full-screen intent from the app component's factory. The delete button passes
 * the page position and file to the listener, which owns the confirmation.
 */
package com.galrivio.safetyassistant.presentation.scanannotation;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.squareup.picasso.Callback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One page per photo: the photo, which opens full screen when tapped, and a delete button that
 * asks the listener to confirm.
 */
public class PreviewAdapter extends PagerAdapter {

    public interface PreviewDeleteListener {
        void confirmDeleteImage(int position, File file);
    }

    private final Context context;
    private final List<File> files;
    private final PreviewDeleteListener listener;

    public PreviewAdapter(Context context) {
        // Starts with an empty list and no listener, so it shows no pages.
        this(context, new ArrayList<>(), null);
    }

    public PreviewAdapter(Context context, List<File> files, PreviewDeleteListener listener) {
        this.context = context;
        // The list is kept, not copied; getCount and instantiateItem read it directly, so changes
        // to it must be followed by notifyDataSetChanged.
        this.files = files;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page's key object is the inflated view itself, as instantiateItem returns it.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        File file = files.get(position);
        View page = LayoutInflater.from(context).inflate(R.layout.pager_item_preview, container, false);
        ImageView image = page.findViewById(R.id.pager_item_preview_img);
        SafetyAssistantApplication.getPicasso()
                .load(file)
                .placeholder(R.drawable.ic_photo_black_24px)
                .fit()
                .centerInside()
                .into(image, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        // Picasso could not load the file, so it is decoded again at reduced size
                        // in the background.
                        new ImageFallbackTask().execute(new Pair<>(file, image));
                    }
                });
        image.setOnClickListener(v -> context.startActivity(
                AppComponent.getInstance().errorIntentFactory().createFullScreenImageIntent(context, file)));
        // The position captured here is the one the page was built for; it does not follow later
        // changes to the list.
        page.findViewById(R.id.pager_item_preview_btnDelete).setOnClickListener(v -> listener.confirmDeleteImage(position, file));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
