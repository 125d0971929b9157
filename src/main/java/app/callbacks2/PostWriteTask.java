/*
 * Applies an item picked for the post being written, chosen by mode: 0 adds one image, 1 copies a
 * document into app storage and attaches the copy, 2 adds one or several images, and 3 or any
 * other value inserts a video. The video path edits the activity's shared writeItems list, where
 * type 0 entries hold text and type 2 entries hold a video Uri, and a blank text entry is placed
 * beside type 1 entries. It reads and resets the activity's cursor fields insertAfterIndex,
 * cursorItemIndex and cursorPosition. Modes 2 and 3 end by moving the list adapter's focus to the
 * last item and forcing a redraw.
 */
package app.callbacks2;

import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.WriteItem;
import com.brisabex.with.posts.PostWriteActivity;
import com.brisabex.with.view.HeightResizeListView;
import com.brisabex.with.view.InputEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class PostWriteTask implements Runnable
{
    /**
     * Chooses the branch that run() takes; any value outside 0 to 2 takes the video branch.
     */
    public final int mode;
    public final PostWriteActivity activity;
    /**
     * Result intent from the picker; its data Uri or its ClipData supplies the picked content.
     */
    public final Intent intent;

    public PostWriteTask(PostWriteActivity activity, Intent intent, int mode)
    {
        this.mode = mode;
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run()
    {
        Cursor cursor = null;
        // Stays 0 when the size can't be read, so a video of unknown size passes the 400 MiB check
        // below.
        long size = 0;
        WriteItem writeItem;

        switch (mode)
        {
            case 0:
                OnPremitPicSelected(intent);
                break;

            case 1:
                OnPremitFileSelected(intent);
                break;

            case 2:
                OnPremitMultipleSelected(intent);
                break;

            // default and case 3 share one body, so an unexpected mode is treated as a video pick.
            default:
            case 3:
                final Uri videoUri = intent.getData();
                if (videoUri == null)
                {
                    return;
                }

                // The Images SIZE constant resolves to the shared MediaColumns size column, so it
                // also works for the video Uri.
                String[] fileProjection = {MediaStore.Images.Media.SIZE};
                cursor = activity.getContentResolver().query(videoUri, fileProjection, null, null, null);

                if (cursor != null)
                {
                    int column_index;
                    if (cursor.moveToFirst())
                    {
                        try
                        {
                            // getColumnIndexOrThrow throws IllegalArgumentException when the
                            // provider has no size column. The stack trace is printed and size
                            // stays 0.
                            column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
                            size = cursor.getLong(column_index);
                        }
                        catch (IllegalArgumentException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    cursor.close();
                }

                // Converts bytes to MiB. For example, 450 * 1048576 bytes gives 450.0, which
                // exceeds 400, so a toast is shown and the method returns before writeItems is
                // touched.
                float fileSize = (float) size / (1024f * 1024f);
                if (fileSize > 400.0f)
                {
                    NhWithApp.showAppToast(activity.getString(R.string.contents_video_excess));
                    return;
                }

                final InputEditText editText = activity.findViewById(R.id.ed_message);
                // While the single editor is visible, the post is still edited there. Its text is
                // moved into writeItems, and the message list view is shown instead.
                if (editText.getVisibility() == View.VISIBLE)
                {
                    WriteItem dataItem = activity.writeItems.get(0);

                    // With no insertion point, the whole editor text goes into the first item.
                    if (activity.insertAfterIndex == -1)
                    {
                        dataItem.data = editText.getText().toString();
                    }
                    else
                    {
                        String currentText = editText.getText().toString();

                        // With an insertion point, the text is split at cursorPosition, and the
                        // video is later placed at index 1, between the two halves. For example,
                        // "abcdef" with cursorPosition 2 leaves "ab" in item 0 and appends "cdef".
                        // cursorPosition must lie within the text, or substring throws.
                        activity.insertAfterIndex = 1;
                        dataItem.data = currentText.substring(0, activity.cursorPosition);

                        writeItem = new WriteItem();
                        writeItem.type = 0;
                        writeItem.data = currentText.substring(activity.cursorPosition);

                        activity.writeItems.add(writeItem);
                    }

                    // The text now lives in writeItems, so the editor is emptied and hidden, and
                    // v_list_message is shown.
                    editText.setText("");
                    editText.setVisibility(View.GONE);

                    activity.findViewById(R.id.v_list_message).setVisibility(View.VISIBLE);
                }
                else
                {
                    // List mode: the loop below treats child view i of the list as the row for
                    // writeItems item i.
                    HeightResizeListView messageList = activity.findViewById(R.id.list_message);

                    int listCount = activity.writeItems.size();

                    // TEXT 변경사항 수집
                    for (int i = 0; i < listCount; ++i)
                    {
                        writeItem = activity.writeItems.get(i);
                        if (writeItem.type == 0)
                        {
                            // getChildAt returns null when there is no child at that index; the
                            // item then keeps the data it already stores.
                            View view = messageList.getChildAt(i);
                            if (view != null)
                            {
                                EditText editTextData = view.findViewById(R.id.ed_message);
                                String data = editTextData.getText().toString();

                                if (i == 0)
                                {
                                    if (data.isEmpty())
                                    {
                                        data = "";
                                    }
                                }
                                writeItem.data = data;
                            }
                        }
                    }

                    // cursorItemIndex marks the text item that holds the cursor. That item is
                    // split so the video can sit at the cursor. For example, "hello world" with
                    // cursorPosition 5 keeps "hello" in place and inserts " world" as a new text
                    // item directly after it.
                    if (activity.cursorItemIndex != -1)
                    {
                        writeItem = activity.writeItems.get(activity.cursorItemIndex);
                        String data = writeItem.data;
                        // Null or empty text is not split, but cursorItemIndex is still reset
                        // below.
                        if (data != null && !data.isEmpty())
                        {
                            writeItem.data = data.substring(0, activity.cursorPosition);

                            View view = messageList.getChildAt(activity.cursorItemIndex);
                            if (view != null)
                            {
                                EditText editTextData = view.findViewById(R.id.ed_message);
                                if (editTextData != null)
                                {
                                    // Updates the row's editor at once, so it shows only the head
                                    // part.
                                    editTextData.setText(writeItem.data);
                                }
                            }

                            WriteItem dataItem = new WriteItem();
                            dataItem.type = 0;
                            dataItem.data = data.substring(activity.cursorPosition);

                            activity.writeItems.add(activity.cursorItemIndex + 1, dataItem);
                        }
                        // Reset so that a later pick does not split the same item again.
                        activity.cursorItemIndex = -1;
                    }
                }

                // insertAfterIndex == -1의 경우 게시물 작성의 마지막에 첨부 데이터 추가
                if (activity.insertAfterIndex == -1)
                {
                    // 첨부 URI 데이터 추가
                    writeItem = new WriteItem();
                    writeItem.type = 2;
                    writeItem.uriGif = videoUri;
                    activity.writeItems.add(writeItem);

                    // 빈 텍스트 데이터 추가
                    writeItem = new WriteItem();
                    // A trailing "\n\n" text item follows the appended video, so the video is not
                    // the last item in the list.
                    writeItem.type = 0;
                    writeItem.data = "\n\n";
                    activity.writeItems.add(writeItem);
                }
                else
                {
                    // 첨부 URI 데이터 추가
                    writeItem = new WriteItem();
                    writeItem.type = 2;
                    writeItem.uriGif = videoUri;
                    // The post-increment inserts the video at insertAfterIndex and leaves the
                    // index pointing at the item just after the video.
                    activity.writeItems.add(activity.insertAfterIndex++, writeItem);

                    // insertAfterIndex가 전체 아이템 개수 이상이면 마지막 아이템이 추가되는 것이므로 빈 텍스트 추가
                    if (activity.insertAfterIndex >= activity.writeItems.size())
                    {
                        // 빈 텍스트 데이터 추가
                        writeItem = new WriteItem();
                        writeItem.type = 0;
                        writeItem.data = "\n\n";
                        activity.writeItems.add(activity.insertAfterIndex++, writeItem);
                    }
                    else if (activity.writeItems.get(activity.insertAfterIndex).type == 1)
                    {
                        // 삽입하는 위치가 type 1 아이템이면 그 앞에 빈 텍스트 데이터 추가
                        writeItem = new WriteItem();
                        // Because of the post-increment, the index ends just past this blank item,
                        // which now sits between the video and the type 1 item.
                        writeItem.type = 0;
                        writeItem.data = "\n\n";
                        activity.writeItems.add(activity.insertAfterIndex++, writeItem);
                    }
                    else
                    {
                        // Worked through the split example: [ab, cdef] with insertAfterIndex 1
                        // becomes [ab, video, cdef], with the index at 2. Item 2 is text and item
                        // 0 is text, so nothing more is added.
                        if (activity.writeItems.get(activity.insertAfterIndex - 2).type == 1)
                        {
                            // 삽입하는 위치의 바로 이전이 type 1 아이템이면 현재 텍스트의 위치에 빈 텍스트 추가
                            writeItem = new WriteItem();
                            writeItem.type = 0;
                            writeItem.data = "\n\n";
                            // Index insertAfterIndex - 1 is the video's own slot, so the blank
                            // text lands directly before the video.
                            activity.writeItems.add(activity.insertAfterIndex - 1, writeItem);
                        }
                    }
                }

                activity.hasVideoAttached = true;

                HeightResizeListView messageList = activity.findViewById(R.id.list_message);
                // The cast requires list_message to hold a WriteItemAdapter. Focus moves to the
                // last item with cursorPosition -1, and both change notifications follow.
                WriteItemAdapter mAdapter = ((WriteItemAdapter)messageList.getAdapter());
                mAdapter.focusedPosition = activity.writeItems.size() - 1;
                mAdapter.cursorPosition = -1;
                mAdapter.notifyDataSetChanged();
                mAdapter.notifyDataSetInvalidated();
                break;
        }
    }

    /**
     * Mode 0: passes the single picked Uri to the activity. No adapter refresh happens here.
     */
    private void OnPremitPicSelected(Intent intent)
    {
        final Uri uri = intent.getData();

        String[] allowed_extensions = PostWriteActivity.ALLOWED_FILE_EXTENSIONS;
        activity.addImageFromUri(uri);
    }

    /**
     * Mode 1: copies the picked document into the app's files directory under its display name,
     * then attaches the copy. It returns without attaching on a null Uri, a null cursor, a target
     * outside the files directory, or any exception while copying.
     */
    private void OnPremitFileSelected(Intent intent)
    {
        final Uri fileUri = intent.getData();
        String[] allowed_extensions = PostWriteActivity.ALLOWED_FILE_EXTENSIONS;

        if (fileUri != null)
        {
            Cursor returnCursor = activity.getContentResolver().query(fileUri, null, null, null, null);
            if (returnCursor == null)
            {
                return;
            }
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
            returnCursor.moveToFirst();
            String name = returnCursor.getString(nameIndex);
            String size = Long.toString(returnCursor.getLong(sizeIndex));
            String path = activity.getFilesDir().toString();
            // new File(name).getName() keeps only the last path segment, so "a/b.pdf" becomes
            // "b.pdf". An existing file with that name is overwritten when the FileOutputStream
            // opens it.
            File fileLoc = new File(path, new File(name).getName());
            FileOutputStream fos = null;
            try
            {
                String basePath = new File(path).getCanonicalPath() + File.separator;
                // Canonical paths resolve links and ".." segments. The copy proceeds only when the
                // target resolves inside the files directory.
                if (!fileLoc.getCanonicalPath().startsWith(basePath))
                {
                    return;
                }
                InputStream is = activity.getContentResolver().openInputStream(fileUri);
                fos = new FileOutputStream(fileLoc);
                int read;
                // available() is only an estimate. The cap keeps the buffer at most 1 MiB, so an
                // estimate of 5 MiB still gives a 1048576-byte buffer.
                int bufferSize = Math.min(is.available(), 1024 * 1024);
                // 버퍼 크기가 0이면 read()가 계속 0을 반환하므로 기본 크기 사용
                if (bufferSize <= 0)
                {
                    bufferSize = 8192;
                }
                byte[] buffers = new byte[bufferSize];
                // read returns -1 at end of stream, and each chunk is written with the length that
                // was actually read.
                while ((read = is.read(buffers)) != -1)
                    fos.write(buffers, 0, read);
                is.close();
                fos.close();
            }
            catch (Exception e)
            {
                // Any exception, including a null stream from openInputStream, returns here
                // without calling addAttachFile.
                return;
            }

            String path_final = fileLoc.getPath();
            // The attachment is a File pointing at the local copy, not the content Uri.
            activity.addAttachFile(new File(path_final));
        }
    }

    /**
     * Mode 2: adds images from a picker result. ClipData, when present, supplies several Uris and
     * takes precedence; otherwise the single getData Uri is used. The loop stops at the first Uri
     * that addImageFromUri rejects, so the rest of that batch is dropped. Then the adapter and the
     * activity are refreshed.
     */
    private void OnPremitMultipleSelected(Intent intent)
    {
        // A null intent or a null writeItems skips everything, including the refresh.
        if (intent != null && activity.writeItems != null)
        {
            Uri uri;
            ClipData clipData = intent.getClipData();

            if (clipData == null)
            {
                uri = intent.getData();
                activity.addImageFromUri(uri);
            }
            else
            {
                int clipItemCount = clipData.getItemCount();
                for (int i = 0; i < clipItemCount; i++)
                {
                    uri = clipData.getItemAt(i).getUri();

                    if (!activity.addImageFromUri(uri))
                    {
                        break;
                    }
                }
            }

            HeightResizeListView messageList = activity.findViewById(R.id.list_message);

            WriteItemAdapter mAdapter = ((WriteItemAdapter)messageList.getAdapter());
            mAdapter.focusedPosition = activity.writeItems.size() - 1;
            mAdapter.cursorPosition = -1;
            mAdapter.notifyDataSetChanged();
            mAdapter.notifyDataSetInvalidated();

            activity.refresh();
        }
    }
}
