/*
 * Supplies ViewPager pages from a list of VirusNagDialog.SliderItem. Each page inflates
 * pager_item, fills one image and four text views from the item at its position, and is added to
 * the container; destroyItem removes it again. getCount reads the list size, so the list must not
 * be null.
 */
package app.locker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.dalsafen.lockerforwhatsapp.R;

import java.util.List;

public class IntroPagerAdapter extends PagerAdapter {
    public Context context;
    public List<VirusNagDialog.SliderItem> items;

    public IntroPagerAdapter(Context context, List<VirusNagDialog.SliderItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // The default returns POSITION_UNCHANGED, so notifyDataSetChanged does not rebuild pages
        // that already exist.
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view is inflated without attaching it, then added to the container at the end.
        // Returning the same view lets isViewFromObject match pages by identity.
        View view = LayoutInflater.from(context).inflate(R.layout.pager_item, container, false);
        ImageView imageView = view.findViewById(R.id.image_dialog);
        TextView tvAppName = view.findViewById(R.id.tv_name_app);
        TextView tvAppDes = view.findViewById(R.id.tv_app_des);
        TextView tvHeader = view.findViewById(R.id.tv_top_header);
        TextView tvSubHeader = view.findViewById(R.id.tv_top_subheader);


        // A bad icon resource id is caught, so the page still shows its text.
        try {
            imageView.setImageResource(items.get(position).getIconResId());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        tvAppName.setText(items.get(position).getAppName());
        // The item fields map to the views as follows: description goes to the top header, summary
        // to the subheader, and label to the description view.
        tvHeader.setText(items.get(position).getDescription());
        tvSubHeader.setText(items.get(position).getSummary());
        tvAppDes.setText(items.get(position).getLabel());


        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
