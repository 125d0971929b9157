/*
 * Edits a comment as an ordered list of WriteItems: text entries (type 0) and image entries (type
 * 1) that carry a Bitmap or, for GIFs, a content Uri. The text starts in the single ed_comment
 * field. When the first image is added, that text moves into item 0 and the screen switches to the
 * list shown through WriteItemAdapter, and each later image is followed by a new empty text item.
 * Images arrive through onActivityResult from the camera (capture 1018, then crop 1008) or from
 * the gallery (1007 for one, 1020 for several). cameraUri carries the capture target across these
 * calls. Before the adapter is rebuilt, text typed into visible rows is copied back into
 * writeItems so the refresh does not lose it. Loading and submitting run as posted
 * CommentLoadRunnable and CommentSubmitRunnable tasks chosen by an integer code, and onTouch lets
 * only one control own a touch at a time.
 */
package com.brisabex.with.posts;

import app.work.constraints.WindowInsetsHelper;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ArticleComment;
import com.brisabex.with.data.WriteItem;
import com.brisabex.with.view.HeightResizeListView;

import compat.ColorCompat;

import app.ui.FontScaleActivity;

import java.io.File;
import java.util.ArrayList;

import app.callbacks.GlideRequests;

import util.UrlBuilder;

import app.callbacks2.CommentSubmitRunnable;
import app.callbacks2.CommentLoadRunnable;
import app.callbacks2.CommentEditHolder;
import app.callbacks2.IntPairListener;
import app.callbacks2.WriteItemAdapter;

public class CommentEditActivity extends FontScaleActivity implements IntPairListener {
    /**
     * Value touchedId holds while no view owns a touch.
     */
    public static final int defaultValue = 0;
    
    /**
     * Capture or crop target. It is set by onRequestPermissionsResult, replaced by the crop call
     * in the 1018 result and read back in the 1008 result.
     */
    public Uri cameraUri = null;
    /**
     * Created empty in onCreate and handed to the adapter in setupAdapter; item order is display
     * order.
     */
    public ArrayList<WriteItem> writeItems = null;
    public WriteItemAdapter adapter = null;
    public ArticleComment comment;
    public boolean touchActive = false;
    public int touchedId = defaultValue;
    
    /**
     * The adapter reports editor actions back through onValues and item clicks through a
     * CommentEditHolder; both notify calls are made so the list rebuilds every row.
     */
    public final void setupAdapter() {
        adapter = new WriteItemAdapter(this, writeItems);
        adapter.editorActionListener = this;
        adapter.itemClickListener = new CommentEditHolder(this);
        HeightResizeListView listComment = findViewById(R.id.list_comment);
        listComment.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.notifyDataSetInvalidated();
    }
    
    public final void addBitmapItem(Bitmap bmp) {
        final EditText edComment = findViewById(R.id.ed_comment);
        // When the single-field editor is still showing, writeItems must already hold item 0,
        // because its text is moved there before the field is hidden and the list shown.
        if ((edComment.getVisibility() == View.VISIBLE)) {
            WriteItem writeItem = (WriteItem) writeItems.get(0);
            writeItem.data = edComment.getText().toString();
            edComment.setText("");
            edComment.setVisibility(View.GONE);
            View vListComment = findViewById(R.id.v_list_comment);
            vListComment.setVisibility(View.VISIBLE);
        } else {
            WriteItem writeItem;
            String data = null;
            int itemCount = writeItems.size();
            HeightResizeListView listComment = findViewById(R.id.list_comment);
            // Otherwise the text of each type-0 row is copied from list child i into its item; a
            // row with no child view keeps its stored text.
            for ( int i = 0; i < itemCount; i++ ) {
                writeItem = (WriteItem) writeItems.get(i);
                if ((writeItem.type == 0)) {
                    View childAt = listComment.getChildAt(i);
                    boolean result = (childAt != null);
                    if (result) {
                        final EditText edMessage = (EditText) childAt.findViewById(R.id.ed_message);
                        data = edMessage.getText().toString();
                        if ((i == 0) && data.isEmpty()) {
                            data = "";
                        }
                        writeItem.data = data;
                    }
                }
            }
        }
        
        // Each image is appended together with a new empty text item after it, so the list always
        // ends with a text item. For example, [text] becomes [text, image, text].
        WriteItem image = new WriteItem();
        image.type = 1;
        image.bmp = bmp;
        image.data = null;
        writeItems.add(image);
        
        WriteItem message = new WriteItem();
        message.type = 0;
        message.data = "";
        writeItems.add(message);
    }
    
    public final void addUriItem(Uri uri) {
        NhWithApp app = NhWithApp.instance;
        // The MIME type is compared with the image_type_gif string resource. GIFs are kept as a
        // Uri with no Bitmap, while other types are decoded.
        String type = app.getMimeType(uri);
        if (this.getString(R.string.image_type_gif).equals(type)) {
            final EditText edComment = findViewById(R.id.ed_comment);
            if ((edComment.getVisibility() == View.VISIBLE)) {
                WriteItem writeItem = (WriteItem) writeItems.get(0);
                writeItem.data = edComment.getText().toString();
                edComment.setText("");
                edComment.setVisibility(View.GONE);
                View vListComment = findViewById(R.id.v_list_comment);
                vListComment.setVisibility(View.VISIBLE);
            } else {
                WriteItem writeItem;
                String data = null;
                int itemCount = writeItems.size();
                HeightResizeListView listComment = findViewById(R.id.list_comment);
                for ( int i = 0; i < itemCount; i++ ) {
                    writeItem = (WriteItem) writeItems.get(i);
                    if ((writeItem.type == 0)) {
                        View childAt = listComment.getChildAt(i);
                        boolean result = (childAt != null);
                        if (result) {
                            final EditText edMessage = (EditText) childAt.findViewById(R.id.ed_message);
                            data = edMessage.getText().toString();
                            if ((i == 0) && data.isEmpty()) {
                                data = "";
                            }
                            writeItem.data = data;
                        }
                    }
                }
            }
            
            WriteItem image = new WriteItem();
            image.type = 1;
            image.uriGif = uri;
            image.bmp = null;
            image.data = null;
            writeItems.add(image);
            
            WriteItem message = new WriteItem();
            message.type = 0;
            message.data = "";
            writeItems.add(message);
        } else {
            // If loadScaledBitmap returns null, nothing is added to the list.
            Bitmap bitmap = app.loadScaledBitmap(uri);
            boolean result = (bitmap == null);
            if (result) return;
            this.addBitmapItem(bitmap);
        }
    }
    
    @Override
    public final void onValues(int key, int value) {
        ArrayList list = writeItems;
        int childCnt = 0;
        HeightResizeListView listComment = findViewById(R.id.list_comment);
        final int count = list.size();
        // childCnt follows the list's child index. It advances for every image item and for every
        // text item whose row and EditText exist, and stays put when a text row has no child view.
        // For [text, image, text] with three rows laid out, items 0, 1 and 2 read children 0, 1
        // and 2.
        for ( int i = 0; i < count; i++ ) {
            WriteItem writeItem = (WriteItem) list.get(i);
            if ((writeItem.type == 0)) {
                View childAt = listComment.getChildAt(childCnt);
                boolean result = (childAt == null);
                if (result) {
                    continue;
                }
                final EditText edMessage = (EditText) childAt.findViewById(R.id.ed_message);
                result = (edMessage == null);
                if (result) {
                    continue;
                }
                writeItem.data = edMessage.getText().toString();
            }
            childCnt ++;
        }
        
        adapter.focusedPosition = key;
        adapter.cursorPosition = value;
        adapter.notifyDataSetChanged();
        adapter.notifyDataSetInvalidated();
    }
    
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        boolean result;
        ClipData clipData;
        Uri uri;
        
        switch (requestCode) {
            // Camera capture result. On success the crop is started on the captured file, using
            // the last path segment as the temporary name (for example "…/pic_7.jpg" gives
            // "pic_7.jpg"), and cameraUri is replaced by the crop call's return value.
            case 1018: {
                if (resultCode == RESULT_OK) {
                    if (cameraUri != null) {
                        String uriString = cameraUri.toString();
                        String tmpFileName = uriString.substring(uriString.lastIndexOf('/') + 1);
                        
                        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M)) {
                            cameraUri = NhWithApp.instance.startCropLegacy(this, cameraUri, tmpFileName);
                        } else {
                            cameraUri = NhWithApp.instance.startCropModern(this, cameraUri, tmpFileName);
                        }
                    }
                } else {
                    // On cancel or failure the capture is removed: by file path before API 23,
                    // through the ContentResolver after.
                    if (cameraUri != null) {
                        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M)) {
                            String path = cameraUri.getPath();
                            result = (path != null);
                            if (result) {
                                File newFile = new File(path);
                                result = newFile.exists();
                                if (result) {
                                    newFile.delete();
                                }
                            }
                        } else {
                            ContentResolver cr = this.getContentResolver();
                            cr.delete(cameraUri, null, null);
                        }
                    }
                }
                
                // Every request code here ends with dismissActivity, whatever the result code.
                NhWithApp app = NhWithApp.instance;
                app.dismissActivity();
            } break;
            
            // Crop result. The image is decoded from a file path before API 23 and from the Uri
            // after. The source is deleted whether or not decoding worked.
            case 1008: {
                if (resultCode == RESULT_OK) {
                    boolean cleared = false;
                    Bitmap bitmap = null;
                    
                    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M)) {
                        String path = cameraUri.getPath();
                        NhWithApp app = NhWithApp.instance;
                        bitmap = app.loadBitmapFromPath(path);
                        
                        result = (bitmap == null);
                        if (result) {
                            if ((path != null)) {
                                File file = new File(path);
                                file.delete();
                            }
                            cleared = true;
                        } else {
                            this.addBitmapItem(bitmap);
                            if ((path != null)) {
                                File file = new File(path);
                                file.delete();
                            }
                        }
                    } else {
                        NhWithApp app = NhWithApp.instance;
                        bitmap = app.loadBitmapFromUri(cameraUri);
                        
                        result = (bitmap == null);
                        if (result) {
                            ContentResolver cr = this.getContentResolver();
                            cr.delete(cameraUri, null, null);
                            cleared = true;
                        } else {
                            this.addBitmapItem(bitmap);
                            ContentResolver cr = this.getContentResolver();
                            cr.delete(cameraUri, null, null);
                        }
                    }
                    
                    // If decoding failed, cleared stays true and the adapter is not refreshed.
                    // Otherwise focus moves to the last row, the new empty text item, with cursor
                    // -1.
                    if (!cleared) {
                        adapter.focusedPosition = writeItems.size() - 1;
                        adapter.cursorPosition = -1;
                        adapter.notifyDataSetChanged();
                        adapter.notifyDataSetInvalidated();
                    }
                }
                
                NhWithApp app = NhWithApp.instance;
                app.dismissActivity();
            } break;
            
            case 1007: {
                // A single gallery pick. With no data Uri nothing is added and the list is not
                // refreshed.
                boolean canReplace = false;
                if ((resultCode == RESULT_OK)) {
                    uri = data.getData();
                    result = (uri != null);
                    if (result) {
                        this.addUriItem(uri);
                        
                        canReplace = true;
                    }
                }
                
                if (canReplace) {
                    adapter.focusedPosition = writeItems.size() - 1;
                    adapter.cursorPosition = -1;
                    adapter.notifyDataSetChanged();
                    adapter.notifyDataSetInvalidated();
                }
                
                NhWithApp app = NhWithApp.instance;
                app.dismissActivity();
            } break;
            
            case 1020: {
                if ((resultCode == RESULT_OK)) {
                    // Multi-select returns ClipData when several items are chosen and a single
                    // data Uri otherwise; each Uri is added in order, every one followed by its
                    // empty text item.
                    clipData = data.getClipData();
                    result = (clipData == null);
                    if (result) {
                        uri = data.getData();
                        this.addUriItem(uri);
                    } else {
                        int count = clipData.getItemCount();
                        for ( int i = 0; i < count; i++ ) {
                            ClipData.Item item = clipData.getItemAt(i);
                            uri = item.getUri();
                            this.addUriItem(uri);
                        }
                    }
                    
                    adapter.focusedPosition = writeItems.size() - 1;
                    adapter.cursorPosition = -1;
                    adapter.notifyDataSetChanged();
                    adapter.notifyDataSetInvalidated();
                }
                
                NhWithApp app = NhWithApp.instance;
                app.dismissActivity();
            } break;
        }
    }
    
    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any button action runs.
        EditText edComment = findViewById(R.id.ed_comment);
        NhWithApp app = NhWithApp.instance;
        app.hideKeyboard(edComment);
        
        int id = v.getId();
        if ((id == R.id.btn_exit)) {
            v.postDelayed(new CommentSubmitRunnable(this, 0), 100);
        } else if ((id == R.id.btn_send)) {
            // The overlay is shown before the submit action is posted, so touches are blocked
            // while it runs.
            showOverlay();
            v.postDelayed(new CommentSubmitRunnable(this, 1), 10);
        } else if ((id == R.id.btn_camera)) {
            v.postDelayed(new CommentSubmitRunnable(this, 2), 10);
        } else if ((id == R.id.btn_image)) {
            v.postDelayed(new CommentSubmitRunnable(this, 3), 10);
        }
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        boolean result;
        
        Intent intent = this.getIntent();
        Bundle b = intent.getExtras();
        result = (b != null);
        // The comment being edited arrives as JSON under the key_board_comment extra; without it,
        // comment stays null.
        if (result) {
            String name = this.getString(R.string.key_board_comment);
            String commentData = intent.getStringExtra(name);
            if (commentData != null) {
                comment = (ArticleComment) UrlBuilder.fromJson(commentData, ArticleComment.class);
            }
        }
        
        this.setContentView(R.layout.activity_comment_edit);
        
        Window window = this.getWindow();
        // FLAG_SECURE blocks screenshots and screen recording of this window.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        
        // From API 35 the status bar colour is drawn by an added view of status bar height instead
        // of setStatusBarColor; a missing dimension gives height 0.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)) {
            WindowInsetsHelper.disableDecorFitsSystemWindows(window);
            
            // Draws the status bar background as a view on top of the decor view
            int resId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarSize = (resId > 0) ? this.getResources().getDimensionPixelSize(resId) : 0;
            int color = ColorCompat.getColor(this, R.color.status_bar_color);
            FrameLayout decorView = (FrameLayout) window.getDecorView();
            View statusBar = new View(this);
            statusBar.setBackgroundColor(color);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    statusBarSize
            );
            params.gravity = Gravity.TOP;
            decorView.addView(statusBar, params);
        } else {
            int color = ColorCompat.getColor(this, R.color.status_bar_color);
            //noinspection deprecation
            window.setStatusBarColor(color);
        }
        
        overlay = this.findViewById(R.id.layout_loading_view);
        overlay.setOnTouchListener(this);
        
        ImageView ivLoading = (ImageView) this.findViewById(R.id.iv_loading);
        // Glide.with throws IllegalArgumentException for a destroyed activity; the error is
        // printed and setup continues.
        try { ((GlideRequests) Glide.with(this)).loadLoadingPlaceholder().into(new DrawableImageViewTarget(ivLoading)); }
        catch (IllegalArgumentException e) { e.printStackTrace(); }
        
        View btnExit = this.findViewById(R.id.btn_exit);
        btnExit.setOnClickListener(this);
        btnExit.setOnTouchListener(this);
        
        View btnSend = this.findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);
        btnSend.setOnTouchListener(this);
        
        View btnCamera = this.findViewById(R.id.btn_camera);
        btnCamera.setOnClickListener(this);
        btnCamera.setOnTouchListener(this);
        
        View btnImage = this.findViewById(R.id.btn_image);
        btnImage.setOnClickListener(this);
        btnImage.setOnTouchListener(this);
        
        HeightResizeListView listComment = (HeightResizeListView) findViewById(R.id.list_comment);
        listComment.setExpanded(true);
        listComment.setOnTouchListener(this);
        
        // writeItems must exist before action 0 runs about 20 ms later; the overlay is set up
        // first so it can block input during loading.
        writeItems = new ArrayList();
        overlay.postDelayed(new CommentLoadRunnable(this, 0), 20L);
    }
    
    @Override
    public final void onDestroy() {
        super.onDestroy();
        
        // Action 1 runs on a new background thread after super.onDestroy; the fields it may read
        // are cleared afterwards on this thread.
        new Thread(new CommentLoadRunnable(this, 1)).start();
        Glide.get(this).clearMemory();
        if ((writeItems != null)) {
            WriteItem writeItem;
            final ArrayList list = writeItems;
            final int size = list.size();
            // Only bitmap-backed image items are recycled; GIF items hold just a Uri.
            for ( int i = 0; i < size; i++ ) {
                writeItem = (WriteItem) list.get(i);
                if ((writeItem.type == 1)) {
                    Bitmap bmp = writeItem.bmp;
                    if ((bmp != null)) {
                        bmp.recycle();
                        writeItem.bmp = null;
                    }
                }
            }
            writeItems.clear();
            writeItems = null;
        }
        comment = null;
        adapter = null;
    }
    
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Both request codes store the Uri returned by the picker call in cameraUri, which the
            // 1018 and 1008 results later read. A refusal, including an empty grantResults, calls
            // the matching denial handler.
            case 1: {
                boolean result = ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED));
                if (result) {
                    NhWithApp app = NhWithApp.instance;
                    cameraUri = app.startPendingPicker(this, false);
                } else {
                    NhWithApp app = NhWithApp.instance;
                    app.onPermissionDenied();
                }
            } break;
            
            case 2: {
                boolean result = ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED));
                if (result) {
                    NhWithApp app = NhWithApp.instance;
                    cameraUri = app.pickMedia(this, 12, false, null);
                } else {
                    NhWithApp app = NhWithApp.instance;
                    app.onCameraPermissionDenied();
                }
            } break;
        }
    }
    
    // Only one view tracks a touch at a time; the loading overlay swallows all touches.
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        int vId = v.getId();
        // Touches on the loading overlay are always consumed.
        if ((vId == R.id.layout_loading_view)) {
            return true;
        } else if ((vId == R.id.btn_exit) || (vId == R.id.btn_send) || (vId == R.id.btn_camera) || (vId == R.id.btn_image)) {
            // ACTION_DOWN claims the touch only if it is free and returns false so the button can
            // click. The owner's release frees it. Any other event, or a DOWN while another
            // control owns the touch, returns true and is swallowed.
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    if (!touchActive) {
                        touchActive = true;
                        touchedId = vId;
                        return false;
                    }
                } break;
                
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    if ((touchedId == vId)) {
                        touchActive = false;
                        touchedId = defaultValue;
                        return false;
                    }
                } break;
            }
            return true;
        } else if ((vId == R.id.list_comment)) {
            // The list follows the same rule, but ACTION_MOVE always returns false so the list can
            // scroll even when another control owns the touch.
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    if (!touchActive) {
                        touchActive = true;
                        touchedId = vId;
                        return false;
                    }
                } break;
                
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    if ((touchedId == vId)) {
                        touchActive = false;
                        touchedId = defaultValue;
                        return false;
                    }
                } break;
                
                case MotionEvent.ACTION_MOVE: {
                    return false;
                }
            }
            return true;
        }
        // A view other than those above gets the activity's onTouchEvent result.
        return super.onTouchEvent(event);
    }
    
}
