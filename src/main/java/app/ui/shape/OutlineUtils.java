/*
 * Gives an Outline the shape of a Path by delegating to Outline.setPath.
 */
package app.ui.shape;

import android.graphics.Outline;
import android.graphics.Path;

public abstract class OutlineUtils
{

    public static void setOutlinePath(Outline outline, Path path)
    {
        outline.setPath(path);
    }
}
