/*
 * Displays a category header row with a title, an icon and an optional "see all" text, and
 * remembers the CategoryItem it stands for. As a Picasso Target, it turns a loaded bitmap into its
 * icon.
 */
package com.sydato.android.app.activity.discovery.browse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.model.CategoryItem;
import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

public class CategoryTitleItemView extends RelativeLayout implements Target {

    private CategoryItem categoryItem;
    private TextView header;
    private ImageView iconImageVIew;
    private TextView indicator;
    private boolean showContinueIndicatorWithText = false;
    private String title;
    private Drawable icon;

    public CategoryTitleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCategoryItem(CategoryItem categoryItem) {
        this.categoryItem = categoryItem;
    }

    public CategoryItem getCategoryItem() {
        return this.categoryItem;
    }

    /**
     * Reads the text back from the TextView, not from the title field.
     */
    public String getTitle() {
        return header.getText().toString();
    }

    public void setTitle(String title) {
        this.title = title;
        this.header.setText(title);
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
        this.iconImageVIew.setImageDrawable(this.icon);
    }

    public void setIcon(int res) {
        this.icon = getResources().getDrawable(res);
        this.iconImageVIew.setImageDrawable(this.icon);
    }

    public void toggleContinueIndicatorWithText(boolean enable) {
        this.showContinueIndicatorWithText = enable;
        // Disabling clears the text instead of hiding the indicator view.
        CharSequence text = enable ? getResources().getText(R.string.SEE_ALL) : "";
        this.indicator.setText(text);
    }

    public void toggleShowIcon(boolean enable) {
        // GONE also frees the icon's space in the layout.
        this.iconImageVIew.setVisibility(enable ? VISIBLE : GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Child views are bound only outside edit mode. Until then header, iconImageVIew and
        // indicator are null, so the setters and getTitle need inflation to have finished.
        if (!this.isInEditMode()) {
            bindView();
        }
    }

    private void bindView() {
        header = (TextView) findViewById(R.id.category_title);
        iconImageVIew = (ImageView) findViewById(R.id.categoryIcon);
        indicator = (TextView) findViewById(R.id.continue_indicator);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Wrapping the bitmap with this view's resources gives the drawable the display's density.
        setIcon(new BitmapDrawable(getResources(), bitmap));
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {

    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }


}
