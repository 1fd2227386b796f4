/*
 * Draws a horizontally centred row of icons, one per page of the bound ViewPager's adapter, using
 * the selected icon for the current page and the normal icon for the others. The view registers
 * itself as the pager's page change listener and forwards every callback to an optional listener.
 * It moves the highlight only when scrolling returns to idle, taking the page from the last
 * onPageScrolled call. Pages 0 to 2 have their own icons and later pages share a fallback. Bitmaps
 * are decoded lazily, scaled to the icon size and held through soft references, and currentPage is
 * saved and restored with the instance state.
 */
package de.meldalio.fuelcompanion.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.viewpagerindicator.PageIndicator;

import de.meldalio.tanken.R;

import java.lang.ref.SoftReference;

/**
 * Draws one icon for each page. The current page shows its selected icon,
 * the others their normal icon.
 */
public class MainPagerPageIndicator extends View implements PageIndicator {
    /**
     * Icons keyed by page index 0 to 2; lookups for any other index return fallbackItem.
     */
    private SparseArray<IndicatorItem> items;

    private IndicatorItem              fallbackItem;

    /**
     * Pixel size from dimension resources, used both to scale the bitmaps and to lay out and
     * measure the row.
     */
    private float                      iconWidth;

    private float                      iconHeight;

    private ViewPager                  viewPager;

    private ViewPager.OnPageChangeListener listener;

    /**
     * Page drawn with its selected icon; changed at scroll idle, by setCurrentItem and by state
     * restore.
     */
    private int                        currentPage;

    /**
     * Position from the latest onPageScrolled, copied into currentPage once the pager becomes
     * idle.
     */
    private int                        tempCurrentPage;

    public MainPagerPageIndicator(Context context) {
        this(context, null);
    }

    public MainPagerPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainPagerPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In the layout editor, resources are not read and items stay unset; nothing is drawn
        // there because no pager is bound.
        if (isInEditMode()) {
            return;
        }

        Resources resources = getResources();

        iconHeight = resources.getDimension(R.dimen.page_indicator_icon_height);
        iconWidth = resources.getDimension(R.dimen.page_indicator_icon_width);

        initializeIndicatorItems();
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // onPageScrolled reports the leftmost visible page, which equals the settled page once the
        // offset is back at 0, so the highlight switches only after a swipe finishes and not while
        // dragging.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = tempCurrentPage;

            invalidate();
        }

        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.tempCurrentPage = position;

        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only forwarded; the highlight is not changed here but at the next idle state.
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects the SavedState built by onSaveInstanceState.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        currentPage = savedState.savedCurrentPage;

        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.savedCurrentPage = currentPage;

        return savedState;
    }

    @Override
    public void setCurrentItem(int item) {
        // Requires setViewPager first, since the pager performs the actual page change.
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }

        viewPager.setCurrentItem(item);

        // Sets the highlight at once instead of waiting for the pager to reach idle.
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Rebinding the same pager returns early, so this view is not added as its listener twice.
        if (viewPager == view) {
            return;
        }

        // onDraw and measureLong read the adapter's count without a null check, so an adapter is
        // required when binding.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        viewPager = view;
        viewPager.addOnPageChangeListener(this);

        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (viewPager == null) {
            return;
        }

        // The count is read on every draw, so adapter changes show up at the next invalidate.
        final int count = viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }

        // Clamps a highlight past the last page, e.g. currentPage 4 with 3 pages calls
        // setCurrentItem(2); that call invalidates, so the icons are drawn in the next pass.
        if (currentPage >= count) {
            setCurrentItem(count - 1);
            return;
        }

        int width = getWidth();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();

        float paddingTop = getPaddingTop();
        // Centres the row inside the padding, e.g. width 200, no padding, 3 pages and iconWidth 40
        // give 0 + 100 - 60 = 40, so the icons sit at x 40, 80 and 120.
        final float dxStart = paddingLeft + ((float) (width - paddingLeft - paddingRight) / 2 - (float) count * iconWidth / 2);

        // Draw indicator for each item
        for (int iLoop = 0; iLoop < count; iLoop++) {
            float dx = dxStart + iLoop * iconWidth;

            // Any page with no entry of its own, i.e. index 3 or above, gets the fallback icons.
            IndicatorItem item = items.get(iLoop, fallbackItem);

            Bitmap image = iLoop == currentPage ? item.getSelectedBitmap() : item.getNormalBitmap();

            canvas.drawBitmap(image, dx, paddingTop, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureLong(widthMeasureSpec), measureShort(heightMeasureSpec));
    }

    /**
     * Keys 0 to 2 are the only pages with their own icons.
     */
    private void initializeIndicatorItems() {
        items = new SparseArray<IndicatorItem>();
        items.append(0, new IndicatorItem(R.drawable.swipe_0_normal, R.drawable.swipe_0_selected));
        items.append(1, new IndicatorItem(R.drawable.swipe_1_normal, R.drawable.swipe_1_selected));
        items.append(2, new IndicatorItem(R.drawable.swipe_2_normal, R.drawable.swipe_2_selected));

        fallbackItem = new IndicatorItem(R.drawable.swipe_3_normal, R.drawable.swipe_3_selected);
    }

    /**
     * Measure the width measured length. The length is the minimum required
     * width, but measureWidth may be more if wrap_content is selected.
     * @param measureWidth the width measured length.
     * @return the length of the indicator view.
     */
    private int measureLong(int measureWidth) {
        int specMode = MeasureSpec.getMode(measureWidth);
        int specSize = MeasureSpec.getSize(measureWidth);

        // For AT_MOST or UNSPECIFIED, with a bound pager, the width is padding plus one icon width
        // per page.
        if (specMode != MeasureSpec.EXACTLY) {
            if (viewPager != null) {
                final int count = viewPager.getAdapter().getCount();

                // Despite its name, this holds the sum of left and right padding.
                final int paddingRight = getPaddingLeft() + getPaddingRight();
                final float measuredWidth = paddingRight + (float) count * iconWidth;

                int result = (int) measuredWidth;

                if (specMode == MeasureSpec.AT_MOST) {
                    // E.g. 3 pages with iconWidth 40 and padding 8 + 8 need 136; an AT_MOST limit
                    // of 100 gives 100.
                    result = Math.min(result, specSize);
                }

                return result;
            }
        }

        // Reached for EXACTLY, or before a pager is bound.
        return specSize;
    }

    /**
     * Determines the height of the indicator view.
     * @param measureSpec measurement of height.
     * @return the height of the view.
     */
    private int measureShort(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode != MeasureSpec.EXACTLY) {
            int paddingTop = getPaddingTop();
            int paddingBottom = getPaddingBottom();

            // Icon height plus vertical padding plus one pixel, e.g. iconHeight 48 and padding 4 +
            // 4 give 57, truncated to an int.
            int result = (int) (iconHeight + paddingTop + paddingBottom + 1);

            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }

            return result;
        }

        return specSize;
    }

    /**
     * Holds the resource ids of one page's two icons and decodes each bitmap on first use, scaled
     * to iconWidth by iconHeight with the outer view's resources.
     */
    private class IndicatorItem {
        private SoftReference<Bitmap> normalBitmap;

        private SoftReference<Bitmap> selectedImage;

        private int                   normalResId;

        private int                   selectedResId;

        IndicatorItem(int normalSource, int selectedSource) {
            normalResId = normalSource;
            selectedResId = selectedSource;
        }

        Bitmap getNormalBitmap() {
            // Decodes again when the bitmap was never decoded or its soft reference has been
            // cleared; the new bitmap is returned through a local variable, not read back from the
            // reference.
            if (normalBitmap == null || normalBitmap.get() == null) {
                DebugingUtils.log(getClass().getSimpleName(), "Decoded Bitmap");

                Bitmap bd = BitmapFactory.decodeResource(getResources(), normalResId);
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bd, (int) iconWidth, (int) iconHeight, true);

                normalBitmap = new SoftReference<Bitmap>(scaledBitmap);

                return scaledBitmap;
            }
            return normalBitmap.get();
        }

        Bitmap getSelectedBitmap() {
            // Same lazy decode and scale as getNormalBitmap, for the selected icon.
            if (selectedImage == null || selectedImage.get() == null) {
                Bitmap bd = BitmapFactory.decodeResource(getResources(), selectedResId);
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bd, (int) iconWidth, (int) iconHeight, true);

                DebugingUtils.log(getClass().getSimpleName(), "Decoded Bitmap");

                selectedImage = new SoftReference<Bitmap>(scaledBitmap);

                return scaledBitmap;
            }
            return selectedImage.get();
        }
    }

    /**
     * Parcels the current page after the superclass state.
     */
    static class SavedState extends BaseSavedState {
        int savedCurrentPage;

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
                                                                       @Override
                                                                       public SavedState createFromParcel(
                                                                               Parcel in) {
                                                                           return new SavedState(in);
                                                                       }

                                                                       @Override
                                                                       public SavedState[] newArray(
                                                                               int size) {
                                                                           return new SavedState[size];
                                                                       }
                                                                   };

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads savedCurrentPage after the superclass state, in the order writeToParcel writes it.
         */
        private SavedState(Parcel in) {
            super(in);
            savedCurrentPage = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(savedCurrentPage);
        }
    }
}
