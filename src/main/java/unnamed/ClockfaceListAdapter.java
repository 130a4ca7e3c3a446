/*
 * Binds a list of LabelSet entries to list rows that show a title, an optional price and a logo,
 * and turns a tap on a row into a store-listing request. getView tags each row with the entry's
 * packageId, and the shared click listener reads that tag back to build the request. Logos load
 * through Fresco's SimpleDraweeView or, when Fresco is off, through BitmapLoadTask. That task
 * fetches and decodes the image off the UI thread via loadBitmap and hands it to the row's
 * ImageView if that view is still reachable.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lansavan.analogclocksbatterysavewallpaper.OpenGLES2WallpaperService;
import com.lansavan.analogclocksbatterysavewallpaper.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;

public class ClockfaceListAdapter extends BaseAdapter {

    ArrayList<LabelSet> items;
    LayoutInflater inflater;
    Context context;
    RatingHelper ratingHelper;

    /**
     * One listener serves every row and reads the packageId that getView stored as the view tag.
     * An empty tag yields only the bare prefix, which the length test rejects, so only a non-empty
     * id such as "abc" (giving "details?id=abc") opens a listing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                String uri = "details?id=" + ((String) v.getTag());
                if (uri.length() > "details?id=".length())
                    App.ratingHelper.openStoreListing(uri, v.getContext());
            }
        }
    };

    public ClockfaceListAdapter(Context context, ArrayList<LabelSet> items) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ratingHelper = App.getInstance().getRatingHelper();

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null only for an empty list; on a non-empty list an out-of-range position still
        // throws from ArrayList.get.
        return items.size() == 0 ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The flag picks both the row layout and the image path below, so the view under
        // logoImageView is a SimpleDraweeView or a plain ImageView to match.
        boolean useFresco = OpenGLES2WallpaperService.frescoEnabled;
        View view;
        if (convertView == null) {
            view = inflater.inflate(useFresco ? R.layout.list_item : R.layout.list_item_imageviews, parent, false);
        } else {
            view = convertView;
        }

        LabelSet entry = items.get(position);

        TextView titleTextView = (TextView) view
                .findViewById(R.id.titleTextView);
        titleTextView.setText(entry.title);

        TextView priceTextView = (TextView) view
                .findViewById(R.id.priceTextView);

        // An empty price hides the field with GONE, so it takes no space in the row.
        if (entry.price.length() > 0) {
            priceTextView.setText(entry.price);
            priceTextView.setVisibility(View.VISIBLE);
        } else {
            priceTextView.setVisibility(View.GONE);
        }
        view.setTag(entry.packageId);
        // load the pack's logo image
        if (entry.imageUrl.length() > 0) {
            Uri uri = Uri.parse(entry.imageUrl);
            if (useFresco) {
                SimpleDraweeView draweeView = (SimpleDraweeView) view.findViewById(R.id.logoImageView);
                draweeView.setScaleType(ImageView.ScaleType.FIT_END);
                draweeView.setImageURI(uri);
            } else {
                ImageView list_image = (ImageView) view
                        .findViewById(R.id.logoImageView);
                list_image.setScaleType(ImageView.ScaleType.FIT_END);
                // A new task is started for each bind, and its result reaches the view on the UI
                // thread in onPostExecute.
                new BitmapLoadTask().setTarget(list_image).load(uri);

            }
        }
        view.setOnClickListener(clickListener);
        return view;
    }

    static class BitmapLoadTask extends AsyncTask<Uri, Void, Bitmap> {

        /**
         * Weak, so a pending download does not keep a discarded row view alive; displayBitmap
         * drops the result once the view is gone.
         */
        private WeakReference<ImageView> imageRef;

        private BitmapLoadTask() {
        }

        @Override
        protected Bitmap doInBackground(Uri... params) {
            return decodeUri(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            displayBitmap(result);
        }

        /**
         * Must be called before load; without a target, imageRef stays null and the decoded bitmap
         * is thrown away.
         */
        public BitmapLoadTask setTarget(ImageView iv) {
            imageRef = new WeakReference<ImageView>(iv);
            return this;
        }

        public void load(Uri... params) {
            execute(params);
        }

        protected Bitmap decodeUri(Uri... params) {
            // Only the first Uri is decoded; any further ones passed to load are ignored.
            return loadBitmap(params[0]);
        }

        protected void displayBitmap(Bitmap bitmap) {
            if (imageRef != null && imageRef.get() != null) {
                imageRef.get().setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Opens the URL built from the Uri string, decodes the stream with BitmapFactory and returns
     * the Bitmap, or null when opening or decoding throws. IOExceptions are logged with the
     * address, and other exceptions print their stack trace.
     */
    public static Bitmap loadBitmap(Uri uri) {
        Bitmap bm = null;
        InputStream in = null;
        try {
            try {
                in = new BufferedInputStream(new URL(uri.toString())
                        .openStream());
                bm = BitmapFactory.decodeStream(in);

            } catch (final Exception e) {
                if (e instanceof IOException) {
                    Log.e("ClockfacesListAdapter",
                            "Could not load Bitmap from: "
                                    + uri.toString());
                } else {
                    e.printStackTrace();
                }

                // The finally block below still runs on this early return, so the stream is closed
                // on both paths.
                return null;
            }

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bm;

    }
}
