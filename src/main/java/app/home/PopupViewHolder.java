/*
 * Plain holder of text, image and other view references for one popup item; it has no behavior and
 * every field starts null.
 */
package app.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class PopupViewHolder {

    public TextView indexText, dateText, titleText, summaryText;
    public TextView subtitleText, linkText, buttonText, countText;
    public ImageView imageBanner, thumbnail;
    public View closeView, pageView, arrowView, divider, container, badgeView;

    public PopupViewHolder() {
        super();
    }

}
