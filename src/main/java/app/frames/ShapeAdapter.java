/*
 * Lists selectable frame shapes as a grid of previews and saves the user's choice. Each cell
 * builds its preview by cutting a bundled sample photo to the shape's mask and drawing the
 * matching frame over it. The cell whose 1-based index equals the "shape" preference, default 1,
 * is outlined. Tapping a cell stores its index and rebinds the grid.
 */
package app.frames;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.misabex.lockscreen.photo.pattern.R;

public class ShapeAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Decoded once in the constructor and reused as the photo in every preview.
     */
    private Bitmap sampleImage;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    /**
     * Selection state lives only in the default shared preferences; the editor is kept for the
     * click handlers.
     */
    public ShapeAdapter(Context con) {
        this.context = con;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
        sampleImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.babby);
    }

    // my frames images ids
    protected Integer[] frames = new Integer[]{
            R.drawable.frame_01, R.drawable.frame_02, R.drawable.frame_03, R.drawable.frame_04,
            R.drawable.frame_05, R.drawable.frame_06, R.drawable.frame_07, R.drawable.frame_08,
            R.drawable.frame_09, R.drawable.frame_10, R.drawable.frame_11, R.drawable.frame_12,
            R.drawable.frame_13, R.drawable.frame_14, R.drawable.frame_15, R.drawable.frame_16,
            R.drawable.frame_17, R.drawable.frame_18, R.drawable.frame_19, R.drawable.frame_20,
            R.drawable.frame_21, R.drawable.frame_22, R.drawable.frame_23, R.drawable.frame_24,
            R.drawable.frame_25, R.drawable.frame_26, R.drawable.frame_27, R.drawable.frame_28,
            R.drawable.frame_29, R.drawable.frame_30,
    };

    /**
     * Same order as frames, so entry i of each names the pair that applyMaskAndFrame draws for s =
     * i + 1.
     */
    protected Integer[] masks = new Integer[]{
            R.drawable.mask_01, R.drawable.mask_02, R.drawable.mask_03,
            R.drawable.mask_04, R.drawable.mask_05, R.drawable.mask_06,
            R.drawable.mask_07, R.drawable.mask_08, R.drawable.mask_09,
            R.drawable.mask_10, R.drawable.mask_11, R.drawable.mask_12,
            R.drawable.mask_13, R.drawable.mask_14, R.drawable.mask_15,
            R.drawable.mask_16, R.drawable.mask_17, R.drawable.mask_18,
            R.drawable.mask_19, R.drawable.mask_20, R.drawable.mask_21,
            R.drawable.mask_22, R.drawable.mask_23, R.drawable.mask_24,
            R.drawable.mask_25, R.drawable.mask_26, R.drawable.mask_27,
            R.drawable.mask_28, R.drawable.mask_29, R.drawable.mask_30,
    };

    /**
     * Composites one 200 by 200 preview for shape s, which runs from 1 to 30 because getView
     * passes position + 1. The chain maps s to the mask and frame with the same two-digit number,
     * so adding a shape means extending the chain as well as both arrays.
     */
    private Bitmap applyMaskAndFrame(Bitmap original, int s) {
        int maskId = 0;
        int frameId = 0;

        if (s == 1) {
            maskId = R.drawable.mask_01;
            frameId = R.drawable.frame_01;
        } else if (s == 2) {
            maskId = R.drawable.mask_02;
            frameId = R.drawable.frame_02;
        } else if (s == 3) {
            maskId = R.drawable.mask_03;
            frameId = R.drawable.frame_03;
        } else if (s == 4) {
            maskId = R.drawable.mask_04;
            frameId = R.drawable.frame_04;
        } else if (s == 5) {
            maskId = R.drawable.mask_05;
            frameId = R.drawable.frame_05;
        } else if (s == 6) {
            maskId = R.drawable.mask_06;
            frameId = R.drawable.frame_06;
        } else if (s == 7) {
            maskId = R.drawable.mask_07;
            frameId = R.drawable.frame_07;
        } else if (s == 8) {
            maskId = R.drawable.mask_08;
            frameId = R.drawable.frame_08;
        } else if (s == 9) {
            maskId = R.drawable.mask_09;
            frameId = R.drawable.frame_09;
        } else if (s == 10) {
            maskId = R.drawable.mask_10;
            frameId = R.drawable.frame_10;
        } else if (s == 11) {
            maskId = R.drawable.mask_11;
            frameId = R.drawable.frame_11;
        } else if (s == 12) {
            maskId = R.drawable.mask_12;
            frameId = R.drawable.frame_12;
        } else if (s == 13) {
            maskId = R.drawable.mask_13;
            frameId = R.drawable.frame_13;
        } else if (s == 14) {
            maskId = R.drawable.mask_14;
            frameId = R.drawable.frame_14;
        } else if (s == 15) {
            maskId = R.drawable.mask_15;
            frameId = R.drawable.frame_15;
        } else if (s == 16) {
            maskId = R.drawable.mask_16;
            frameId = R.drawable.frame_16;
        } else if (s == 17) {
            maskId = R.drawable.mask_17;
            frameId = R.drawable.frame_17;
        } else if (s == 18) {
            maskId = R.drawable.mask_18;
            frameId = R.drawable.frame_18;
        } else if (s == 19) {
            maskId = R.drawable.mask_19;
            frameId = R.drawable.frame_19;
        } else if (s == 20) {
            maskId = R.drawable.mask_20;
            frameId = R.drawable.frame_20;
        } else if (s == 21) {
            maskId = R.drawable.mask_21;
            frameId = R.drawable.frame_21;
        } else if (s == 22) {
            maskId = R.drawable.mask_22;
            frameId = R.drawable.frame_22;
        } else if (s == 23) {
            maskId = R.drawable.mask_23;
            frameId = R.drawable.frame_23;
        } else if (s == 24) {
            maskId = R.drawable.mask_24;
            frameId = R.drawable.frame_24;
        } else if (s == 25) {
            maskId = R.drawable.mask_25;
            frameId = R.drawable.frame_25;
        } else if (s == 26) {
            maskId = R.drawable.mask_26;
            frameId = R.drawable.frame_26;
        } else if (s == 27) {
            maskId = R.drawable.mask_27;
            frameId = R.drawable.frame_27;
        } else if (s == 28) {
            maskId = R.drawable.mask_28;
            frameId = R.drawable.frame_28;
        } else if (s == 29) {
            maskId = R.drawable.mask_29;
            frameId = R.drawable.frame_29;
        } else if (s == 30) {
            maskId = R.drawable.mask_30;
            frameId = R.drawable.frame_30;
        }

        // Mask, photo and frame are all scaled to this size so they line up at the origin. The
        // photo is stretched to a square whatever its aspect ratio.
        int maskWidth = 200;
        int maskHeight = 200;

        Bitmap maskBitmap = BitmapFactory.decodeResource(context.getResources(), maskId);
        // Scaling without filtering keeps edges hard rather than smoothed.
        maskBitmap = Bitmap.createScaledBitmap(maskBitmap, maskWidth, maskHeight, false);

        Bitmap resultBitmap = Bitmap.createScaledBitmap(original, maskWidth, maskHeight, false);

        Bitmap frameBitmap = BitmapFactory.decodeResource(context.getResources(), frameId);
        frameBitmap = Bitmap.createScaledBitmap(frameBitmap, maskWidth, maskHeight, false);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // An alpha channel is needed so areas outside the mask stay transparent.
        Bitmap finalBitmap = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);
        // The mask goes down first because its alpha defines the shape.
        canvas.drawBitmap(maskBitmap, 0, 0, paint);

        // SRC_IN keeps the photo only where the mask already has alpha, scaled by that alpha, so
        // the photo takes the mask's outline and everything else stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(resultBitmap, 0, 0, paint);

        // Draw the frame on top of the result
        canvas.drawBitmap(frameBitmap, 0, 0, null);

        // A new bitmap is built on every call; nothing is cached between binds.
        return finalBitmap;
    }


    @Override
    public int getCount() {
        // The count comes from frames, so positions 0 to 29 map to shapes 1 to 30.
        return frames.length;
    }

    @Override
    public Object getItem(int position) {
        return frames[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v;
        ShapeHolder h;
        // Only a fresh cell is inflated and has its preview and container looked up; a recycled
        // one gets them back from its ShapeHolder tag.
        if (convertView == null) {
            h = new ShapeHolder();
            v = inflater.inflate(R.layout.shapeitem, null);
            h.preview = v.findViewById(R.id.im);
            h.container = v.findViewById(R.id.shape1);

            v.setTag(h);
        } else {
            h = (ShapeHolder) convertView.getTag();
            v = convertView;
        }

        // The composite is rebuilt on every bind, including each rebind that notifyDataSetChanged
        // triggers after a tap.
        h.preview.setImageBitmap(applyMaskAndFrame(sampleImage, position + 1));
        h.preview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View vv) {
                // Stored 1-based, so the first shape saves 1.
                editor.putInt("shape", position + 1);
                editor.commit();
                // Rebinds the visible cells so the outline moves to the new choice.
                notifyDataSetChanged();
            }
        });


        // A recycled cell keeps its old background, so both branches set one. With nothing saved,
        // the first cell is outlined.
        if (position + 1 == prefs.getInt("shape", 1)) {
            h.container.setBackgroundResource(R.drawable.rect);
        } else {
            h.container.setBackgroundResource(R.drawable.transparent);
        }

        return v;
    }

}
