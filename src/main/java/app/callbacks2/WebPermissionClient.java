/*
 * Built on FileChooserChromeClient; answers every page permission request by granting exactly the
 * resources that the request lists, with no check in this class.
 */
package app.callbacks2;

import android.webkit.PermissionRequest;

import app.ui.FontScaleActivity;
import app.group.tasks.FileChooserChromeClient;

public final class WebPermissionClient extends FileChooserChromeClient
{
    public WebPermissionClient(FontScaleActivity activity, int type)
    {
        super(activity, type);
    }

    @Override
    public void onPermissionRequest(PermissionRequest request)
    {
        request.grant(request.getResources());
    }
}
