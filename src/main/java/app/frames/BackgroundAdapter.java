/*
 * Supplies a grid of background thumbnails and records which one the user picks. Each cell loads
 * its drawable with Glide, sizes its frame to a square of half the screen width, and outlines the
 * frame when its 1-based index equals the "bg" value in the default shared preferences. Tapping a
 * cell writes that index and rebinds the grid so the outline moves.
 */
package app.frames;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.misabex.lockscreen.photo.pattern.R;

public class BackgroundAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private SharedPreferences prefs;
    /**
     * Created once in the constructor and shared by every cell's click handler.
     */
    SharedPreferences.Editor editor;

    public BackgroundAdapter(Context con) {
        this.context = con;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = this.prefs.edit();
    }

    /**
     * Order matters: the saved "bg" value is index + 1 into this array, so reordering or inserting
     * entries changes which image an existing selection points to.
     */
    protected Integer[] backgrounds = new Integer[]{
            R.drawable.a, R.drawable.b, R.drawable.c, R.drawable.d,
            R.drawable.e, R.drawable.f, R.drawable.g, R.drawable.h,
            R.drawable.i, R.drawable.j, R.drawable.k, R.drawable.l,
            R.drawable.m, R.drawable.n, R.drawable.o, R.drawable.p,
            R.drawable.q, R.drawable.r, R.drawable.s, R.drawable.t,


    };

    @Override
    public int getCount() {
        return backgrounds.length;
    }

    @Override
    public Object getItem(int position) {
        return backgrounds[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v;
        BackgroundHolder h;
        // Only a fresh cell is inflated and has its two child views looked up; a recycled cell
        // gets its holder back from the tag.
        if (convertView == null) {
            h = new BackgroundHolder();
            v = inflater.inflate(R.layout.item, null);
            h.image = v.findViewById(R.id.thumbImage);
            h.frame = v.findViewById(R.id.fm);
            v.setTag(h);
        } else {
            h = (BackgroundHolder) convertView.getTag();
            v = convertView;
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        com.bumptech.glide.Glide.with(context).load(backgrounds[position]).into(h.image);
        h.image.setScaleType(ImageView.ScaleType.FIT_XY);
        // The square's side is half the screen width, so a screen 1080 px wide gives 540 by 540.
        h.frame.setLayoutParams(new RelativeLayout.LayoutParams(width / 2, width / 2));
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View vv) {
                editor.putInt("bg", position + 1);
                editor.commit();
                // Rebinds every visible cell so the previous choice loses its outline.
                notifyDataSetChanged();
            }
        });
        // With nothing saved, the default 1 selects the first cell. Both branches set the
        // background because a recycled cell keeps its last one.
        if (position + 1 == prefs.getInt("bg", 1)) {
            h.frame.setBackgroundResource(R.drawable.rect);
        } else {
            h.frame.setBackgroundResource(R.drawable.transparent);
        }

        return v;
    }

}
