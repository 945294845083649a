/*
 * Pages of a welcome walkthrough, one per entry in IMG_IDS. Every page except the last is a
 * center-cropped ImageView. The last page is an inflated layout with a button instead. Tapping
 * that button reads the saved token and opens the login screen when the token is empty, or the
 * main screen otherwise. It then finishes the guide activity and records that the first start is
 * done.
 */
package net.mirerex.sixs.adapter;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.mirerex.sixs.R;
import net.mirerex.sixs.activity.GuideActivity;
import net.mirerex.sixs.activity.LoginActivity;
import net.mirerex.sixs.activity.MainActivity;
import net.mirerex.sixs.utils.SPUtils;
import net.mirerex.sixs.utils.UIUtils;

public class GuidePagerAdapter extends PagerAdapter {

    /**
     * 定义引导页显示的图片
     */
    public static final int[] IMG_IDS = new int[] {
            R.drawable.guide01,
            R.drawable.bg
    };

    private GuideActivity mGuideActivity;

    public GuidePagerAdapter(GuideActivity guideActivity) {
        this.mGuideActivity = guideActivity;
    }

    @Override
    public int getCount() {
        return IMG_IDS.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page object is the view itself, because instantiateItem returns the same view it
        // adds to the container.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // An ImageView is built for every position, including the last, where it is then discarded
        // in favor of the inflated layout.
        ImageView iv = new ImageView(mGuideActivity);
        iv.setImageResource(IMG_IDS[position]);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        View view = iv;
        if (position == IMG_IDS.length - 1) {
            view = View.inflate(mGuideActivity,R.layout.guide02,null);
            TextView btn = (TextView) view.findViewById(R.id.gogogo);
            container.addView(view);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing token defaults to the empty string, so a user who never saved one
                    // is sent to login.
                    String token = (String) SPUtils.get(UIUtils.getContext(),"token","");
                    Intent intent = null;
                    if (TextUtils.isEmpty(token)) {
                        intent = new Intent(mGuideActivity, LoginActivity.class);
                    } else {
                        intent = new Intent(mGuideActivity, MainActivity.class);
                    }
                    mGuideActivity.startActivity(intent);
                    mGuideActivity.finish();
                    // The flag is still written because finish() only schedules the activity's end
                    // and does not stop this method.
                    SPUtils.put(UIUtils.getContext(),"is_first_start",false);
                }
            });
        } else {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes exactly the view that instantiateItem added for this page.
        container.removeView((View) object);
    }
}
