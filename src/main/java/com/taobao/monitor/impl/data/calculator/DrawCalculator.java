/*
 * Estimates how visible a view tree is, as a score from 0 to 1, by walking it recursively from the
 * container. A leaf view scores by its content: an image drawable of a counted type not yet seen
 * in this pass, non-empty text, or an EditText. A group scores 1 when it is a short LinearLayout
 * or RelativeLayout whose children all score above the threshold, and otherwise by
 * GroupAreaCalculator's rate over the regions collected from its children. A web view scores 1
 * only at full load progress. Each calculate call resets the per-pass state and recycles the
 * snapshots it collected.
 */
package com.taobao.monitor.impl.data.calculator;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.PictureDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.monitor.display.utils.DisplayUtils;
import com.taobao.monitor.impl.data.ViewGroupInspector;
import com.taobao.monitor.impl.data.ViewUtils;
import com.taobao.monitor.impl.data.WebViewInspector;
import com.taobao.monitor.procedure.TagKeys;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DrawCalculator implements VisibleCalculator {

    /**
     * A child scoring above 0.8 counts as visible, and a group's area rate above 0.8 is rounded up
     * to 1.
     */
    private static final float VISIBLE_THRESHOLD = 0.8f;

    private final static String TAG = "DrawCalculator2";
    //判断bitmap缓存是否相同
    private HashSet<Drawable> drawables = new HashSet<>();
    //是否有edittext，如果有editText，直接判定首屏
    private boolean hasEditText = false;

    private final View container;
    private final View rootView;

    public DrawCalculator(View container, View rootView){
        this.container = container;
        this.rootView = rootView;
    }

    @Override
    public float calculate() {
        // The flag is reset here because once any focusable EditText sets it during a walk, it
        // stays set for that walk.
        hasEditText = false;
        List<ViewSnapshot> children = new ArrayList<>();
        // The snapshots collected here are needed only during the walk and are recycled right
        // after it.
        float result = calculateViewVisibility(container, children, rootView);
        for (ViewSnapshot viewRecord : children) {
            viewRecord.recycle();
        }
        // Within one call each drawable counts once; clearing the set lets the same drawable count
        // again on the next call.
        drawables.clear();
        return hasEditText ? 1.0f : result;
    }

    /**
     * calculate the visibility of view recursively.
     *
     * @param container 指定的容器
     * @param outInvisibleViewRegionList 收集用于区域计算的子view区域
     * @return 可见性
     */
    private float calculateViewVisibility(View container, List<ViewSnapshot> outInvisibleViewRegionList, View rootView) {
        //view is not onscreen,skip
        if(!ViewUtils.isViewInScreen(container, rootView)){
            return 0;
        }

        //view is too thin skip
        if(container.getHeight() < ViewUtils.screenHeight / 20){
            // This check comes before the visibility check, so a thin view scores 1 even when it
            // is hidden; with screenHeight 2000, any view under 100px tall scores 1.
            return 1;
        }

        if(container.getVisibility() != View.VISIBLE){
            return 0.0f;
        }

        if(container instanceof ViewStub){
            return 0.0f;
        }

        Object obj;
        try {
            // An explicit validity tag overrides every content rule below; other tag values, and
            // any exception here, fall through.
            obj = container.getTag(TagKeys.viewValidityTag);
            if(obj instanceof String){
                if("valid_view".equals(obj)){
                    return 1.0f;
                }else if("invalid_view".equals(obj)){
                    return 0.0f;
                }
            }
        }catch (Exception e){

        }


        if(container instanceof ViewGroup){
            ViewGroup vg = (ViewGroup) container;
            float r;
            if(vg instanceof WebView){
                //对于H5页面，判断H5页面加载到100%时为可见。
                if(WebViewInspector.INSTANCE.getProgress((WebView) vg) == 100){
                    return 1.0f;
                }else{
                    return 0f;
                }
            }else if(ViewGroupInspector.INSTANCE.isWebView(vg)){
                return ViewGroupInspector.INSTANCE.getProgress(vg) == 100 ? 1.0f : 0;
            }else{
                View child[] = ViewUtils.getChildren(vg);
                if(child ==null){
                    return 0.0f;
                }
                int allViewCount = 0;
                int visibleViewCount = 0;
                for (View c : child) {
                    if (c == null) {
                        // Iteration stops at the first null entry, so later children are neither
                        // counted nor scored.
                        break;
                    }
                    allViewCount++;
                    // Each child gets its own list, so its regions can be dropped if the child as
                    // a whole turns out to be visible.
                    List<ViewSnapshot> subInvisibleViewRegionList = new ArrayList<>();

                    r = calculateViewVisibility(c, subInvisibleViewRegionList, rootView);
                    if (r > VISIBLE_THRESHOLD) {
                        visibleViewCount++;
                        // A visible child contributes a single snapshot of itself in place of its
                        // descendants' regions.
                        outInvisibleViewRegionList.add(ViewSnapshot.obtain(c, rootView));
                        //if child fully visible, clean subInvisibleViewRegionList
                        for (ViewSnapshot viewRecord : subInvisibleViewRegionList) {
                            viewRecord.recycle();
                        }
                    } else {
                        // Otherwise the regions gathered under the child are passed up to this
                        // group's list.
                        outInvisibleViewRegionList.addAll(subInvisibleViewRegionList);
                    }
                }

                // For a row shorter than an eighth of the screen (250px at a 2000px screen), a
                // LinearLayout or RelativeLayout counts as fully visible when every counted child
                // scored above the threshold; a group with no counted child does not qualify.
                if(container.getHeight() < ViewUtils.screenHeight / 8){
                    if(vg instanceof LinearLayout || vg instanceof RelativeLayout){
                        if(allViewCount==visibleViewCount && allViewCount!=0){
                            return 1.0f;
                        }
                    }
                }

                // The area rate is computed over the regions gathered from the children, with 30dp
                // converted to pixels as the calculator's parameter; any rate above the threshold
                // becomes 1, and lower rates are returned as they are.
                float areaCalculatorRate = new GroupAreaCalculator(DisplayUtils.dip2px(30))
                        .calculateArea(vg, outInvisibleViewRegionList, rootView);
                if (areaCalculatorRate > VISIBLE_THRESHOLD) {
                    return 1.0f;
                }
                return areaCalculatorRate;
            }
        }else{
            Drawable drawable;
            if(container instanceof ImageView){
                drawable = ((ImageView)container).getDrawable();
                // On API 23 and later, a wrapper is unwrapped once, so the drawable it wraps is
                // the one classified and tracked.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&  (drawable instanceof DrawableWrapper)) {
                    DrawableWrapper wrapper = (DrawableWrapper) drawable;
                    drawable  = wrapper.getDrawable();
                }
                // 只统计未计算过的可计数图像
                boolean notCountable = !isCountableDrawable(drawable);
                // An image counts only once per pass: a countable drawable that was already seen
                // is skipped, and the background is tried instead.
                if(!notCountable && !drawables.contains(drawable)) {
                    drawables.add(drawable);
                    return 1.0f;
                }
                drawable = container.getBackground();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&  (drawable instanceof DrawableWrapper)) {
                    DrawableWrapper wrapper = (DrawableWrapper) drawable;
                    drawable = wrapper.getDrawable();
                }
                notCountable = !isCountableDrawable(drawable);
                if(!notCountable && !drawables.contains(drawable)) {
                    drawables.add(drawable);
                    return 1.0f;
                }
                // Neither the image nor its background is new and countable, so the view scores 0.
                return 0.0f;
            }else if(container instanceof TextView){
                if(container instanceof EditText){
                    // Any EditText scores 1, and a focusable one also sets the flag that makes
                    // calculate return 1.
                    hasEditText = hasEditText || container.isFocusable();
                    return 1.0f;
                }else{
                    String text = ((TextView)container).getText().toString();
                    // Empty text scores 0, while non-empty text falls through to the final return
                    // of 1.
                    if(TextUtils.isEmpty(text)){
                        return 0.0f;
                    }
                }
            }

        }

        // Views with no special rule, including TextViews with text, score 1.
        return 1.0f;
    }

    /**
     * Only bitmap, nine-patch, animation, shape and picture drawables count as content; null and
     * any other type do not.
     */
    private boolean isCountableDrawable(Drawable drawable){
        return  drawable instanceof BitmapDrawable
                || drawable instanceof NinePatchDrawable
                ||drawable instanceof AnimationDrawable
                ||drawable instanceof ShapeDrawable
                || drawable instanceof PictureDrawable;

    }
}
