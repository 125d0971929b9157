/*
 * Caches one group row's child views so GroupAdapter looks them up once per inflated row.
 */
package app.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class GroupViewHolder2 {
	public ImageView groupIcon;
	public View tweetIcon;
	public ImageView newArticleIcon;
	public TextView groupName;
}
