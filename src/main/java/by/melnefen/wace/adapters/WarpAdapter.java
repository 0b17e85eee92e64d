/*
 * Shows a scrollable row of warp icons between two blank spacer items and sends taps back to
 * MainActivity. The constructor turns the 72 dp item size into pixels and sizes each spacer from
 * the display width. Binding either widens the spacer text view to that width or shows the icon,
 * and stores the position as a tag on ll. The holder's listeners read that tag: a tap passes it to
 * clickWarpItem, and a long press starts video only on the warp MainActivity reports as current.
 */
package by.melnefen.wace.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import by.melnefen.wace.MainActivity;
import by.melnefen.wace.R;
import by.melnefen.wace.helpers.DisplayHelper;

public class WarpAdapter extends RecyclerView.Adapter<WarpAdapter.ViewHolder> {

    // First and last entries are spacers that let the outer items scroll to the center
    private static final int icons[] = new int[]{
            -1,
            R.mipmap.w0, R.mipmap.w1, R.mipmap.w2, R.mipmap.w3, R.mipmap.w4, R.mipmap.w5, R.mipmap.w6, R.mipmap.w7, R.mipmap.w8, R.mipmap.w9, R.mipmap.w10, R.mipmap.w11, R.mipmap.w12,
            R.mipmap.w13, R.mipmap.w14, R.mipmap.w15, R.mipmap.w16, R.mipmap.w17, R.mipmap.w18, R.mipmap.w19, R.mipmap.w20, R.mipmap.w21, R.mipmap.w22, R.mipmap.w23, R.mipmap.w24, R.mipmap.w25,
            -1
    };

    /**
     * Both sizes are in pixels, and the constructor overwrites these starting values.
     */
    public int sizeItem = 72 * 3;
    public int sizeZagl = 432;

    private MainActivity mContext;

    public WarpAdapter(MainActivity context) {
        mContext = context;

        sizeItem = DisplayHelper.dpToPx(72);
        // Example: a 1080 px wide display with 216 px items gives (1080 - 216) / 2 = 432 px, so a
        // centred item has equal space on each side.
        sizeZagl = (DisplayHelper.getDisplayWidth(mContext) - sizeItem) / 2;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_warp, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Positions 0 and the last hold -1 in icons, so this branch keeps -1 from ever reaching
        // setImageResource.
        if (position == 0 || position == getItemCount() - 1) {
            // The width is set on every bind because the holder may be reused from an icon
            // position.
            ViewGroup.LayoutParams lp = holder.tvZagl.getLayoutParams();
            lp.width = sizeZagl;
            holder.tvZagl.setLayoutParams(lp);

            holder.tvZagl.setVisibility(View.VISIBLE);
            holder.rl.setVisibility(View.GONE);
        } else {
            holder.tvZagl.setVisibility(View.GONE);
            holder.rl.setVisibility(View.VISIBLE);
            holder.ivWarpIcon.setImageResource(icons[position]);
        }
        // Full opacity is restored on each bind, whatever a previous use of this recycled holder
        // left.
        holder.ivBg.setAlpha(255);
        // The click handlers read the position back from this tag.
        holder.ll.setTag(position);
    }


    @Override
    public int getItemCount() {
        return icons.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView tvZagl;
        LinearLayout ll;
        ImageView ivWarpIcon;
        ImageView ivBg;
        RelativeLayout rl;

        public ViewHolder(View itemView) {
            super(itemView);

            tvZagl = itemView.findViewById(R.id.tvZagl);
            ll = itemView.findViewById(R.id.ll);
            ivWarpIcon = itemView.findViewById(R.id.ivWarpIcon);
            ivBg = itemView.findViewById(R.id.ivBg);
            rl = itemView.findViewById(R.id.rl);

            // Only rl listens, and rl is GONE for spacers, so spacers ignore taps.
            rl.setOnClickListener(this);
            rl.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = (int) ll.getTag();
            mContext.clickWarpItem(pos);
        }

        @Override
        public boolean onLongClick(View v) {
            int pos = (int) ll.getTag();
            // Returning false leaves the long press unconsumed, so releasing on any other item is
            // handled as an ordinary tap.
            if (mContext.getWarp() == pos) {
                mContext.takeVideoStart();
                return true;
            }
            return false;
        }
    }
}
