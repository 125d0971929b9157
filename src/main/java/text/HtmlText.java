package text;

import android.text.Html;
import android.text.Spanned;

/**
 * HTML text for a TextView or String.format, read in the legacy mode (API 24 and later).
 */
public final class HtmlText {

    private HtmlText() {}

    public static Spanned fromHtml(String html) {
        // Block elements such as paragraphs come out separated by blank lines.
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
}
