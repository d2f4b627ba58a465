/*
 * Scales views that were laid out for a reference screen size so that they fit the actual screen.
 * The constructor derives one scale factor from the reference and screen sizes. resetViewChild
 * then walks a view tree and multiplies margins, fixed sizes, paddings and text sizes by that
 * factor. resetImageUnit and releaseImageUnit walk a tree in the same way: the first decodes
 * drawables named by view tags, and the second clears images and backgrounds. The factor and sizes
 * are static, so every instance shares them, and constructing a new adjuster changes the results
 * of all existing ones.
 */
package com.garsalix.Utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.InputStream;

public class ViewAdjuster {

	/**
	 * The one scale factor that every conversion below multiplies by. It is shared by all
	 * instances.
	 */
	private static float mfRatio;

	private static int miOriginalWidth, miOriginalHeight;

	private static int miScreenWidth, miScreenHeight;

	private static boolean misFillAllScreen = false;
	// //////////////////////////////////////////////////////////////////
	// Constructors
	// //////////////////////////////////////////////////////////////////

	public ViewAdjuster() {
		super();
	}

	private boolean isFillAllScreen = false;

	public ViewAdjuster(int originalWidth, int originalHeight,
			int screenWidth, int screenHeight,boolean isFillAllScreen) {
		// Compares height-to-width ratios. The instance field isFillAllScreen is still false here,
		// so a reference taller in proportion than the screen selects height fitting and any other
		// shape selects width fitting. The smaller of the two scale factors is the one that wins.
		// Example: reference 640x960 (1.5) on a 1080x1920 screen (1.78) gives width fitting.
		if (originalHeight / (float) originalWidth > screenHeight
				/ (float) screenWidth) {
			setScreenWidthAndHeight(originalWidth, originalHeight, screenWidth,
					screenHeight, !this.isFillAllScreen);
		} else {
			setScreenWidthAndHeight(originalWidth, originalHeight, screenWidth,
					screenHeight, this.isFillAllScreen);
		}
	}

	/**
	 * @param originalWidth
	 *            the original width used on a reference device
	 * @param originalHeight
	 *            the original Height used on a reference device
	 * @param screenWidth
	 *            the screen width of your device
	 * @param screenHeight
	 *            the screen height of your device
	 * @param isFillAllScreen
	 *            true: fill the total height of the screen, false: fill the
	 *            total width of the screen
	 */
	private void setScreenWidthAndHeight(int originalWidth,
			int originalHeight, int screenWidth, int screenHeight,
			boolean isFillAllScreen) {
		miOriginalWidth = originalWidth;
		miOriginalHeight = originalHeight;

		miScreenWidth = screenWidth;
		miScreenHeight = screenHeight;

		misFillAllScreen = isFillAllScreen;
		// Continuing the example, width fitting gives a ratio of 1080 / 640 = 1.6875.
		if (isFillAllScreen) {
			mfRatio = screenHeight / (float) miOriginalHeight;
		} else {
			mfRatio = screenWidth / (float) miOriginalWidth;
		}
	}

	private float convertLayoutTextSizeToScreenTextSize(float miOriginalTextSize) {
		return mfRatio * miOriginalTextSize;
	}

	private int convertLayoutPointXToScreenPointX(int miOriginalPointX) {
		int miRealPointX;
		// When fitting height, any part of the scaled reference width that spills past the screen
		// is subtracted from X. The .5f term shifts the result by half a pixel before rounding.
		// Example: ratio 2, reference width 700 and screen width 1300 give an overflow of 100, so
		// X 100 becomes round(200 - 99.5) = 101.
		if (misFillAllScreen) {
			if (miOriginalWidth * mfRatio <= miScreenWidth) {
				miRealPointX = Math.round(miOriginalPointX * mfRatio);
			} else {
				miRealPointX = Math.round(miOriginalPointX * mfRatio
						- (miOriginalWidth * mfRatio - miScreenWidth - .5f));
			}
		} else {
			miRealPointX = Math.round(miOriginalPointX * mfRatio);
		}

		return miRealPointX;
	}

	private int convertLayoutPointYToScreenPointY(int miOriginalPointY) {
		int miRealPointY;
		if (misFillAllScreen) {
			miRealPointY = Math.round(miOriginalPointY * mfRatio);
		} else {
			// This mirrors the X case for width fitting: when the scaled reference height exceeds
			// the screen height, the overflow is taken off Y.
			if (miOriginalHeight * mfRatio <= miScreenHeight) {
				miRealPointY = Math.round(miOriginalPointY * mfRatio);
			} else {
				miRealPointY = Math.round(miOriginalPointY * mfRatio
						- (miOriginalHeight * mfRatio - miScreenHeight - .5f));

			}
		}

		return miRealPointY;
	}

	/**
	 * Width, height and convertSampleRatio all use the same rounded product. With ratio 1.6875,
	 * 100 becomes 169.
	 */
	private int convertLayoutWidthToScreenWidth(int miOriginalWidth) {
		return Math.round(mfRatio * miOriginalWidth);
	}

	private int convertLayoutHeightToScreenHeight(int miOriginalHeight) {
		return Math.round(mfRatio * miOriginalHeight);
	}

	private float getRatio() {
		return mfRatio;
	}

	private int convertSampleRatio(int imlOriginalSample) {
		return Math.round(mfRatio * imlOriginalSample);
	}

	public float getScreenScaleRatio() {
		return getRatio();
	}

	/**
	 * Replaces images at full size (sample size 1). An ImageView whose tag holds a drawable
	 * resource name gets that bitmap as its image. A ViewGroup with such a tag gets it as its
	 * background and is then searched in turn. Views of other types, and views without a tag, are
	 * left as they are.
	 */
	public void resetImageUnit(Context context,
			ViewGroup viewGroup) {

		int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			// The child is looked up again by its id. A null result fails the instanceof test, and
			// that child is skipped.
			View childView = viewGroup.findViewById(viewGroup.getChildAt(i)
					.getId());
			if (childView instanceof View) {
				View view = (View) childView;
				if (view instanceof ImageView) {
					ImageView imageView = (ImageView) view;
					// The tag must be a String or null; any other tag type throws
					// ClassCastException.
					String sampleTag = (String)(imageView.getTag());
					if(null !=sampleTag)
					{
						int inSampleSize = 1;
						Bitmap bm;
						// getIdentifier returns 0 for an unknown name. readBitmap then fails to
						// open the resource and returns null, which clears the image.
						int sampleResource = context.getResources().getIdentifier(sampleTag, "drawable", context.getPackageName());
						bm = readBitmap(context,sampleResource,inSampleSize);
						imageView.setImageBitmap(bm);
					}
				}
				else if(view instanceof ViewGroup) {
					ViewGroup myViewGroup = (ViewGroup)view;
					String sampleTag = (String)(myViewGroup.getTag());
					if(sampleTag != null) {
						int inSampleSize = 1;
						Bitmap bm;
						int sampleResource = context.getResources().getIdentifier(sampleTag, "drawable", context.getPackageName());
						bm = readBitmap(context,sampleResource,inSampleSize);
						myViewGroup.setBackgroundDrawable(new BitmapDrawable(bm));
					}
					
					// The child group is processed after its own background is set.
					resetImageUnit(context, (ViewGroup)view);
				}
			}
		}
	}

	/**
	 * Decodes the raw resource as ARGB_8888. inSampleSize greater than 1 reduces each dimension by
	 * that factor. Any exception is printed, and null is returned.
	 */
	public Bitmap readBitmap(Context context, int resId, int inSampleSize) { 
		//获取资源图片 
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options(); 
		options.inPreferredConfig = Bitmap.Config.ARGB_8888; 
		options.inPurgeable = true; 
		options.inInputShareable = true; 
		options.inSampleSize = inSampleSize;
		try {
			InputStream is = context.getResources().openRawResource(resId);
			bitmap = BitmapFactory.decodeStream(is,null,options); 
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap; 
	}
	/**
	 * Clears what resetImageUnit set, using the same recursive walk. Unlike resetImageUnit, it
	 * also clears the backgrounds of views that have no tag. A null group returns at once.
	 */
	@SuppressLint("NewApi")
	public void releaseImageUnit(Context context, ViewGroup viewGroup) {
		if (viewGroup == null)
			return;
		int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = viewGroup.findViewById(viewGroup.getChildAt(i)
					.getId());
			if (childView instanceof View) {
				View view = (View) childView;
				if (view instanceof ImageView) {
					
				    ImageView imageView = (ImageView) view;
					imageView.setImageBitmap(null);
					imageView.setImageDrawable(null);
					// setBackground exists only from API 16. Older versions use
					// setBackgroundDrawable.
					if(android.os.Build.VERSION.SDK_INT < 16) {
						imageView.setBackgroundDrawable(null);
					} else {
						imageView.setBackground(null);
					}
				}else if(view instanceof ViewGroup){
				    if(android.os.Build.VERSION.SDK_INT < 16) {
						view.setBackgroundDrawable(null);
					} else {
						view.setBackground(null);
					}
					releaseImageUnit(context, (ViewGroup)view);
				}
				else {
					// Views that are neither ImageViews nor ViewGroups lose only their background.
					view.setBackgroundDrawable(null);
				}
			}
		}
	}
	
	/**
	 * Scale margins, sizes, paddings and text sizes of all views in the
	 * view group to the screen.
	 * 
	 * @param context
	 *            the context
	 * @param viewGroup
	 *            view group whose children are reset
	 */
	public void resetViewChild(Context context, ViewGroup viewGroup) {
		// Values are multiplied in place. Running this twice on the same tree scales it twice, so
		// it should run once per layout after the adjuster has been constructed.
		int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = viewGroup.findViewById(viewGroup.getChildAt(i)
					.getId());
			if (childView instanceof RelativeLayout) {
				RelativeLayout relativeLayout = (RelativeLayout) childView;
				if (relativeLayout.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relativeLayout
							.getLayoutParams();
					// If any margin is positive, all four margins are converted, with left/right
					// as X and top/bottom as Y. If all are zero or negative, they are left
					// unchanged.
					if (params.leftMargin > 0 || params.topMargin > 0
							|| params.rightMargin > 0 || params.bottomMargin > 0) {
						params.setMargins(
								convertLayoutPointXToScreenPointX(params.leftMargin),
								convertLayoutPointYToScreenPointY(params.topMargin),
								convertLayoutPointXToScreenPointX(params.rightMargin),
								convertLayoutPointYToScreenPointY(params.bottomMargin));
					}

					// reset size
					if (params.width > 0 || params.height > 0) {
						// Only positive sizes are scaled. MATCH_PARENT and WRAP_CONTENT are
						// negative constants, so they pass through unchanged.
						if (params.width > 0) {
							// width
							params.width = convertLayoutWidthToScreenWidth(params.width);
						}

						if (params.height > 0) {
							// height
							params.height = convertLayoutHeightToScreenHeight(params.height);
						}
					}
					relativeLayout.setLayoutParams(params);

				} else if (relativeLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
					// This branch scales only the size: the margins of a RelativeLayout inside a
					// LinearLayout keep their reference values.
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) relativeLayout
							.getLayoutParams();
					// reset size
					if (params.width > 0 || params.height > 0) {
						if (params.width > 0) {
							// width
							params.width = convertLayoutWidthToScreenWidth(params.width);
						}

						if (params.height > 0) {
							// height
							params.height = convertLayoutHeightToScreenHeight(params.height);
						}
					}
				}
				
				// reset padding
				if (relativeLayout.getPaddingTop() > 0
						|| relativeLayout.getPaddingLeft() > 0
						|| relativeLayout.getPaddingRight() > 0
						|| relativeLayout.getPaddingBottom() > 0) {
					// The padding uses the plain ratio and has no screen-overflow offset.
					relativeLayout.setPadding(
							convertSampleRatio(relativeLayout.getPaddingLeft()),
							convertSampleRatio(relativeLayout.getPaddingTop()),
							convertSampleRatio(relativeLayout.getPaddingRight()),
							convertSampleRatio(relativeLayout.getPaddingBottom()));
				}

				// The RelativeLayout's children are processed after its own parameters.
				resetViewChild(context, relativeLayout);

			} else if (childView instanceof LinearLayout) {

				// These containers are only searched; their own margins, sizes and padding are not
				// changed.
				resetViewChild(context, (LinearLayout) childView);

			} else if (childView instanceof TableLayout) {

				resetViewChild(context, (TableLayout) childView);

			} else if (childView instanceof ScrollView) {

				resetViewChild(context, (ScrollView) childView);

			} else {

				// This covers leaf views and any group not matched above. Such a group is resized
				// here but its children are not visited.
				if (childView instanceof View) {

					View view = (View) childView;
					if (view instanceof TextView) {
						TextView textView = (TextView) view;
						// reset text size
						textView.setTextSize(0, convertLayoutTextSizeToScreenTextSize(textView.getTextSize()));
						if ((textView.getTypeface() != null) && (textView.getTypeface().isBold() == true)) {
							// A bold typeface is reinforced with fake bold on the paint.
							textView.getPaint().setFakeBoldText(true);
						} 
						if (textView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {

							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();

							if (params.leftMargin > 0 || params.topMargin > 0
									|| params.rightMargin > 0 || params.bottomMargin > 0) {

								params.setMargins(
										convertLayoutPointXToScreenPointX(params.leftMargin),
										convertLayoutPointYToScreenPointY(params.topMargin),
										convertLayoutPointXToScreenPointX(params.rightMargin),
										convertLayoutPointYToScreenPointY(params.bottomMargin));
							}
						}
						else if (textView.getLayoutParams() instanceof LinearLayout.LayoutParams) {

							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();

							if (params.leftMargin > 0 || params.topMargin > 0
									|| params.rightMargin > 0 || params.bottomMargin > 0) {

								params.setMargins(
										convertLayoutPointXToScreenPointX(params.leftMargin),
										convertLayoutPointYToScreenPointY(params.topMargin),
										convertLayoutPointXToScreenPointX(params.rightMargin),
										convertLayoutPointYToScreenPointY(params.bottomMargin));
							}
						}

					}
					// reset size
					ViewGroup.LayoutParams params = view.getLayoutParams();
					// Every non-container view, TextViews included, goes through this size step.
					if (params.width > 0 || params.height > 0) {
						if (params.width > 0) {
							// width
							params.width = convertSampleRatio(params.width);
						}

						if (params.height > 0) {
							// height
							params.height = convertSampleRatio(params.height);
						}

						view.setLayoutParams(params);
					}
					// reset padding

					if (view.getPaddingTop() > 0 || view.getPaddingLeft() > 0
							|| view.getPaddingRight() > 0
							|| view.getPaddingBottom() > 0) {

						// Each side is scaled only when at least one side is positive.
						view.setPadding(
								convertSampleRatio(view.getPaddingLeft()),
								convertSampleRatio(view.getPaddingTop()),
								convertSampleRatio(view.getPaddingRight()),
								convertSampleRatio(view.getPaddingBottom()));

					}

				}
			}
		}
	}

}
