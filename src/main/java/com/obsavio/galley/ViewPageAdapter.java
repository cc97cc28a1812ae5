/*
 * Shows a list of album documents as swipeable pages, inflating a fresh page layout for each
 * position and loading its picture into a zoomable Fresco view. displayImage picks a file path or
 * URL from dataType and the document, then loadImg builds the Fresco request and controller.
 * Subclasses supply the menu toggle, slide playback, detail loading and, for dataType 2, the
 * parent folder. Because getItemPosition returns POSITION_NONE, every page is rebuilt on
 * notifyDataSetChanged.
 */
package com.obsavio.galley;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ixraro.kangaroo.R;
import com.obsavio.album.Album;
import com.obsavio.album.AlbumDoc;
import com.obsavio.album.route.RouteGlobalData;
import com.obsavio.imageloader.FrescoUtil;
import com.obsavio.imageloader.RotateProcessor;
import com.obsavio.util.FileMgr;
import com.obsavio.util.GlobalXUtil;
import com.obsavio.util.OPOTools;

import java.io.File;
import java.util.List;

import javax.annotation.Nullable;

import me.relex.photodraweeview.OnPhotoTapListener;
import me.relex.photodraweeview.PhotoDraweeView;

public abstract class ViewPageAdapter extends PagerAdapter {
	final private String TAG = ViewPageAdapter.class.getSimpleName();
	protected Context context;
	/**
	 * Held by reference and read on every getCount and instantiateItem call, so changes to the
	 * list take effect only after notifyDataSetChanged.
	 */
	private List<AlbumDoc> lstDoc;
	protected Album album;
	public int dataType;
	public String password;
	public String uid;

	public ViewPageAdapter(Context context, List<AlbumDoc> lstDoc, Album album, int
			dataType, String password, String uid) {
		this.context = context;
		this.lstDoc = lstDoc;
		this.album = album;
		this.dataType = dataType;
		this.password = password;
		this.uid = uid;
	}

	@Override
	public int getCount() {
		return lstDoc.size();// 得到要展示的view的个数
	}

	@Override
	public View instantiateItem(ViewGroup container, final int position) {

		// A new layout is inflated for every page, so no view is reused between positions.
		View layout = LayoutInflater.from(context).inflate(R.layout.hor_gallery_page, null);
		final ImageView thumbnailImage = (ImageView) layout.findViewById(R.id.thumbnail_image);
		ProgressBar pb = (ProgressBar) layout.findViewById(R.id.item_progress);
		ImageView slideFlag = (ImageView) layout.findViewById(R.id.photo_type);
		PhotoDraweeView photoView = (PhotoDraweeView) layout.findViewById(R.id.photo_view);
		// Looks up the same photo_type view as slideFlag, so the visibility set below applies to
		// the clickable flag as well.
		ImageView playIv = (ImageView) layout.findViewById(R.id.photo_type);
		View view = layout.findViewById(R.id.view);

		// Gives each page view an id equal to its position in the list.
		layout.setId(position);

		final AlbumDoc child = lstDoc.get(position);
		// Documents of type 2 or 3 show the play icon and overlay view; every other type hides
		// both.
		if (child.type == 2 || child.type == 3) {
			playIv.setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);
		} else {
			playIv.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
		}
		slideFlag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps on the flag start a slide for any type except 1.
				if (child.type != 1) {
					playSlide(child);
				}
			}
		});
		photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				toggleMenu();
			}
		});
		// Runs each time a page is built, including neighbouring pages the pager creates ahead of
		// time.
		getPhotoDetail(child);

		displayImage(child, photoView, thumbnailImage, pb, slideFlag);
		// The returned layout is the page key, which isViewFromObject later compares by identity.
		container.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);// 此处的view是每个页面的view
		return layout;
	}


	protected void getPath() {

	}

	/**
	 * Only dataType 2 and the default case treat the picture as a local file. Every other case
	 * sets path only once picLoadComete holds the document's url, so until then path stays empty
	 * and the placeholder is shown.
	 */
	protected void displayImage(final AlbumDoc child, final PhotoDraweeView photoDraweeView, ImageView thumbnailImage, ProgressBar pb, ImageView slideFlag) {
		boolean isLocalPic = false;
		Uri uri = null;
		String path = "";
		switch (dataType) {
			case 2:
				isLocalPic = true;
				// Joins getParentPath with the relative url. With the base getParentPath, a url
				// "a.jpg" gives "/a.jpg".
				path = getParentPath() + File.separator + child.detailPic.url;
				uri = Uri.fromFile(new File(path));
				break;
			case 3:
			case 10:
				if (RouteGlobalData.get().picLoadComete.containsKey(child.detailPic.url)) {
					if (child.type == 3) {
						path = OPOTools.getImg(context, 2, 1, child);
					} else {
						path = OPOTools.getImg(context, 2, 0, child);
					}
					uri = Uri.parse(path);
				}
				break;
			case 4:
				if (RouteGlobalData.get().picLoadComete.containsKey(child.detailPic.url)) {
					int fileType = 0;
					if (child.type == 3) {
						fileType = 1;
					}
					// The key comes from FileMgr.getPrivacyMD5Path using the adapter's password.
					// For a type 3 document the query ends "picType=2&fileType=1&dsKey=..."; for
					// any other type, fileType=0.
					path = GlobalXUtil.get().getConnectIP(context)
							+ String.format("/ds-app-serv/get-file/picture?key=%s&picType=%d&fileType=%d&dsKey=%s",
									FileMgr.getPrivacyMD5Path(context,
											child.detailPic.url,
											password),
									2, fileType,
									GlobalXUtil.get().getDsKey(context));
					uri = Uri.parse(path);
				}
				break;
			case 5:
			case 11:
				if (RouteGlobalData.get().picLoadComete.containsKey(child.detailPic.url)) {
					path = OPOTools.getImg(context, 2, 1, child);
					uri = Uri.parse(path);
				}
				break;
			case 7:
				if (RouteGlobalData.get().picLoadComete.containsKey(child.detailPic.url)) {
					path = OPOTools.getImg(context, 2, 0, child);
					uri = Uri.parse(path);
				}
				break;
			case 8:
				if (RouteGlobalData.get().picLoadComete.containsKey(child.detailPic.url)) {
					path = OPOTools.getImg(context, 2, 1, child);
					uri = Uri.parse(path);
				}
				break;
			case 9:
				if (RouteGlobalData.get().picLoadComete.containsKey(child.detailPic.url)) {
					int fileType = 0;
					if (child.type == 3) {
						fileType = 1;
					}
					path = OPOTools.getImg(context, 2, fileType, child);
					uri = Uri.parse(path);
				}
				break;

			// Treats the url itself as a local file path.
			default:
				isLocalPic = true;
				path = child.detailPic.url;
				uri = Uri.fromFile(new File(path));
				break;
		}
		// An empty path shows the default drawable at 60 by 60 instead.
		if (!TextUtils.isEmpty(path)) {
			loadImg(photoDraweeView, uri, new BaseControllerListener<ImageInfo>() {
				@Override
				public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
					super.onFinalImageSet(id, imageInfo, animatable);
					// imageInfo can be null. Otherwise the zoom view is given the decoded width
					// and height so its scaling fits the real image.
					if (imageInfo != null) {
						photoDraweeView.update(imageInfo.getWidth(), imageInfo.getHeight());
					}
				}
			}, child.degree, isLocalPic);

		} else {
			FrescoUtil.loadRes(R.drawable.ic_load_pic_default, 0, photoDraweeView, 60, 60,
					new BaseControllerListener());
		}

	}

	/**
	 * Returns an empty string unless a subclass overrides it. It is read only for dataType 2.
	 */
	public String getParentPath() {
		return "";
	}


	private void displayThumb(AlbumDoc child, ImageView thumbView) {
		String bigTag = String.format("%s_%s", child.topPic.fileId,
				"double");
		String littleTag = String.format("%s_%s",
				child.topPic.fileId, "single");

		String cacheFilePath = FileMgr.getPictureCachePath(context)
				+ File.separator;

		//如果原图不存在
		if (!new File(cacheFilePath + bigTag.hashCode()).exists()) {
			//小图
			if (new File(cacheFilePath + littleTag.hashCode()).exists()) {
			}
		}

	}


	/**
	 * Local files rely on Fresco's auto-rotate. Remote images are turned by RotateProcessor using
	 * the document's degree, with the uri string passed along.
	 */
	private void loadImg(PhotoDraweeView photoDraweeView, Uri uri, BaseControllerListener listener, int degree, boolean isLocalPic) {
		ImageRequest request;
		if (isLocalPic) {

			request = ImageRequestBuilder.newBuilderWithSource(uri)
					.setProgressiveRenderingEnabled(true).setAutoRotateEnabled(true).build();
		} else {
			request = ImageRequestBuilder.newBuilderWithSource(
					uri).setProgressiveRenderingEnabled(true).setPostprocessor(new RotateProcessor(degree, uri.toString()))
					.build();
		}
		ImagePipeline imagePipeline = Fresco.getImagePipeline();
		// Starts a disk-cache prefetch of the same request before the controller is attached.
		imagePipeline.prefetchToDiskCache(request, null);
		PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
				.setImageRequest(request)
				.setControllerListener(listener)
				.setOldController(photoDraweeView.getController()).setAutoPlayAnimations(true).build();
		photoDraweeView.setController(controller);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Pages are never recycled, so removing the view is all the cleanup needed.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public int getItemPosition(Object object) {
		// Marks every page as changed, so the pager destroys and re-instantiates all visible pages
		// on notifyDataSetChanged.
		return POSITION_NONE;
	}

	/**
	 * Called when the user taps the photo.
	 */
	public abstract void toggleMenu();

	/**
	 * Called when the user taps the flag of a document whose type is not 1.
	 */
	public abstract void playSlide(AlbumDoc child);

	/**
	 * Called once per page build with that page's document.
	 */
	public abstract void getPhotoDetail(AlbumDoc child);

}
