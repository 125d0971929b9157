/*
 * Pushes state from FileWebViewActivity into the page shown in its wv_contents WebView, chosen by
 * mode. Mode 0 runs the activity's back handling with webBackEnabled cleared. Modes 1 and 2 turn a
 * map of selected contacts into a JSON array of fixed-length rows and pass it, URL-encoded, to the
 * page's memberinfo function; any other mode calls closeSpeech. Mode 1 reads the activity's
 * pendingCallbacks, first refilled from NhWithApp.bitmapCache, and keeps that map afterwards. Mode
 * 2 reads NhWithApp.fileCache and empties it.
 */
package app.callbacks2;

import android.webkit.WebView;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.posts.FileWebViewActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;

public final class WebViewTask implements Runnable
{
    public final int mode;
    /**
     * Owns the wv_contents WebView and pendingCallbacks, the map that mode 1 reads.
     */
    public final FileWebViewActivity activity;

    public WebViewTask(FileWebViewActivity activity, int mode)
    {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run()
    {
        WebView wv;
        switch (mode)
        {
            // Every mode other than 0, 1 and 2 lands here and calls the page's closeSpeech with an
            // empty argument.
            default:
                wv = activity.findViewById(R.id.wv_contents);
                wv.loadUrl("javascript:closeSpeech('')");
                break;

            // HTML back 버튼 실행
            case 0:
                // The flag is restored as soon as onBackPressed returns, so it is false only
                // during that call.
                activity.webBackEnabled = false;
                activity.onBackPressed();
                activity.webBackEnabled = true;
                break;

            case 1:
                // Moves the entries out of the shared bitmapCache: pendingCallbacks is replaced by
                // them and the cache is emptied. An empty bitmapCache leaves pendingCallbacks as
                // it was, so the previous selection is sent again.
                if (NhWithApp.bitmapCache.isEmpty() != true)
                {
                    activity.pendingCallbacks.clear();
                    activity.pendingCallbacks.putAll(NhWithApp.bitmapCache);
                    NhWithApp.bitmapCache.clear();
                }

                String data = null;
                if (activity.pendingCallbacks.isEmpty() != true)
                {
                    ContactItem item;
                    JSONArray array = new JSONArray();
                    final Set<String> keys = activity.pendingCallbacks.keySet();

                    for (String key : keys)
                    {
                        item = activity.pendingCallbacks.get(key);

                        // Each contact becomes an 8-entry row: userId, name, jobTitle, then level1
                        // to level5. The last six are filled only for userType "E", with any null
                        // field sent as "". Other user types get six empty strings, for example
                        // ["u1","A","","","","","",""].
                        JSONArray jsonContact = new JSONArray();

                        jsonContact.put(item.userId);
                        jsonContact.put(item.name);

                        // userType must be non-null here, or equals throws a NullPointerException.
                        if (NhWithApp.userType.equals("E"))
                        {
                            if (item.jobTitle == null)
                            {
                                jsonContact.put("");
                            }
                            else
                            {
                                jsonContact.put(item.jobTitle);
                            }

                            if (item.level1 == null)
                            {
                                jsonContact.put("");
                            }
                            else
                            {
                                jsonContact.put(item.level1);
                            }

                            if (item.level2 == null)
                            {
                                jsonContact.put("");
                            }
                            else
                            {
                                jsonContact.put(item.level2);
                            }

                            if (item.level3 == null)
                            {
                                jsonContact.put("");
                            }
                            else
                            {
                                jsonContact.put(item.level3);
                            }

                            if (item.level4 == null)
                            {
                                jsonContact.put("");
                            }
                            else
                            {
                                jsonContact.put(item.level4);
                            }

                            if (item.level5 == null)
                            {
                                jsonContact.put("");
                            }
                            else
                            {
                                jsonContact.put(item.level5);
                            }
                        }
                        else
                        {
                            jsonContact.put("");
                            jsonContact.put("");
                            jsonContact.put("");
                            jsonContact.put("");
                            jsonContact.put("");
                            jsonContact.put("");
                        }

                        array.put(jsonContact);
                    }

                    // The string is taken before the array is emptied, so emptying it does not
                    // change what is sent.
                    data = array.toString();
                    while (array.length() != 0)
                    {
                        array.remove(0);
                    }
                }

                if (data != null)
                {
                    try
                    {
                        // If UTF-8 encoding throws, data keeps the raw JSON text.
                        data = URLEncoder.encode(data, "UTF-8");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }

                    wv = activity.findViewById(R.id.wv_contents);
                    // memberinfo receives the rows as one single-quoted string. Encoding turns the
                    // JSON's quotes into %22 and %27, so they can't close that string.
                    wv.loadUrl("javascript:memberinfo('" + data + "')");
                }
                break;

            // 선택된 사용자 정보를 WEB으로 전달
            case 2:
                // An empty fileCache sends nothing to the page and leaves the page as it is.
                if (NhWithApp.fileCache.isEmpty() != true)
                {
                    ContactItem fileItem = null;
                    JSONArray fileArray = new JSONArray();
                    // The raw Iterator and the casts require fileCache to hold String keys and
                    // ContactItem values; any other value type throws ClassCastException.
                    Iterator iterator = NhWithApp.fileCache.keySet().iterator();

                    while (iterator.hasNext())
                    {
                        String key = (String) iterator.next();
                        fileItem = (ContactItem) NhWithApp.fileCache.get(key);

                        // Uses the same 8-entry row layout and userType rule as mode 1.
                        JSONArray jsonContact = new JSONArray();
                        jsonContact.put(fileItem.userId);
                        jsonContact.put(fileItem.name);

                        if (NhWithApp.userType.equals("E"))
                        {
                            if (fileItem.jobTitle == null)
                            {
                                jsonContact.put("");
                            }
                            else
                            {
                                jsonContact.put(fileItem.jobTitle);
                            }

                            if (fileItem.level1 == null)
                            {
                                jsonContact.put("");
                            }
                            else
                            {
                                jsonContact.put(fileItem.level1);
                            }

                            if (fileItem.level2 == null)
                            {
                                jsonContact.put("");
                            }
                            else
                            {
                                jsonContact.put(fileItem.level2);
                            }

                            if (fileItem.level3 == null)
                            {
                                jsonContact.put("");
                            }
                            else
                            {
                                jsonContact.put(fileItem.level3);
                            }

                            if (fileItem.level4 == null)
                            {
                                jsonContact.put("");
                            }
                            else
                            {
                                jsonContact.put(fileItem.level4);
                            }

                            if (fileItem.level5 == null)
                            {
                                jsonContact.put("");
                            }
                            else
                            {
                                jsonContact.put(fileItem.level5);
                            }
                        }
                        else
                        {
                            jsonContact.put("");
                            jsonContact.put("");
                            jsonContact.put("");
                            jsonContact.put("");
                            jsonContact.put("");
                            jsonContact.put("");
                        }

                        fileArray.put(jsonContact);
                    }

                    // 사용자 선택용 JSONArray 변환 완료 후, 캐시의 내용을 모두 삭제
                    NhWithApp.fileCache.clear();

                    String encodedData = null;
                    try
                    {
                        encodedData = URLEncoder.encode(fileArray.toString(), "UTF-8");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        // If UTF-8 encoding throws, the unencoded JSON is passed to the page
                        // instead.
                        encodedData = fileArray.toString();
                        e.printStackTrace();
                    }
                    wv = activity.findViewById(R.id.wv_contents);
                    wv.loadUrl("javascript:memberinfo('" + encodedData + "')");

                    // The encoded string was already built, so emptying the array here leaves the
                    // page call unaffected.
                    while (fileArray.length() != 0)
                    {
                        fileArray.remove(0);
                    }
                }
                break;
        }
    }
}
