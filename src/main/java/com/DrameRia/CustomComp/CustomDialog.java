/*
 * Shows a full-screen picker dialog whose contents depend on `type`: gallery photos from
 * MediaStore, or items such as colors, textures, frames, stickers, filters, stroke sizes and
 * aspect ratios. The constructor stores the settings and sets `DrameRia.isDialogUp`. `onCreate`
 * inflates the layout and runs `init`, which picks the column count and the adapter. The first
 * window focus sizes the grid and starts `InitTask`, which builds the item list and thumbnails off
 * the UI thread and then swaps them into the adapter. A picked item writes its choice into static
 * fields of `DrameRia`, `EraserController` and `EditorActivity`, then closes the dialog, except
 * that frame-pattern items first open a nested FRAME2 dialog that later dismisses this parent.
 * `dismiss` clears the flags, releases the adapter bitmaps, restores the draw/erase highlight and
 * then calls the `DialogInterface` callback.
 */
package com.DrameRia.CustomComp;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.DrameRia.Adapters.DialogAdapter;
import com.DrameRia.Adapters.GalleryAdapter;
import com.DrameRia.EditorActivity;
import com.DrameRia.Helper.Eraser.EraserController;
import com.DrameRia.Helper.GPUImage.GPUImage;
import com.DrameRia.Helper.GPUImage.GPUImageFilter;
import com.DrameRia.Helper.MainHelper.Resources;
import com.DrameRia.Helper.MainHelper.DrameRia;
import com.DrameRia.Helper.Rest.ExifUtil;
import com.DrameRia.Helper.Rest.Frame;
import com.DrameRia.Helper.Rest.ImageHelper;
import com.DrameRia.Helper.Rest.PreferencesManager;
import com.DrameRia.Model.Constants;
import com.DrameRia.R;
import com.google.android.gms.ads.formats.NativeAd;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Uses the R.style.Dialog theme. One instance serves a single `type` for its whole life, and only
 * a nested FRAME2 instance gets a `parentDialog`.
 */
public class CustomDialog extends Dialog{

	Context mContext;
	EditorActivity editorActivity;
	/**
	 * Compared against `DrameRia` constants to choose the grid width, the adapter, the click
	 * branch and the data that `InitTask` loads.
	 */
	int type;
	/**
	 * True from construction until the first `onWindowFocusChanged`, so grid sizing and the first
	 * load happen only once.
	 */
	boolean isFirstLoad;
	/**
	 * Static, so all dialogs share it. It is set to 6 or 4 whenever a layout manager is built, and
	 * a nested dialog's dismiss callback resets it for the parent's type.
	 */
	public static int numOfColumns=4;

	/**
	 * True from `onPreExecute` until `onPostExecute`. Tab clicks return early while it is set, so
	 * only one load at a time fills the adapter.
	 */
	public boolean inNewThread=false;
	public DialogAdapter adapter;
	boolean enableBottomButtons;
	/**
	 * Stays null unless `setParentDialog` is called; the FRAME2 click branch dismisses it after a
	 * pick.
	 */
	CustomDialog parentDialog;
	CustomDialog thisDialog;
	/**
	 * The frame that the FRAME2 branch recolors or retextures and adds to the work area; it must
	 * be set through `setSelectedFrame` before any FRAME2 click.
	 */
	Frame selectedFrame;
	private ImageLoader imageLoader;

	ArrayList<String> arrPath;
	/**
	 * Read by `init` when the `DialogAdapter` is built, so it must be assigned before `show()`
	 * triggers `onCreate`.
	 */
	public ArrayList<NativeAd> mynativeAds;

	/**
	 * Invoked at the very end of `dismiss`, after the window is gone.
	 */
	DialogInterface mDialogInterface;

	/**
	 * Filled by `listRaw`; only its size is read here, to decide whether the palette/pattern tab
	 * bar appears.
	 */
	public ArrayList<Integer> resources;
	public ArrayList<String> names;




	/**
	 * The content view must be set before any `findViewById`, and `init` looks up every view by
	 * id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.custom_dialog);

		progressBar= findViewById(R.id.progressBar);

		init();
		darkSoftKey();
	}

	/**
	 * `DrameRia.isDialogUp` becomes true at construction, not at `show()`, and `dismiss` clears
	 * it. The palette tab is the starting tab unless `DrameRia.IS_TEXTURE_SELECT` is true, and the
	 * FRAME2 branch sets that flag on each pick.
	 */
	public CustomDialog(Context context,EditorActivity editorActivity,int type,boolean enableBottomButtons,DialogInterface dialogInterface) {
		super(context, R.style.Dialog);
		DrameRia.isDialogUp=true;
		this.mContext=context;
		this.editorActivity=editorActivity;
		this.type=type;
		this.isFirstLoad=true;
		this.enableBottomButtons=enableBottomButtons;
		this.parentDialog=null;
		this.thisDialog=this;
		selectedFrame=null;

		mPorterDuffXferMode = new PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_IN);

		isPalleteSelected=!DrameRia.IS_TEXTURE_SELECT;

		this.mDialogInterface=dialogInterface;

	}

	/**
	 * `HONEYCOMB_MR2` is API 13, so the low-profile flag that dims the system bars is applied from
	 * API 14 on.
	 */
	public void darkSoftKey(){
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB_MR2){
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}

	/**
	 * The work is done at first focus because the views are laid out by then and `getHeight`
	 * returns real sizes; in `onCreate` the heights would still be 0. For example, a head height
	 * of 1000 gives a top margin of (int)(1000*0.092) = 92 px. The bottom inset equals the tab bar
	 * height in both branches, so the last row is not hidden behind it.
	 */
	@Override 
	public void onWindowFocusChanged(boolean hasFocus) {
		if(isFirstLoad){

			if(head!=null){
				float percent=0.092f;
				int value=(int) (head.getHeight()*percent);
				RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) gridDialog.getLayoutParams();
				params.setMargins(0, value, 0, paletteLayout.getHeight());
			}else{
				gridDialog.setPadding(0, 0, 0, paletteLayout.getHeight());
			}

			// The parameters are passed as null; `doInBackground` does not read them.
			new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[])null);
			isFirstLoad=false;
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * The span lookup only changes anything when the adapter holds native ads. It reads `adapter`
	 * and `mGridLayoutManager` at layout time, so it can be installed in `init` before the adapter
	 * exists. One cell fills the whole row: position 8 with 4 columns, position 12 with 6 columns,
	 * which is index 2×span, right after the first two full rows. Every other position takes one
	 * column.
	 */
	private void setSpanSizeLookup(){
		if(mGridLayoutManager!=null){
			mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {

					if(adapter!=null && adapter.nativeAds!=null && adapter.nativeAds.size()>0){

						if(position==0)
							return 1;
						// With 4 columns `ort` is 8, and `checkIfElementIsNative` matches
						// positions 8, 17, 26 and so on; its result only goes to the log and does
						// not change the returned span.
						int ort=mGridLayoutManager.getSpanCount()*2;

						boolean b1=checkIfElementIsNative(position, ort);

						if(b1){
							Log.i("TAGG", ""+position);
						}

						if(mGridLayoutManager.getSpanCount()==4){
							if(position==8)
								return mGridLayoutManager.getSpanCount();
							else
								return 1;
						}else if(mGridLayoutManager.getSpanCount()==6){
							if(position==12)
								return mGridLayoutManager.getSpanCount();
							else
								return 1;	
						}
					}
					return 1;
				}
			});
		}
	}

	/**
	 * Tiles `texture` across a width×height bitmap. Tiles across = (int)width / textureWidth + 1,
	 * and each tile is shrunk so that this many tiles fit. For example, width 500 and texture
	 * width 200 give x=3 and txtW=166, with tiles at 0, 166 and 332. The integer truncation leaves
	 * a 2 px uncovered strip at the right edge.
	 */
	public Bitmap makeBitmapFromTexture(Bitmap texture,float width,float height){
		int x = (int)width/texture.getWidth() + 1;
		int y = (int)height/texture.getHeight() + 1;

		int txtW = (int)width/x;
		int txtH = (int)height/y;

		Bitmap scaledTxt = Bitmap.createScaledBitmap(texture, txtW, txtH, false);

		Bitmap bitmapOutput=Bitmap.createBitmap((int) width, (int)height, Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(bitmapOutput);

		for(int i=0; i<x; i++){
			for(int j=0; j<y; j++){
				canvas.drawBitmap(scaledTxt, i*scaledTxt.getWidth(), j*scaledTxt.getHeight(), null);
			}
		}
		return bitmapOutput;
	}

	/**
	 * True for every (ortSpan+1)th position counting from 1; for example pos 8 with ortSpan 8
	 * gives 9 % 9 == 0.
	 */
	private boolean checkIfElementIsNative(int pos,int ortSpan){
		return (pos+1)%(ortSpan+1)==0;
	}

	/**
	 * Rebuilds `arrPath` with external-storage images first and then internal ones, each sorted
	 * newest first by `datetaken`. When external storage is not mounted, only the internal store
	 * is queried.
	 */
	private void listImages(){
		String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
		boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		arrPath=new ArrayList<String>();

		if(isSDPresent){

			Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,"datetaken DESC");
			Cursor cursor2 = mContext.getContentResolver().query(MediaStore.Images.Media.INTERNAL_CONTENT_URI, columns, null, null,"datetaken DESC");

			int count = cursor.getCount();
			int count2 = cursor2.getCount();

			for(int i = 0 ; i < count ; i++){
				cursor.moveToPosition(i);
				String imagePath = cursor.getString(cursor.getColumnIndex(columns[0]));
				// The extension is the text after the last '.'. Without a '.', `lastIndexOf`
				// returns -1 and the whole path is tested for "gif".
				int extPeriodIdx = imagePath.lastIndexOf(".");
				String sExt = imagePath.substring(extPeriodIdx+1);
				if(!sExt.contains("gif")){
					arrPath.add(imagePath);
				}
			}	

			for(int i = 0 ; i < count2 ; i++){
				cursor2.moveToPosition(i);
				String imagePath = cursor2.getString(cursor2.getColumnIndex(columns[0]));
				int extPeriodIdx = imagePath.lastIndexOf(".");
				String sExt = imagePath.substring(extPeriodIdx+1);
				if(!sExt.contains("gif")){
					arrPath.add(imagePath);
				}
			}	
			cursor.close();
			cursor2.close();

		}else{
			Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.INTERNAL_CONTENT_URI, columns, null, null,"datetaken DESC");
			int count = cursor.getCount();
			for(int i = 0 ; i < count ; i++){
				cursor.moveToPosition(i);
				String imagePath = cursor.getString(cursor.getColumnIndex(columns[0]));
				int extPeriodIdx = imagePath.lastIndexOf(".");
				String sExt = imagePath.substring(extPeriodIdx+1);
				if(!sExt.contains("gif")){
					arrPath.add(imagePath);
				}
			}	
			cursor.close();
		}
	}

	/**
	 * The base size `w` is the long screen side in landscape and the short side in portrait. A
	 * first argument of 0 returns `w` itself; any other value returns ratio×w truncated. For
	 * example, a portrait 1080×1920 screen and a 3000×4000 photo (ratio 1.333) give 1080 and 1440,
	 * so the photo is scaled to screen width with its proportions kept.
	 */
	private int getScaledInt(int widthORHeight,float ratio){
		DisplayMetrics displaymetrics = mContext.getResources().getDisplayMetrics();
		int w;

		if(mContext.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
			w=Math.max(displaymetrics.widthPixels, displaymetrics.heightPixels);
		}else{
			w=Math.min(displaymetrics.widthPixels, displaymetrics.heightPixels);
		}

		int retVal=(int) (ratio*w);
		if(widthORHeight==0)
			retVal=w;
		return retVal;
	}

	/**
	 * A default Paint fills, so `drawRect` covers every pixel with `color`, including its alpha.
	 */
	public static Bitmap createColorImage(int width,int height,int color){
		Bitmap bitmap=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(bitmap);
		Paint paint=new Paint();
		paint.setColor(color);
		canvas.drawRect(0, 0, width, height, paint);
		return bitmap;
	}

	ImageView backButton,cancelButton;
	LinearLayout patternLayout,paletteLayout;
	ImageView patternButton,paletteButton;
	RelativeLayout head;
	LinearLayout bottomContainer;
	Handler handler;
	/**
	 * Set to GONE while a tab switch reloads items; the FRAME2 branch ignores clicks during that
	 * time.
	 */
	RecyclerView gridDialog;

	public ImageView progressBar;

	/**
	 * Replaced in `init` and again in `InitTask.onPreExecute`, and each time `setSpanSizeLookup`
	 * is attached again.
	 */
	GridLayoutManager mGridLayoutManager;

	/**
	 * True selects the color palette and false the textures/patterns. It is read by `InitTask` and
	 * by the BACKGROUND and FRAME2 click branches.
	 */
	boolean isPalleteSelected;
	private PorterDuffXfermode mPorterDuffXferMode;

	/**
	 * Runs from `onCreate`. BACKGROUND, COLOR, DRAW_COLOR and FRAME2 get 6 columns; every other
	 * type gets 4. Item data is not loaded here; `InitTask` fills the adapter later.
	 */
	private void init() {
		handler=new Handler();

		gridDialog=findViewById(R.id.dialogGridView);

		if(type==DrameRia.BACKGROUND || type==DrameRia.COLOR || type==DrameRia.DRAW_COLOR || type==DrameRia.FRAME2 ){
			mGridLayoutManager = new GridLayoutManager(getContext(), 6);
			setSpanSizeLookup();
			gridDialog.setLayoutManager(mGridLayoutManager);
			numOfColumns=6;
		}else{
			mGridLayoutManager = new GridLayoutManager(getContext(), 4);
			setSpanSizeLookup();
			gridDialog.setLayoutManager(mGridLayoutManager);
			numOfColumns=4;
		}

		// `listImages` runs on the UI thread here, so the gallery grid has its paths as soon as
		// the adapter is set.
		if(type==DrameRia.GALLERY || type==DrameRia.GALLERY_EDIT){
			GalleryAdapter adapterGallery;
			listImages();
			DrameRia.FIRST_ERASER=true;

			// Stores the path in `Constants` and reads it back. Then it decodes the full file,
			// applies the EXIF rotation and scales the result to screen width with `getScaledInt`.
			// GALLERY adds a new photo and GALLERY_EDIT replaces the last photo through the static
			// `changeLastPhoto`.
			adapterGallery =new GalleryAdapter(mContext, arrPath, new GalleryAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(String path) {
					Constants.getInstance(mContext).setPathDialog(path);

					if(type==DrameRia.GALLERY){
						String path2=Constants.getInstance(mContext).getPathDialog();

						Bitmap bitmap=BitmapFactory.decodeFile(path2);
						bitmap=ExifUtil.rotateBitmap(mContext,path2, bitmap);

						float ratioN = (float) bitmap.getHeight() / bitmap.getWidth();
						int newW = getScaledInt(0, ratioN);
						int newH = getScaledInt(1, ratioN);

						bitmap = Bitmap.createScaledBitmap(bitmap, newW, newH, false);

						// The editor gets a mutable copy, and the scaled bitmap is recycled below,
						// so the editor owns only the copy.
						Bitmap bitmapCopy=bitmap.copy(bitmap.getConfig(), true);

						editorActivity.addPhoto(bitmapCopy,path2);

						DrameRia.CURRENT_PHOTO=path2;

						bitmap.recycle();

					}else if(type==DrameRia.GALLERY_EDIT){
						String path2=Constants.getInstance(mContext).getPathDialog();

						Bitmap bitmap=BitmapFactory.decodeFile(path2);
						bitmap=ExifUtil.rotateBitmap(mContext,path2, bitmap);

						float ratioN = (float) bitmap.getHeight() / bitmap.getWidth();
						int newW = getScaledInt(0, ratioN);
						int newH = getScaledInt(1, ratioN);

						bitmap = Bitmap.createScaledBitmap(bitmap, newW, newH, false);

						Bitmap bitmapCopy=bitmap.copy(bitmap.getConfig(), true);

						EditorActivity.changeLastPhoto(bitmapCopy,path2);

						DrameRia.CURRENT_PHOTO=path2;

						bitmap.recycle();
					}

					CustomDialog.this.dismiss();
				}
			});
			gridDialog.setAdapter(adapterGallery);

		}else{
			// The click handler returns true once it handles an item. It returns false only in
			// FRAME2 while the grid is hidden for reloading.
			adapter =new DialogAdapter(mContext, type,false, mynativeAds, new DialogAdapter.CustomDialogInterface() {
				@Override
				public boolean onClick(CustomGridInfo itemGridInfo, int position) {
					// Static, so the last clicked position is shared across dialogs. The FILTER
					// branch passes it to `setImageWithFilter`.
					lastPosition=position;
					// A null `editorActivity` means the choice goes to `EraserController` instead
					// of the editor. The eraser path records 0 for a color and 1 for a texture in
					// `CURRENT_BGD_SELECTED`.
					if(type==DrameRia.BACKGROUND){

						if(isPalleteSelected){			
							if(editorActivity!=null){
								EditorActivity.centerContainer.setBackgroundColor(itemGridInfo.color);
								editorActivity.isBackgroundChanged=true;

								DrameRia.CURRENT_BACKGROUND=itemGridInfo.color;
								// The color is saved as its decimal int string under
								// "BackGroundkey".
								PreferencesManager.getInstance(getContext()).setStringValue("BackGroundkey", String.valueOf(DrameRia.CURRENT_BACKGROUND));

								if(!DrameRia.scratchEditor){
									editorActivity.makeFrame();
								}
								DrameRia.IS_COLLAGE_TEXTURE_SELECT=false;
							}else{
								EraserController.CURRENT_BGD_SELECTED=0;
								EraserController.CURRENT_BACKGROUND=itemGridInfo.color;
							}

						}else{ //texture selected

							if(editorActivity!=null){

								int number=itemGridInfo.redniBroj;
								// The texture is found by name, for example `redniBroj` 3 gives
								// "frame_texture_3". `getIdentifier` returns 0 when no such
								// drawable exists.
								int resourceID=mContext.getResources().getIdentifier("frame_texture_"+number, "drawable", mContext.getPackageName());
								editorActivity.makeFrame(resourceID);
								DrameRia.CURRENT_COLLAGE_TEXTURE=resourceID;
								DrameRia.IS_COLLAGE_TEXTURE_SELECT=true;


							}else{
								//eraser
								EraserController.CURRENT_BGD_SELECTED=1;
								EraserController.CURRENT_ERASER_TEXTURE=itemGridInfo.resource;
							}


						}


					}else if(type==DrameRia.ASPECT){
						editorActivity.setAspectRation(itemGridInfo.value);
						DrameRia.CURRENT_ASPECT=itemGridInfo.value;

						// A value such as "3:4" gives the parts "3" and "4". The icon
						// "icon_aspect_3_4_small" is tried first, and "icon_aspect_3_4" is used
						// when that lookup returns 0.
						String[] aspectParts=itemGridInfo.value.split(":");


						int resourceID=mContext.getResources().getIdentifier("icon_aspect_" + aspectParts[0] + "_" + aspectParts[1] + "_small", "drawable", mContext.getPackageName());

						if (resourceID == 0)
							resourceID = mContext.getResources().getIdentifier("icon_aspect_" + aspectParts[0] + "_" + aspectParts[1], "drawable", mContext.getPackageName());

						EditorActivity.currentImage.setImageResource(resourceID);
					}else if(type==DrameRia.FILTER){
						// The scratch editor applies the filter through
						// `EditorActivity.getInstance()`, and the other editor through this
						// dialog's `editorActivity`. Both then call `selectLastImageByType(1)`.
						if(DrameRia.scratchEditor){
							GPUImageFilter fil=(GPUImageFilter) itemGridInfo.objectValue;
							EditorActivity.getInstance().setImageWithFilter(mContext,fil,lastPosition);

							EditorActivity.workArea.selectLastImageByType(1);
						}else{
							GPUImageFilter fil=(GPUImageFilter) itemGridInfo.objectValue;
							editorActivity.setImageWithFilter(mContext,fil,lastPosition);

							EditorActivity.workArea.selectLastImageByType(1);
						}

					}else if(type==DrameRia.ADD){
						// The sticker drawable is decoded by name, and a mutable copy is handed to
						// the editor before the decoded original is recycled. ADD adds a sticker,
						// while EDIT below replaces the last one through a static call.
						int resourceID=mContext.getResources().getIdentifier(itemGridInfo.resourceName, "drawable", mContext.getPackageName());
						Bitmap bitmap=BitmapFactory.decodeResource(mContext.getResources(), resourceID);

						Bitmap bitmapCopy=bitmap.copy(bitmap.getConfig(), true);
						editorActivity.addSticker(bitmapCopy,itemGridInfo.resourceName);
						DrameRia.CURRENT_STICKER=itemGridInfo.resourceName;
						bitmap.recycle();
					}else if(type==DrameRia.EDIT){
						int resourceID=mContext.getResources().getIdentifier(itemGridInfo.resourceName, "drawable", mContext.getPackageName());
						Bitmap bitmap=BitmapFactory.decodeResource(mContext.getResources(), resourceID);

						Bitmap bitmapCopy=bitmap.copy(bitmap.getConfig(), true);
						EditorActivity.changeLastSticker(bitmapCopy,itemGridInfo.resourceName);
						DrameRia.CURRENT_STICKER=itemGridInfo.resourceName;
						bitmap.recycle();
					}else if(type==DrameRia.BRUSH){

						// `value` holds the stroke width as decimal text.
						DrameRia.CURRENT_BRUSH_STROKE=Integer.parseInt(itemGridInfo.value);

						// Clears the highlight on button 3 and marks button 1 selected, matching
						// the switch to draw mode below.
						editorActivity.getImageViewByNumber(3,false).setBackgroundColor(Color.TRANSPARENT);
						editorActivity.getImageViewByNumber(1,false).setBackgroundResource(mContext.getResources().getIdentifier("sub_footer_btn_selected", "drawable", mContext.getPackageName()));

						EditorActivity.workArea.setDraw();
					}else if(type==DrameRia.ERASE){

						DrameRia.CURRENT_ERASE_STROKE=Integer.parseInt(itemGridInfo.value);
						EditorActivity.workArea.setErase();
					}else if(type==DrameRia.SPLASH_DRAW){

						DrameRia.CURRENT_BRUSH_STROKE=Integer.parseInt(itemGridInfo.value);
					}else if(type==DrameRia.SPLASH_ERASE){

						DrameRia.CURRENT_ERASE_STROKE=Integer.parseInt(itemGridInfo.value);
					}else if(type==DrameRia.DRAW_COLOR){
						DrameRia.CURRENT_DRAW_COLOR=itemGridInfo.color;
						DrameRia.SELECTED_DRAW_COLOR=itemGridInfo.color;

						editorActivity.getImageViewByNumber(3,false).setBackgroundColor(Color.TRANSPARENT);
						editorActivity.getImageViewByNumber(1,false).setBackgroundResource(mContext.getResources().getIdentifier("sub_footer_btn_selected", "drawable", mContext.getPackageName()));

						// Builds the color preview icon: a 120×120 square of the picked color is
						// masked to the shape of `icon_pick_color_mask`.
						Bitmap bitmapRect=Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
						bitmapRect.eraseColor(itemGridInfo.color);

						Bitmap drawableCircle = BitmapFactory. decodeResource(mContext.getResources(), mContext.getResources().getIdentifier("icon_pick_color_mask", "drawable", mContext.getPackageName()));
						Bitmap bmOverlay = Bitmap.createBitmap(drawableCircle.getWidth(), drawableCircle.getHeight(), Bitmap.Config.ARGB_4444);
						Canvas canvas = new Canvas(bmOverlay);
						Paint paint = new Paint();
						paint.setAntiAlias(true);
						paint.setFilterBitmap(true);
						paint.setDither(false);


						canvas.drawBitmap(drawableCircle, new Matrix(), paint);
						Matrix matrixRect = new Matrix();
						// Scales the 120 px square to the mask size; an 80×80 mask, for example,
						// gives a factor of 80/120 ≈ 0.667 on each axis.
						matrixRect.postScale((drawableCircle.getWidth()*1.0f) / (bitmapRect.getWidth()*1.0f), (drawableCircle.getHeight()*1.0f) / (bitmapRect.getHeight()*1.0f));
						// SRC_IN keeps the color only where the mask drawn just before is opaque.
						paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
						canvas.drawBitmap(bitmapRect, matrixRect, paint);

						Bitmap drawableColor= BitmapFactory. decodeResource(mContext.getResources(), mContext.getResources().getIdentifier("icon_pick_color", "drawable", mContext.getPackageName()));
						Matrix matrixColor=new Matrix();
						// DST_OVER draws `icon_pick_color` behind the colored shape already on the
						// canvas.
						paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_OVER));
						canvas.drawBitmap(drawableColor, matrixColor, paint);

						editorActivity.toolOption2.setImageBitmap(bmOverlay);

						EditorActivity.workArea.setDraw();


						// `bmOverlay` is not recycled because it is now shown in `toolOption2`.
						if(bitmapRect!=null){
							bitmapRect.recycle();
						}
						if(drawableCircle!=null){
							drawableCircle.recycle();
						}

					}else if(type==DrameRia.FRAME){

						// Recorded before any branch, so a nested FRAME2 pick can copy it into
						// `CURRENT_FRAME_RESOURCE`.
						DrameRia.SELECTED_FRAME_RESOURCE=itemGridInfo.resource;

						// The "no_frame" item resets the frame, color and texture values to -1,
						// removes the frame and closes the dialog at once.
						if(itemGridInfo.resource==mContext.getResources().getIdentifier("no_frame", "drawable", mContext.getPackageName())){
							DrameRia.CURRENT_FRAME_RESOURCE=-1;
							DrameRia.CURRENT_FRAME2_COLOR=-1;
							DrameRia.CURRENT_FRAME2_TEXTURE_RESOURCE=-1;

							EditorActivity.workArea.removeFrame();
							CustomDialog.this.dismiss();

							return true;
						}

						// Pattern items open a nested FRAME2 dialog unless one is already up, as
						// tracked by `isDialogFrameUp`. This branch returns without dismissing, so
						// this dialog stays underneath until the nested pick dismisses it.
						if(itemGridInfo.value != null && itemGridInfo.value .contains("frame_pattern_") &&!DrameRia.isDialogFrameUp){
							DrameRia.isDialogFrameUp=true;
							int number=itemGridInfo.redniBroj;
							int resourceID=mContext.getResources().getIdentifier("frame_pattern_1_1_"+number, "drawable", mContext.getPackageName());


							// The pattern drawable is looked up as "frame_pattern_1_1_" +
							// redniBroj, and the frame is also stored in
							// `DrameRia.lastSelectedFrame`.
							Frame frame=new Frame(resourceID,itemGridInfo.value, "frame_pattern_", DrameRia.CURRENT_ASPECT, itemGridInfo.redniBroj,false,0,0);
							DrameRia.lastSelectedFrame=frame;

							// opens the pattern dialog on top of this one
							CustomDialog dialog=new CustomDialog(editorActivity, editorActivity, DrameRia.FRAME2, true, new DialogInterface() {
								// Runs after the nested dialog closes. The nested dialog left the
								// static `numOfColumns` at its own count, so it is set back for
								// this dialog's type before the grid refreshes.
								@Override
								public boolean onDismiss() {
									if(adapter!=null){
										if(type==DrameRia.BACKGROUND || type==DrameRia.COLOR || type==DrameRia.FRAME2 || type==DrameRia.DRAW_COLOR){
											numOfColumns=6;
										}else{
											numOfColumns=4;
										}
										adapter.notifyDataSetChanged();


									}
									return false;
								}
							});

							if(mynativeAds!=null && mynativeAds.size()>0){
								dialog.mynativeAds=mynativeAds;
							}

							dialog.setParentDialog(thisDialog);
							dialog.setSelectedFrame(frame);

							// The window is sized to fill the screen and made fullscreen after
							// `show()`.
							dialog.show();
							dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
							dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
									WindowManager.LayoutParams.FLAG_FULLSCREEN);

							return true;
						}

						DrameRia.CURRENT_FRAME_RESOURCE=itemGridInfo.resource;
						WorkAreaView.lookAtLastValues=false;

						int number=itemGridInfo.redniBroj;
						// A default frame uses the drawable "frame_default_1_1_" + redniBroj. It
						// has no pattern, so the FRAME2 color and texture are reset to -1 below.
						int resourceID=mContext.getResources().getIdentifier("frame_default_1_1_"+number, "drawable", mContext.getPackageName());
						Frame frame=new Frame(resourceID,itemGridInfo.value, "frame_default_", DrameRia.CURRENT_ASPECT, itemGridInfo.redniBroj,false,0,0);
						EditorActivity.workArea.addFrame(frame);

						DrameRia.CURRENT_FRAME2_COLOR=-1;
						DrameRia.CURRENT_FRAME2_TEXTURE_RESOURCE=-1;


					}else if(type==DrameRia.FRAME2){

						if(gridDialog.getVisibility()==View.GONE){//items are still reloading
							return false;
						}

						// Commits the frame that the parent FRAME dialog recorded in
						// `SELECTED_FRAME_RESOURCE`.
						DrameRia.CURRENT_FRAME_RESOURCE=DrameRia.SELECTED_FRAME_RESOURCE;

						DrameRia.CURRENT_FRAME2_RESOURCE=itemGridInfo.resource;

						WorkAreaView.lookAtLastValues=false;

						selectedFrame.setIsPatern(true);
						// A palette pick stores a color, sets texture resource 0 and sets
						// `CURRENT_FRAME2_TEXTURE_RESOURCE` to -1. A texture pick stores the
						// resource and sets the color to -1. Exactly one of the two stays active.
						if(isPalleteSelected){
							selectedFrame.setColor(itemGridInfo.color);
							selectedFrame.setTextureResource(0);

							DrameRia.CURRENT_FRAME2_COLOR=itemGridInfo.color;
							DrameRia.CURRENT_FRAME2_TEXTURE_RESOURCE=-1;

							// Records the active tab, which the constructor reads so the next
							// dialog opens on it.
							DrameRia.IS_TEXTURE_SELECT=false;
						}else{
							selectedFrame.setTextureResource(itemGridInfo.resource);
							DrameRia.CURRENT_FRAME2_TEXTURE_RESOURCE=itemGridInfo.resource;
							DrameRia.CURRENT_FRAME2_COLOR=-1;

							DrameRia.IS_TEXTURE_SELECT=true;
						}

						EditorActivity.workArea.addFrame(selectedFrame);

						// Closes the parent FRAME dialog first; the `dismiss` call below then
						// closes this one.
						parentDialog.dismiss();



					}

					// Every branch that does not return early ends here, so one pick closes the
					// dialog.
					CustomDialog.this.dismiss();


					return true;
				}
			});
			// The adapter is attached with its item types set; its list and bitmaps are filled
			// later in `InitTask.onPostExecute`.
			adapter.getItemsTypes();
			gridDialog.setAdapter(adapter);
		}

		head=findViewById(R.id.head);

		bottomContainer=findViewById(R.id.bottomContainer);

		paletteLayout=findViewById(R.id.palleteLayout);
		// The selected tab is drawn transparent and the other tab shows its pop-up button
		// drawable; the same pairing is applied in the tab click handler.
		paletteLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_left", "drawable", mContext.getPackageName()));
		patternLayout=findViewById(R.id.patternLayout);
		patternLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_right", "drawable", mContext.getPackageName()));

		paletteButton=findViewById(R.id.palleteButton);
		paletteButton.setBackgroundResource(mContext.getResources().getIdentifier("text_color_tab", "drawable", mContext.getPackageName()));
		paletteLayout.setOnClickListener(buttonClickListener);
		patternButton=findViewById(R.id.patternButton);
		patternButton.setBackgroundResource(mContext.getResources().getIdentifier("pattern_tab", "drawable", mContext.getPackageName()));
		patternLayout.setOnClickListener(buttonClickListener);

		backButton=findViewById(R.id.backButton);
		backButton.setOnClickListener(buttonClickListener);
		cancelButton=findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(buttonClickListener);

		// The tab bar appears only when the flag is set and at least one "frame_texture_" drawable
		// exists; otherwise it is hidden.
		if(enableBottomButtons){

			listRaw("frame_texture_");
			if(resources.size()==0){
				bottomContainer.setVisibility(View.GONE);
			}else{
				if(isPalleteSelected){
					paletteLayout.setBackgroundColor(Color.TRANSPARENT);
					patternLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_right", "drawable", mContext.getPackageName()));
				}else{
					patternLayout.setBackgroundColor(Color.TRANSPARENT);
					paletteLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_left", "drawable", mContext.getPackageName()));
				}

				bottomContainer.setVisibility(View.VISIBLE);
				paletteButton.setVisibility(View.VISIBLE);
				patternButton.setVisibility(View.VISIBLE);
				backButton.setVisibility(View.VISIBLE);
				enableBottomButtons=false;
			}


			enableBottomButtons=false;
		}
	}

	/**
	 * Back and cancel close the dialog. A tab click hides the grid, swaps the tab highlight, flips
	 * `isPalleteSelected` and reloads through a new `InitTask`. The grid stays GONE until
	 * `onPostExecute` shows it.
	 */
	View.OnClickListener buttonClickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.backButton || v.getId()==R.id.cancelButton){
				CustomDialog.this.dismiss();
			}else if(v.getId()==R.id.palleteLayout){
				if(inNewThread){//if already in thread, do nothing
					return;
				}
				gridDialog.setVisibility(View.GONE);
				paletteLayout.setBackgroundColor(Color.TRANSPARENT);
				patternLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_right", "drawable", mContext.getPackageName()));

				isPalleteSelected=true;
				new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[])null);
			}else if(v.getId()==R.id.patternLayout){
				if(inNewThread){//if already in thread, do nothing
					return;
				}
				gridDialog.setVisibility(View.GONE);
				patternLayout.setBackgroundColor(Color.TRANSPARENT);
				paletteLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_left", "drawable", mContext.getPackageName()));


				isPalleteSelected=false;
				new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[])null);
			}
		}	
	};

	/**
	 * Collects every R.drawable field whose name starts with prefix. names and resources are
	 * rebuilt on each call and match index for index. Neither list is ever null after a call.
	 */
	public void listRaw(String prefix){
		Field[] fields = R.drawable.class.getFields();
		this.resources=new ArrayList<Integer>();
		this.names = new ArrayList<String>();
		for (Field field : fields) {
			String name = field.getName();
			if(name.startsWith(prefix)){
				// Reflection returns the fields in no guaranteed order, so the two lists are not
				// sorted by name.
				int resourceID=mContext.getResources().getIdentifier(field.getName(), "drawable", mContext.getPackageName());
				names.add(field.getName());
				resources.add(resourceID);
			}

		}
	}

	/**
	 * Starts at -1 and is overwritten by every item click in any dialog.
	 */
	static int lastPosition = -1;

	public void setParentDialog(CustomDialog parent){
		this.parentDialog=parent;
	}

	/**
	 * A null frame is replaced by a default Frame. The aspect falls back to "1:1" when
	 * `DrameRia.CURRENT_ASPECT` is null, and the name is rebuilt from the prefix and `redniBroj`.
	 */
	public void setSelectedFrame(Frame frame){
		if(frame==null){
			frame=new Frame();
		}
		// Assigned before the try block, so the frame is kept even when the setters below throw
		// `IndexOutOfBoundsException`.
		this.selectedFrame=frame;

		try{
			selectedFrame.setAspect(DrameRia.CURRENT_ASPECT!=null?DrameRia.CURRENT_ASPECT:"1:1");
			selectedFrame.setName(selectedFrame.getPrefix()+"_1:1_"+selectedFrame.getRedniBroj());
		}catch(IndexOutOfBoundsException e){
			return;
		}

	}


	/**
	 * Both dialog flags are cleared on every close. In a nested FRAME2 pick this runs twice, first
	 * for the parent and then for the nested dialog.
	 */
	@Override
	public void dismiss() {
		DrameRia.isDialogUp=false;
		DrameRia.isDialogFrameUp=false;

		// When the stickers screen is active and no stickers remain, the editor is asked to handle
		// that state.
		if(EditorActivity.currentMainType==DrameRia.STICKERS && DrameRia.NUM_OF_STICKERS==0){
			editorActivity.solveMissingStickersTextOrPhotos();	
		}

		// Detaching the adapter first keeps the grid from drawing bitmaps that the loop below
		// recycles.
		gridDialog.setAdapter(null);

		// Gallery dialogs skip this cleanup. The other types recycle every thumbnail, drop
		// `objectValue` references and empty the item list.
		if(type!=DrameRia.GALLERY && type!=DrameRia.GALLERY_EDIT){
			if(adapter.bitmapArray!=null){
				for (int i=0; i<adapter.bitmapArray.size(); i++) {
					if(adapter.bitmapArray.get(i)!=null)
					{
						adapter.bitmapArray.get(i).recycle();
						adapter.bitmapArray.set(i, null);
					}
				}
			}
			
			if(adapter.data!=null){	 		  
				for (int i=0; i<adapter.data.size(); i++) {
					if(adapter.data.get(i)!=null)
					{
						adapter.data.get(i).objectValue=null;
						adapter.data.set(i, null);
					}
				}
				adapter.data.clear();
			}
		}
		
		// After stroke-size dialogs, the mode and the button highlight follow `workArea.eraser`:
		// erase marks button 3, draw marks button 1.
		if(type==DrameRia.ERASE || type==DrameRia.BRUSH){
			if(EditorActivity.workArea.eraser){
				EditorActivity.workArea.setErase();

				editorActivity.getImageViewByNumber(1,false).setBackgroundColor(Color.TRANSPARENT);
				editorActivity.getImageViewByNumber(3,false).setBackgroundResource(getContext().getResources().getIdentifier("sub_footer_btn_selected", "drawable", getContext().getPackageName()));
			}else{
				EditorActivity.workArea.setDraw();

				editorActivity.getImageViewByNumber(1,false).setBackgroundResource(getContext().getResources().getIdentifier("sub_footer_btn_selected", "drawable", getContext().getPackageName()));
				editorActivity.getImageViewByNumber(3,false).setBackgroundColor(Color.TRANSPARENT);
			}
		}
		// The same highlight restore runs in PIP mode while the main tool is DRAW.
		if(Constants.getInstance(getContext()).isPip()){
			if(EditorActivity.currentMainType==DrameRia.DRAW){
				if(EditorActivity.workArea.eraser){
					EditorActivity.workArea.setErase();

					editorActivity.getImageViewByNumber(1,false).setBackgroundColor(Color.TRANSPARENT);
					editorActivity.getImageViewByNumber(3,false).setBackgroundResource(getContext().getResources().getIdentifier("sub_footer_btn_selected", "drawable", getContext().getPackageName()));
				}else{
					EditorActivity.workArea.setDraw();

					editorActivity.getImageViewByNumber(1,false).setBackgroundResource(getContext().getResources().getIdentifier("sub_footer_btn_selected", "drawable", getContext().getPackageName()));
					editorActivity.getImageViewByNumber(3,false).setBackgroundColor(Color.TRANSPARENT);
				}
			}
		}
		
		// The callback runs after the window is closed; the FRAME nested callback relies on this
		// to reset the columns and refresh the parent grid.
		super.dismiss();
		mDialogInterface.onDismiss();
	}

	/**
	 * `onDismiss` is called once at the end of each `dismiss`; this class ignores its return
	 * value.
	 */
	public interface DialogInterface{
		public boolean onDismiss();
	}

	/**
	 * Each load creates a new task. `onPreExecute` runs on the UI thread and sets up the spinner
	 * and the layout. `doInBackground` builds the items and thumbnails into these fields, and
	 * `onPostExecute` hands them to the adapter on the UI thread.
	 */
	public class InitTask extends AsyncTask<Boolean, Integer, Boolean>{

		ArrayList<CustomGridInfo> data;
		GPUImage gpuImage;
		ArrayList<Bitmap> bitmaps;
		Bitmap scaledBitmap;

		public InitTask() {
			super();
		}

		@Override
		protected void onPreExecute() {
			inNewThread=true;

			progressBar.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_picture);
			animation.setRepeatCount(200);
			progressBar.startAnimation(animation);

			try{
				// Applies only in background-eraser mode with at least one image selected. For
				// gallery types `adapter` is null, and the exception is caught and printed.
				if(Constants.getInstance(mContext).isBackgroundEraser() && DrameRia.NUM_OF_SELECTED_IMAGES!=0){
					adapter.filterPosition=38;
				}
			}catch(Exception e){
				e.printStackTrace();
			}


			// FRAME2 and BACKGROUND change width per tab: 4 columns for textures and 6 for the
			// palette, each with a fresh layout manager and span lookup.
			if(type==DrameRia.FRAME2 || type==DrameRia.BACKGROUND){
				if(!isPalleteSelected){
					mGridLayoutManager = new GridLayoutManager(getContext(), 4);
					setSpanSizeLookup();
					gridDialog.setLayoutManager(mGridLayoutManager);
					numOfColumns=4;
				}else{
					mGridLayoutManager = new GridLayoutManager(getContext(), 6);
					setSpanSizeLookup();
					gridDialog.setLayoutManager(mGridLayoutManager);
					numOfColumns=6;
				}
			}

			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {

			// This is the app's own `Resources` helper, not android.content.res.Resources, and it
			// supplies the item list for `type` and the active tab.
			Resources resources=new Resources();
			data = resources.getSourcePhotos(type, mContext, isPalleteSelected);
			// The preview image starts from `DrameRia.selectedPath`, decoded at a reduced size and
			// rotated by EXIF; the background-eraser branches below may replace it.
			if(DrameRia.selectedPath!=null && !DrameRia.selectedPath.equals("")){
				scaledBitmap=ImageHelper.decodeSampledBitmapFromResource(DrameRia.selectedPath, 100, 100);
				scaledBitmap=ExifUtil.rotateBitmap(getContext(), DrameRia.selectedPath, scaledBitmap);
			}

			// In background-eraser mode the preview comes from `allPaths[0]` when the background
			// is selected, where a NullPointerException is swallowed. For FILTER it comes from the
			// selected picture, the masked image `allPaths[1]`, or `CURRENT_PHOTO`, in that order.
			// Each is forced to exactly 100×100 without keeping its proportions.
			if(Constants.getInstance(getContext()).isBackgroundEraser()){
				if(EraserController.CURRENT_SELECTED==1){
					//background is selected

					try{
						if(DrameRia.allPaths[0]!=null){
							Bitmap toEdit=BitmapFactory.decodeFile(DrameRia.allPaths[0]);
							toEdit=ExifUtil.rotateBitmap(mContext,DrameRia.allPaths[0], toEdit);
							scaledBitmap=Bitmap.createScaledBitmap(toEdit, 100, 100, false);
						}
					}catch(NullPointerException e){

					}

				}else if(type==DrameRia.FILTER){
					if(Constants.getInstance(mContext).isPicSelected()){
						//foto is selected

						Bitmap toEdit=Bitmap.createBitmap(Constants.getInstance(mContext).getSelectedPic());
						toEdit=ExifUtil.rotateBitmap(Constants.getInstance(mContext).getSelectedPicPath(),toEdit);
						scaledBitmap=Bitmap.createScaledBitmap(toEdit, 100, 100, false);

					}else if(EraserController.CURRENT_SELECTED==0 && EraserController.CURRENT_BGD_SELECTED==3){
						//masked image

						Bitmap masked = BitmapFactory.decodeFile(DrameRia.allPaths[1]);
						masked=ExifUtil.rotateBitmap(mContext,DrameRia.allPaths[1], masked);
						scaledBitmap=Bitmap.createScaledBitmap(masked, 100, 100, false);


					}else{
						//original photo is selected

						Bitmap toEdit=BitmapFactory.decodeFile(DrameRia.CURRENT_PHOTO);
						toEdit=ExifUtil.rotateBitmap(mContext,DrameRia.CURRENT_PHOTO, toEdit);
						scaledBitmap=Bitmap.createScaledBitmap(toEdit, 100, 100, false);

					}
				}
			}


			// The GPUImage holds the preview image and is passed along with the items to build the
			// grid thumbnails.
			gpuImage=new GPUImage(mContext);
			gpuImage.setImage(scaledBitmap);	
			bitmaps = resources.populateBitmapArrayByTypeForAdapter(data, type, gpuImage);

			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * Runs on the UI thread. The preview is needed only while thumbnails are built, so it is
		 * recycled here.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if(!result){
				CustomDialog.this.dismiss();
				return;
			}

			progressBar.setVisibility(View.GONE);
			progressBar.clearAnimation();

			if(scaledBitmap!=null)
				scaledBitmap.recycle();
			scaledBitmap=null;

			// Shown again for every type, including gallery types whose adapter is not touched.
			gridDialog.setVisibility(View.VISIBLE);
			if(type!=DrameRia.GALLERY && type!=DrameRia.GALLERY_EDIT){
				adapter.myType=type;
				adapter.isPalleteSelected=isPalleteSelected;

				// The adapter's data is swapped here, on the UI thread that the grid reads it on,
				// right before notifyDataSetChanged.
				try{
					// The old list is cleared and the old bitmaps released before the new ones are
					// assigned. An exception here is printed, and the refresh below still runs.
					adapter.data.clear();
					adapter.clearBitmapArray();
					adapter.bitmapArray=bitmaps;

					adapter.setData(data);
				}catch(Exception e){
					e.printStackTrace();
				}

				adapter.notifyDataSetChanged();
			}

			// Cleared last, so tab clicks are accepted again only after the new items are in
			// place.
			inNewThread=false;


			super.onPostExecute(result);
		}

		/**
		 * Only hides the spinner.
		 */
		@Override
		protected void onCancelled() {
			progressBar.setVisibility(View.GONE);
			super.onCancelled();
		}


		/**
		 * Scales `bm` to exactly newWidth×newHeight; 200×100 to 100×100, for example, uses factors
		 * 0.5 and 1.0.
		 */
		public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
			int width = bm.getWidth();
			int height = bm.getHeight();

			// CREATE A MATRIX FOR THE MANIPULATION
			Matrix matrix = new Matrix();

			// RESIZE THE BIT MAP
			matrix.postScale(((float) newWidth) / width, ((float) newHeight) / height);

			// "RECREATE" THE NEW BITMAP
			Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
			// The input is recycled, so the caller must use only the returned bitmap.
			bm.recycle();

			return resizedBitmap;
		}
	}
}
