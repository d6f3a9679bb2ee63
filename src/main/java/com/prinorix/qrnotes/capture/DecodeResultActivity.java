/*
 * Shows one scanned code record and lets the user edit its text, attach photos, share, copy or
 * delete it. onCreate builds the record in one of three ways, chosen by the "decode_result_type"
 * extra: read from the history provider by id, built from a fresh scanner result, or started
 * blank. Images are laid out in two columns, and running height totals decide which column gets a
 * newly added barcode. Photo keys live in the record as one comma-separated string. They are
 * written back through ScanAnnalClient only when the record has a database id. Otherwise their
 * cached files are deleted in onDestroy. Delayed work (what codes 10, 14 and 15) is posted to a
 * ResultHandler bound to this activity.
 */
package com.prinorix.qrnotes.capture;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Selection;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.google.zxing.client.android.camera.CameraManager;
import com.prinorix.common.base.AppLog;
import com.prinorix.common.base.AppSettings;
import com.prinorix.common.base.BaseActivity;
import com.prinorix.common.base.BaseDialog;
import com.prinorix.common.image.ImageCache;
import com.prinorix.common.image.ImageLoader;
import com.prinorix.common.image.QrCodeUtil;
import com.prinorix.common.image.StringUtils;
import com.prinorix.common.provider.AnnalContract;
import com.prinorix.common.provider.ScanAnnalClient;
import com.prinorix.common.provider.ScanRecord;
import com.prinorix.common.views.DialogBuilder;
import com.prinorix.common.views.ImageLayout;
import com.prinorix.qrnotes.R;
import com.prinorix.qrnotes.takePic.ACTouchGallery;
import com.prinorix.qrnotes.takePic.QrCameraPreview;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.ShareImage;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socom.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DecodeResultActivity extends BaseActivity implements View.OnClickListener{
	
	static final String TAG = DecodeResultActivity.class.getSimpleName();
	/**
	 * Set from the intent extra: 3 opens a history record, 2 shows a fresh scan, and any other
	 * value, including the default 1, starts an empty record.
	 */
	private int resultType;
	TextView contentView;
	ImageView barcodeView;
	
	ScanRecord scanRecord;
	/**
	 * Target pixel width for every image in both columns, computed in layoutImages before any
	 * image is added.
	 */
	private int imageWidth = 0;
	private TextView titleView;
	private TextView createTimeView;
	private TextView typeView;
	LinearLayout topImageLayout;
	LinearLayout bottomImageLayout;
	
	EditText editInput;
	LinearLayout editLayout;
	EditText noteInput;
	private Button saveEditButton;
	private Button cancelEditButton;
	LinearLayout resultInfoLayout;
	Context context;
	private Button actionButton;
	BaseDialog dialog;
	/**
	 * Running totals of the height offsets returned by fitImageToWidth for each column.
	 * refreshBarcode and the save button compare them to put the barcode in the shorter column.
	 */
	int topImageHeight;
	int bottomImageHeight;
	/**
	 * Receives delayed what codes 10, 14 and 15 posted from this class; the handler gets this
	 * activity as its argument.
	 */
	Handler handler = new ResultHandler(this);
	
	PopupWindow menuPopup;
	private SocializeListeners.SnsPostListener shareListener;
	
	/*******************************************************************************
	 * Activity override
	 ******************************************************************************/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, because the platform
		// rejects feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.decode_activity);
		context = this;
		
		((Button)findViewById(R.id.acbar_btn_left)).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.acbar_tv_title);
		titleView.setText(R.string.title_show_result);
		
		actionButton = (Button) findViewById(R.id.acbar_btn_right);
		actionButton.setText(R.string.btn_more);
		actionButton.setVisibility(View.VISIBLE);
		
		createTimeView = (TextView)findViewById(R.id.resultMessage);
		resultInfoLayout = (LinearLayout)findViewById(R.id.resultInfoLayout);
		typeView = (TextView)findViewById(R.id.resultInfoType);
		contentView = (TextView)findViewById(R.id.resultInfoContent);
		
		editLayout = (LinearLayout)findViewById(R.id.resultEditLayout);
		editInput = (EditText)findViewById(R.id.resultEditInput);
		noteInput = (EditText)findViewById(R.id.editNotesInput);
		saveEditButton = (Button)findViewById(R.id.btn_edit_save);
		cancelEditButton = (Button)findViewById(R.id.btn_edit_cancel);
		
		topImageLayout = (LinearLayout)findViewById(R.id.imageLayoutTop);
		bottomImageLayout = (LinearLayout)findViewById(R.id.imageLayoutBottom);
		
		Intent intent = getIntent();
		// A missing extra gives 1, so an intent with no extras takes the blank-record branch and
		// later gets the delayed message 15.
		resultType = intent.getIntExtra("decode_result_type", 1);
		if (resultType == 3) {
			// record opened from the history database
			titleView.setText(R.string.title_show_history_result);
			// -1 means no id was passed; no query is made, the record stays null and the activity
			// finishes.
			int scanId = intent.getIntExtra("db_scanid", -1);
			ScanRecord record;
			if (scanId < 0) {
				record = null;
			} else {
				ContentResolver resolver = context.getContentResolver();
				String[] selectionArgs = {"" + scanId};
				// Looks up one row by primary key; if several rows came back, only the first would
				// be read.
				Cursor cursor = resolver.query(Uri.withAppendedPath(AnnalContract.CONTENT_URI, "annal_all"),
						null, "_id=?", selectionArgs, "_id asc");
				if (cursor == null) {
					record = null;
				} else {
					if (cursor.moveToFirst()) {
						record = new ScanRecord();
						record.setId(cursor.getInt(cursor.getColumnIndex("_id")));
						record.setMd5(cursor.getString(cursor.getColumnIndex("bar_md5")));
						record.setType(cursor.getString(cursor.getColumnIndex("bar_type")));
						record.setCreateTime(cursor.getString(cursor.getColumnIndex("create_time")));
						record.setImage(cursor.getBlob(cursor.getColumnIndex("bar_img")));
						record.setMessage(cursor.getString(cursor.getColumnIndex("bar_msg")));
						record.setDetail(cursor.getString(cursor.getColumnIndex("bar_detail")));
						record.setPhotos(cursor.getString(cursor.getColumnIndex("bar_photos")));
						record.setScanCount(cursor.getInt(cursor.getColumnIndex("scan_count")));
					} else {
						record = null;
					}
					cursor.close();
				}
			}
			scanRecord = record;
			if (scanRecord == null) {
				// Returns at once because every later step dereferences scanRecord.
				finish();
				return;
			} else {
				// Runs before layoutImages, which reads scanRecord.bitmap to decide whether the
				// barcode image is shown.
				scanRecord.decodeBitmap();
			}
		} else {
			if (resultType == 2) {
				// fresh result delivered by the scanner
				titleView.setText(R.string.title_show_result);
				
				// Failures while switching the torch off are ignored so the result still shows.
				try {
					CameraManager.get().turnTorchOff();
				} catch (Exception e) {
				}
				
				String barType = intent.getStringExtra("format");
				String dataMsg = intent.getStringExtra("result");
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 获取时间
				String timeStamp = dateFormat.format( new java.util.Date());
				// The content digest is the lookup key. Scanning content that is already stored
				// reuses that record and only refreshes its create time.
				String codeMd5 = StringUtils.md5(dataMsg);
				scanRecord = ScanAnnalClient.queryRecord(context, codeMd5);
				if (scanRecord == null) {
					scanRecord = new ScanRecord();
					scanRecord.setCreateTime(timeStamp);
					scanRecord.setMd5(codeMd5);
					scanRecord.setMessage(dataMsg);
					scanRecord.setType(barType);
					scanRecord.setScanCount(0);
				} else {
					scanRecord.setCreateTime(timeStamp);
				}
				// The scanner hands its bitmap over through the shared settings singleton. The
				// field is cleared right after so the singleton stops referencing the bitmap.
				scanRecord.bitmap = AppSettings.getInstance().barcodeBitmap;
				AppSettings.getInstance().barcodeBitmap = null;
			} else {
				// Blank record: it has no message, so the editor is shown below, and its id is
				// left at whatever ScanRecord defaults to.
				titleView.setText(R.string.title_add_record);
				scanRecord = new ScanRecord();
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 获取时间
				String timeStamp = dateFormat.format( new java.util.Date());
				scanRecord.setCreateTime(timeStamp);
			}
		}
		
		// Must run after scanRecord is set, since it reads the record's bitmap and photo keys.
		layoutImages();
		
		actionButton.setOnClickListener(this);
		createTimeView.setText(scanRecord.getCreateTime());
		// An empty message means there is nothing to display, so the screen opens directly in edit
		// mode.
		if (TextUtils.isEmpty(scanRecord.getMessage())) {
			typeView.setText(R.string.text_result_info_next);
			contentView.setText(R.string.text_result_info_next_detail);
			contentView.setVisibility(View.GONE);
			resultInfoLayout.setVisibility(View.GONE);
			editLayout.setVisibility(View.VISIBLE);
		} else {
			// Digit grouping is applied only to the displayed text; the record keeps the raw
			// message used for the digest and sharing.
			contentView.setText(StringUtils.formatDigitsWithSpaces(scanRecord.getMessage()));
			typeView.setText(scanRecord.getType());
			contentView.setVisibility(View.VISIBLE);
			resultInfoLayout.setVisibility(View.VISIBLE);
			editLayout.setVisibility(View.GONE);
		}
		noteInput.setText(scanRecord.getDetail());
		// 将光标移到文本末尾 
		Selection.setSelection(noteInput.getText(), noteInput.getText().length());
		saveEditButton.setOnClickListener(this);
		cancelEditButton.setOnClickListener(this);
		
		// The dialog gets a key listener that handles key presses while it is showing.
		dialog = new BaseDialog(context);
		dialog.setOnKeyListener(new ProgressDialogKeyListener(this));
		
		applyGravity((LinearLayout) findViewById(R.id.result_ad_view));
		
		shareListener = new ShareProgressListener(this);
	    // Registered under the "qrnotes" service key; onDestroy unregisters the same listener from
	    // the same key.
	    UMServiceFactory.getUMSocialService("qrnotes", RequestType.SOCIAL).registerListener(shareListener);
	    
	    contentView.setOnCreateContextMenuListener(new ResultContextMenuListener(this));
		
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE); 
        View menuView = layoutInflater.inflate(R.layout.function_more, null);
        // The popup is built once here and reused each time onMenuOpened shows it.
        menuPopup = createPopup(menuView);
        menuView.setFocusableInTouchMode(true);
        menuView.setOnKeyListener(new MenuKeyDismissListener(this));
        menuView.setOnTouchListener(new PopupTouchDismissListener(this));
        LinearLayout menuButton = (LinearLayout) menuView.findViewById(R.id.btn_function_share);
        menuButton.setOnClickListener(new PopupDismissShareClickListener(this));
        menuButton = (LinearLayout) menuView.findViewById(R.id.btn_function_prefs);
        menuButton.setOnClickListener(new PopupDelayedMessageClickListener(this));
        menuButton = (LinearLayout) menuView.findViewById(R.id.btn_function_about);
        menuButton.setOnClickListener(new PopupEmptyActionClickListener(this));
        menuButton = (LinearLayout) menuView.findViewById(R.id.btn_function_exit);
        // The exit item is hidden but still gets its listener, so showing it again needs only a
        // visibility change.
        menuButton.setVisibility(View.GONE);
        menuButton.setOnClickListener(new ActivityActionClickListener(this));
		
		// History records (type 3) schedule nothing. Fresh scans get message 10 and blank records
		// get message 15, each 200 ms later.
		if (resultType == 2) {
			Message delayed = new Message();
			delayed.what = 10;
			handler.sendMessageDelayed(delayed, 200);
		} else if (resultType == 1) {
			Message delayed = new Message();
			delayed.what = 15;
			handler.sendMessageDelayed(delayed, 200);
		}
	}
	
	/**
	 * 加载已有图片
	 */
	private void layoutImages() {
		// Clears both columns and resets both height totals, so rebuilding does not add heights on
		// top of old ones.
		topImageLayout.removeAllViews();
		bottomImageLayout.removeAllViews();
		topImageHeight = 0;
		bottomImageHeight = 0;
		int screenWidth = AppLog.screenWidth;
		// Converts 50 dp of horizontal padding to pixels, rounding to the nearest pixel; at
		// density 2.0 this is 100 px.
		int padding = (int) (50.0F * AppLog.density + 0.5F);
		// Two columns share the remaining width; for example (720 - 100) / 2 gives 310 px per
		// image.
		imageWidth = (screenWidth - padding)/2;
		// On the first layout the barcode always goes to the top column, before any photo.
		if (scanRecord.bitmap != null) {
			barcodeView = addImageItem(topImageLayout, scanRecord.bitmap, "tag_barcode_image");
		}
		String photosIndex = scanRecord.getPhotos();
		if (!TextUtils.isEmpty(photosIndex)) {
			// Each key is loaded on its own; the images arrive later through ImageLoadCallback.
			String[] indexArray = photosIndex.split(",");
			for(String index : indexArray) {
				loadImageFromNet(index);
			}
		}
		// Scheduled after all loads have started; scrollImages pushes the scroll message back if
		// more images arrive.
		scrollImages();
	}
	
	/**
	 * Scales the bitmap to imageWidth while keeping its aspect ratio. It returns the change in
	 * view height so callers can keep the column totals up to date.
	 */
	final int fitImageToWidth(ImageView image, Bitmap img) {
		int oldHeight = image.getHeight();
		int imgWidth = img.getWidth();
		int imgHeight = img.getHeight();
		int newWidth = imageWidth;
		// Integer math, for example a 400x600 bitmap at width 310 gives 600 * 310 / 400 = 465 px
		// high.
		int newHeight = imgHeight * imageWidth / imgWidth;
		
		image.setImageBitmap(img);
		ViewGroup.LayoutParams layoutParams = image.getLayoutParams();  
		layoutParams.height = newHeight;
		layoutParams.width = newWidth;
		image.setLayoutParams(layoutParams);
		
		// A view that has not been laid out yet reports height 0, so for new items the offset is
		// the full new height.
		int offset = newHeight - oldHeight;
		return offset;
	}
	
	/**
	 * Inflates one image cell, fits the bitmap into it and appends it to the given column. The
	 * returned view is the one later refits reuse.
	 */
	ImageView addImageItem(LinearLayout parent, Bitmap img, String picIndex) {
		ImageLayout layout = (ImageLayout) LayoutInflater.from(context).inflate(R.layout.image_item_layout, null);
		// The tag on the outer layout is what removePhotos finds with findViewWithTag; the same
		// tag on the button tells onClick which image was tapped.
		layout.setTag(picIndex);
		ImageView image = (ImageView)layout.findViewById(R.id.resultImage);
		int offset = fitImageToWidth(image, img);
		LinearLayout imageButton = (LinearLayout)layout.findViewById(R.id.resultImageButton);
		imageButton.setOnClickListener(this);
		imageButton.setTag(picIndex);
		// The long-press menu is registered only while the record has a barcode bitmap, and never
		// on the add-image button.
		if (imageButton != null && scanRecord != null && scanRecord.bitmap != null) {
			String imageTag = (String) imageButton.getTag();
			if (!"tag_btn_add_image".equals(imageTag)) {
				imageButton.setOnCreateContextMenuListener(new BarcodeContextMenuListener(this, imageTag));
			}
		}
		parent.addView(layout);
		// Each column's total grows by the offset, which keeps the shorter-column choice in
		// refreshBarcode and the save path correct.
		if (topImageLayout == parent) {
			topImageHeight += offset;
		} else if (bottomImageLayout == parent){
			bottomImageHeight += offset;
		}
		// 渐变效果
		Animation anima = new AlphaAnimation(0.1f, 1.0f);
		anima.setDuration(500);
		anima.setRepeatCount(0); 
		layout.setAnimation(anima);
		anima.startNow();
		return image;
	}
	
	/**
	 * Adds a context menu entry for every phone or web link in the result text.
	 */
	void addUrlMenuItems(ContextMenu menu, MenuItem.OnMenuItemClickListener listener) {
		// Reads the link spans already present in the displayed text; if the text has no links, no
		// items are added.
		URLSpan[] urls = contentView.getUrls();
		for (URLSpan span : urls) {
			String url = span.getURL();
			MenuItem item;
			if (url.startsWith("tel:")) {
				// The label shows the number without its "tel:" prefix, so "tel:12345" shows
				// "12345".
				item = menu.add(0, 2, 0, context.getString(R.string.context_menu_dial, url.substring(4)))
						.setOnMenuItemClickListener(listener);
			} else {
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					// Links with any scheme other than tel, http or https get no menu item.
					continue;
				}
				item = menu.add(0, 2, 0, context.getString(R.string.context_menu_web, url)).setOnMenuItemClickListener(listener);
			}
			// The URL is carried in the item's intent so openUrlMenuItem can read it back when the
			// item is picked.
			Intent urlIntent = new Intent();
			urlIntent.putExtra("span_url", url);
			item.setIntent(urlIntent);
		}
	}
	
	/**
	 * Opens the dialer for tel links and a viewer for web links. Items without an intent are
	 * ignored.
	 */
	void openUrlMenuItem(MenuItem item) {
		Intent urlIntent = item.getIntent();
		if (urlIntent != null) {
			String url = urlIntent.getStringExtra("span_url");
			if (url.startsWith("tel:")) {
				Uri uri = Uri.parse(url);
				startActivity(new Intent(Intent.ACTION_DIAL, uri));
			} else if (url.startsWith("http://") || url.startsWith("https://")) {
				Uri uri = Uri.parse(url);
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		}
	}
	
	/**
	 * Does nothing unless the record has a barcode bitmap. The share text is the message, plus the
	 * note on a new line when the note is not empty.
	 */
	void shareRecord(String imageTag) {
		if (scanRecord != null && scanRecord.bitmap != null) {
			Log.LOG = AppLog.debug;
			UMSocialService socialService = UMServiceFactory.getUMSocialService("qrnotes", RequestType.SOCIAL);
			String message = scanRecord.getMessage();
			String note = noteInput.getText().toString();
			// String.valueOf turns a null message into the text "null" when a note is attached;
			// without a note the message is passed as it is.
			socialService.setShareContent(!TextUtils.isEmpty(note)
					? String.valueOf(message) + "\n" + note : message);
			if ("tag_barcode_image".equals(imageTag)) {
				socialService.setShareImage(new ShareImage(context, scanRecord.bitmap));
			} else {
				// Photo keys are resolved to their cached file. If no path is returned, the share
				// goes out without an image.
				String imagePath = ImageCache.getCachePath(imageTag);
				if (!TextUtils.isEmpty(imagePath)) {
					socialService.setShareImage(new ShareImage(context, new File(imagePath)));
				} else {
					socialService.setShareImage(null);
				}
			}
			SocializeConfig config = new SocializeConfig();
			// Only these two platforms are offered in the share panel.
			config.setPlatforms(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
			socialService.setConfig(config);
			socialService.openShare(context, false);
		}
	}
	
	void startRecordWorker() {
		new ResultSaveThread(this).start();
	}
	
	/**
	 * The more popup's exit item: closes the popup and leaves the screen.
	 */
	final void performAction() {
		menuPopup.dismiss();
		finish();
	}
	
	/**
	 * Debounces scrolling: any pending message 14 is dropped, so the scroll fires once, 500 ms
	 * after the last call.
	 */
	final void scrollImages() {
		if (handler.hasMessages(14)) {
			handler.removeMessages(14);
		}
		Message delayed = new Message();
		delayed.what = 14;
		handler.sendMessageDelayed(delayed, 500);
	}
	
	private void loadImageFromNet(final String photoKey) {
		try {
			BitmapFactory.Options bfoOptions = new BitmapFactory.Options();
			// When cached bounds are known, the sample size is the width ratio rounded up. For
			// example 1240 / 310 gives 4, and 1000 / 310 = 3.23 also gives 4. BitmapFactory rounds
			// non-power-of-two sample sizes down to a power of two.
			if (ImageLoader.isCachedWithBounds(photoKey, bfoOptions)) {
				double ratio = bfoOptions.outWidth / (double) imageWidth;
				bfoOptions.inSampleSize = (int) Math.ceil(ratio);
				bfoOptions.inJustDecodeBounds = false;
			}else {
				// Null options are passed when the image is not cached yet.
				bfoOptions = null;
			}
			ImageLoader.load(
					"http://www.photo-host.example/images/", 
					photoKey, 
					bfoOptions, 
					new ImageLoadCallback(this));
		} catch (Exception e) {
			// Load failures are only printed; no placeholder is added and the column totals are
			// unchanged.
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes the cached file for every photo key and clears the list. The change is persisted
	 * only when the record already has a database id.
	 */
	final void clearPhotos() {
		String photosIndex = scanRecord.getPhotos();
		if (!TextUtils.isEmpty(photosIndex)) {
			String[] indexArray = photosIndex.split(",");
			for(String index : indexArray) {
				ImageCache.deleteCache(index);
			}
			scanRecord.setPhotos("");
			if (scanRecord.getId() >= 0) {
				ScanAnnalClient.updatePhotos(context, scanRecord.getId() + "", scanRecord);
			}
		}
	}
	
	/**
	 * Searches the top column first, then the bottom one. When the key is in neither, nothing
	 * changes and no cache is deleted.
	 */
	void removePhotos(String key) {
		View imageItem = topImageLayout.findViewWithTag(key);
		LinearLayout parent;
		if (imageItem == null) {
			imageItem = bottomImageLayout.findViewWithTag(key);
			parent = bottomImageLayout;
		} else {
			parent = topImageLayout;
		}
		if (imageItem != null) {
			int height = imageItem.getHeight();
			parent.removeView(imageItem);
			if (parent == topImageLayout) {
				// Subtracts the measured height of the removed cell so the shorter-column choice
				// stays valid.
				topImageHeight -= height;
			} else if (parent == bottomImageLayout) {
				bottomImageHeight -= height;
			}
			String photosIndex = scanRecord.getPhotos();
			if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(photosIndex)) {
				String[] indexArray = photosIndex.split(",");
				StringBuffer newPhotosIndex = new StringBuffer();
				// Rebuilds the key list without the removed key, for example "a,b,c" minus "b"
				// gives "a,c". Every copy of a duplicated key is dropped, and the cache delete
				// runs for each copy.
				for (String index : indexArray) {
					if (!key.equals(index)) {
						if (!TextUtils.isEmpty(newPhotosIndex.toString())) {
							newPhotosIndex.append(",");
						}
						newPhotosIndex.append(index);
					} else {
						ImageCache.deleteCache(key);
					}
				}
				scanRecord.setPhotos(newPhotosIndex.toString());
				if (scanRecord.getId() >= 0) {
					ScanAnnalClient.updatePhotos(context, "" + scanRecord.getId(), scanRecord);
				}
			}
		}
	}
	
	/**
	 * Puts the current message into the editor with the cursor at the end, and forces the soft
	 * keyboard open.
	 */
	void showEditLayout() {
		editLayout.setVisibility(View.VISIBLE);
		contentView.setVisibility(View.GONE);
		resultInfoLayout.setVisibility(View.GONE);
		editInput.setText(scanRecord.getMessage());
		Selection.setSelection(editInput.getText(), editInput.getText().length());
		editInput.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(editInput, InputMethodManager.SHOW_FORCED);
		inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	void copyContent() {
		((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setText(scanRecord.getMessage());
		showMessage(R.string.scan_context_menu_copy_ok);
	}
	
	/**
	 * Re-encodes the current message as a QR bitmap. When the record had no barcode yet, it goes
	 * into the shorter column. Otherwise the existing barcode view is refitted. On encoding
	 * failure nothing changes and no toast is shown.
	 */
	void refreshBarcode() {
		Bitmap barcode = null;
		try {
			barcode = QrCodeUtil.encodeQrCode(scanRecord.getMessage());
		} catch (WriterException e) {
		}
		if (barcode != null) {
			if (scanRecord.bitmap == null) {
				scanRecord.bitmap = barcode;
				if (topImageHeight > bottomImageHeight) {
					barcodeView = addImageItem(bottomImageLayout, scanRecord.bitmap, "tag_barcode_image");
				} else {
					barcodeView = addImageItem(topImageLayout, scanRecord.bitmap, "tag_barcode_image");
				}
			} else {
				scanRecord.bitmap = barcode;
				fitImageToWidth(barcodeView, scanRecord.bitmap);
			}
			showMessage(R.string.toast_make_code_success);
		}
	}
	
	/**
	 * treat the result of the camera preview activity
	 * request 200 - load the new picture & store its key
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancelled or failed results are ignored.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 200:
			// Request 200 is the camera preview started from the add-image button. Its "photos"
			// extra is the key of the new picture.
			String md5Photo = intent.getStringExtra("photos");
			loadImageFromNet(md5Photo);
			
			if (!TextUtils.isEmpty(md5Photo)) {
				String photosIndex = scanRecord.getPhotos();
				if (!TextUtils.isEmpty(photosIndex)) {
					// Keys are appended comma-separated, so "a" plus "b" becomes "a,b".
					photosIndex += "," + md5Photo;
				} else {
					photosIndex = md5Photo;
				}
				scanRecord.setPhotos(photosIndex);
				// Records without a database id keep the key only in memory; onDestroy deletes the
				// cached files of such records.
				if (scanRecord.getId() >= 0) {
					ScanAnnalClient.updatePhotos(context, scanRecord.getId() + "", scanRecord);
				}
			}
			noteInput.requestFocus();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.resultImageButton:
			String indexKey = (String) view.getTag();
			if ("tag_btn_add_image".equals(indexKey)) {
				// The add-image cell starts the camera preview with request code 200, which
				// onActivityResult handles.
				Intent photoIntent = new Intent(context, QrCameraPreview.class);
				startActivityForResult(photoIntent, 200);
			} else if(!"tag_barcode_image".equals(indexKey)){
				showImageDetail(indexKey);
			}
			break;
		case R.id.acbar_btn_left:
			finish();
			break;
		case R.id.acbar_btn_right:
			// The right title-bar button shows the same popup as the menu key.
			onMenuOpened(0, null);
			break;
		case R.id.btn_edit_save:
			if (editLayout.isShown()) {
				if (TextUtils.isEmpty(editInput.getText().toString())) {
					showMessage(R.string.msg_edit_result);
				} else {
					String msg = editInput.getText().toString();
					String md5 = StringUtils.md5(msg);
					// Unchanged text, detected by an equal digest, just closes the editor without
					// re-encoding or posting a message.
					if (md5.equals(scanRecord.getMd5())) {
						contentView.setVisibility(View.VISIBLE);
						resultInfoLayout.setVisibility(View.VISIBLE);
						editLayout.setVisibility(View.GONE);
						editInput.setText("");
						break;
					}
					scanRecord.setMessage(msg);
					scanRecord.setMd5(md5);
					Bitmap barcode = null;
					try {
						// The edited text is re-encoded the same way as in refreshBarcode, placing
						// a new barcode in the shorter column.
						barcode = QrCodeUtil.encodeQrCode(scanRecord.getMessage());
					} catch (WriterException e) {
					}
					if (barcode != null) {
						if (scanRecord.bitmap == null) {
							scanRecord.bitmap = barcode;
							if (topImageHeight > bottomImageHeight) {
								barcodeView = addImageItem(bottomImageLayout, scanRecord.bitmap, "tag_barcode_image");
							} else {
								barcodeView = addImageItem(topImageLayout, scanRecord.bitmap, "tag_barcode_image");
							}
						} else {
							scanRecord.bitmap = barcode;
							fitImageToWidth(barcodeView, scanRecord.bitmap);
						}
					}
					// Here the raw message is displayed, without the digit spacing applied in
					// onCreate.
					contentView.setText(scanRecord.getMessage());
					contentView.setVisibility(View.VISIBLE);
					resultInfoLayout.setVisibility(View.VISIBLE);
					// Edited content is always marked QR_CODE, since that is the format the new
					// bitmap was encoded in.
					scanRecord.setType("QR_CODE");
					typeView.setText(scanRecord.getType());
					editLayout.setVisibility(View.GONE);
					editInput.setText("");
					
					Message delayed = new Message();
					delayed.what = 10;
					handler.sendMessageDelayed(delayed, 200);
				}
			} else {
				// With the editor hidden, save only posts message 10, after 100 ms instead of 200
				// ms.
				Message delayed = new Message();
				delayed.what = 10;
				handler.sendMessageDelayed(delayed, 100);
			}
			break;
		case R.id.btn_edit_cancel:
			// A record with no database id has nothing stored to delete, so cancel just leaves the
			// screen.
			if (scanRecord == null || scanRecord.getId() < 0) {
				finish();
				break;
			}
			new DialogBuilder(context)
			.setTitle(R.string.msg_delete_yesornot)
			.setMessage(R.string.msg_delete_selected_note)
			.setPositiveButton(R.string.btn_delete, new DeleteConfirmClickListener(this))
			.setNegativeButton(R.string.btn_exit, new DialogDismissClickListener(this))
			.create().show();
			break;
		}
	}
	
	/**
	 * 查看图片详情
	 * @param key 图片KEY
	 */
	void showImageDetail(String key) {
		// Finds the tapped key's position in the photo list and opens the gallery there. Nothing
		// opens when the record has no photos.
		String currentKey = key;
		String[] imageArray = null;
		int showIndex = 0;
		String photosIndex = scanRecord.getPhotos();
		if (!TextUtils.isEmpty(photosIndex)) {
			imageArray = photosIndex.split(",");
			int i = 0;
			for (String photoKey : imageArray) {
				// Empty entries are skipped but still counted, so the index matches the array that
				// is passed on. For example, in "a,,b" the key "b" gives 2.
				if (TextUtils.isEmpty(photoKey)) {
					i++;
					continue;
				} else if (photoKey.equals(currentKey)) {
					showIndex = i;
					break;
				}
				i++;
			}
			Intent imageIntent = new Intent(context, ACTouchGallery.class);
			Bundle imageBundle = new Bundle();
			imageBundle.putInt("position", showIndex);
			imageBundle.putStringArray("photos", imageArray);
			imageIntent.putExtras(imageBundle);
			// If the key is not found, the gallery opens at position 0.
			startActivity(imageIntent);
		}
	}
	
	/*******************************************************************************
	 * What to do after the activity finished
	 ******************************************************************************/
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from the same "qrnotes" service the listener was registered with in
		// onCreate.
		UMServiceFactory.getUMSocialService("qrnotes", RequestType.SOCIAL).unregisterListener(shareListener);
		// The record is null only when a history lookup failed and onCreate finished early.
		if (scanRecord == null) {
			return;
		}
		// Drops the record's bitmap reference as the screen closes.
		scanRecord.bitmap = null;
		
		// A record that was never stored keeps its photos only in memory, so their cached files
		// are deleted here.
		if (scanRecord.getId() < 0) {
			clearPhotos();
		}
	}
	
	@Override
	protected void onPause() {
		   super.onPause();        
	       MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();        
	    MobclickAgent.onResume(this);
	}
	
	// 键盘响应
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean eventResult;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the editor only when there is a message to show instead; a blank record
			// has none, so back finishes the screen. The back key is always consumed.
			if (editLayout.isShown() && !TextUtils.isEmpty(scanRecord.getMessage())) {
				editLayout.setVisibility(View.GONE);
				contentView.setVisibility(View.VISIBLE);
				resultInfoLayout.setVisibility(View.VISIBLE);
			} else {
				finish();
			}
		    eventResult = true;
		} else {
			eventResult = super.onKeyDown(keyCode, event);
		}
	    return eventResult;
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		try {
			// Shows the popup only when it is not already visible, sliding it in at the bottom of
			// the result layout.
			if (menuPopup != null && !menuPopup.isShowing()) {
		        Animation showAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
		        View menuView = menuPopup.getContentView();
		        menuView.startAnimation(showAnimation);
	        	menuPopup.showAtLocation((View) findViewById(R.id.layout_print_result), Gravity.BOTTOM, 0, 0);
	        }
		}catch (Exception e) {
			// Errors while showing the popup are logged at level 1 and not rethrown.
			AppLog.log(1, "onMenuOpened error: " + e.toString());
		}
        // Returning false keeps the platform options menu from opening, so only the popup appears.
        return false;
	}
}
