/*
 * Base for screen frames: it inflates a layout by resource name, finds the optional back and exit
 * navigation views, then runs setupViews and initNavigation, and reload repeats all of this before
 * handing new data to onData. Subclasses fill slots of a 256-entry handler table, and
 * WeakMessageHandler dispatches each Message to the slot named by its what. show, hide and release
 * change the root view and then call the matching subclass hook. All click wrappers and touch
 * listeners made by one frame share its debounce timestamp and touch rectangle.
 */
package com.pribevan.mars.core.view;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.textview.MaterialTextView;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.event.NavigationButtonOnTouchListener;
import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.base.UJRViewHolder;

import java.lang.ref.WeakReference;

import pribevan.marssdk.ui.AccountDialogHost;
import pribevan.marssdk.value.StringArrayHolder;
import pribevan.marssdk.outer.EmojiTextBuilder;

public abstract class FrameBase {

	/**
	 * Holds the frame only weakly, so pending messages do not keep a discarded frame alive. The
	 * no-argument Handler constructor binds to the constructing thread's Looper, so frames must be
	 * built on a thread that has one.
	 */
	private static class WeakMessageHandler extends Handler {
		private final WeakReference<FrameBase> frameRef;

		public WeakMessageHandler(FrameBase frame) {
			frameRef = new WeakReference<>(frame);
		}

		@Override
		public void handleMessage(Message message) {
			FrameBase frame = frameRef.get();
			if (frame != null) {
				// message.obj must be a StringArrayHolder or null, or the cast throws.
				StringArrayHolder param = (StringArrayHolder) message.obj;
				// what indexes the 256-slot table, so it must be 0 to 255, and the table exists
				// only between setupViews and release.
				frame.messageHandlers[message.what].handle(param);
			}
		}
	}

	protected View rootView = null;
	private ViewDefineBase.FRAME_FLAG frameFlag = ViewDefineBase.FRAME_FLAG.OPEN;

	/**
	 * One lock and one timestamp serve throttle and throttleItemClick, so a click on any wrapped
	 * listener blocks every other wrapped listener for clickInterval milliseconds.
	 */
	protected final Object clickLock = new Object();
	protected long clickInterval = 1000;
	protected long lastClickTime = 0;

	private Object[] params = null;

	protected MessageHandler[] messageHandlers;
	/**
	 * Semi-transparent black; with SRC_ATOP in tint it darkens only the drawable's non-transparent
	 * pixels.
	 */
	public final int pressedColor = 0x77000000;
	/**
	 * Reset to 0 by release.
	 */
	public int viewState = 0;

	public String layoutName = "";
	private final WeakMessageHandler messageHandler;
	protected MessageHandler defaultHandler;

	// 觸控範圍，所有觸控監聽共用
	private Rect touchBounds;

	public FrameBase(String layoutName) {
		defaultHandler = new MessageHandler() {
			public void handle(StringArrayHolder param) {
				System.out.println("!!!None process message");
			}
		};

		messageHandler = new WeakMessageHandler(this);
		loadLayout(layoutName);

		// Each navigation view is optional; a layout without the id gives null, and later setters
		// skip nulls.
		backImage = ((AppCompatImageView) findView("navigationBackImage"));
		exitImage = ((AppCompatImageView) findView("navigationExitImage"));
		backView = findView("navigationBackView");
		exitView = findView("navigationExitView");
		if (backImage != null) {
			backImage.setTag(NavigationButtonOnTouchListener.ButtonType.Back);
		}
		if (exitImage != null) {
			exitImage.setTag(NavigationButtonOnTouchListener.ButtonType.Exit);
		}

		// setupViews and initNavigation are overridable and run inside this constructor, before
		// any subclass field initializers or constructor body, so overrides must not rely on
		// subclass fields.
		setupViews();
		initNavigation();
	}

	private void loadLayout(String layoutName) {
		if (MarsMain.Instance().LayoutInflater() == null) {
			UjLog.LogErr("!!!!! LayoutInflater is null");
		}
		this.layoutName = layoutName;
		int id = UjTools.GetResourceId("layout", layoutName);
		// Inflated without a parent, so a container must add getRootView itself and the root's
		// layout params apply only then.
		rootView = MarsMain.Instance().LayoutInflater().inflate(id, null);
	}

	/**
	 * Builds a new root view and new navigation references; the old root is not removed here, so
	 * the container must swap in getRootView after reload.
	 */
	private void reinitialize() {
		loadLayout(layoutName);
		backImage = ((AppCompatImageView) findView("navigationBackImage"));
		exitImage = ((AppCompatImageView) findView("navigationExitImage"));
		backView = findView("navigationBackView");
		exitView = findView("navigationExitView");
		if (backImage != null) {
			backImage.setTag(NavigationButtonOnTouchListener.ButtonType.Back);
		}
		if (exitImage != null) {
			exitImage.setTag(NavigationButtonOnTouchListener.ButtonType.Exit);
		}

		setupViews();
		initNavigation();
	}

	public void hide() {
		if (rootView == null) {
			UjLog.LogErr("View hide fail - _view is null");
		} else {
			rootView.setVisibility(View.GONE);
			onHide();
		}
	}

	public interface MessageHandler {
		void handle(StringArrayHolder param);
	}

	public Object[] getParams() {
		return params;
	}

	public void setupViews() {
		UjLog.LogDebug("FrameBase - Init");
		// A fresh table on every call, so reload drops handlers registered earlier; subclasses
		// register theirs after calling super.setupViews().
		messageHandlers = new MessageHandler[256];
		for (int i = 0; i < messageHandlers.length; i++) {
			messageHandlers[i] = defaultHandler;
		}

		rootView.setBackgroundColor(Color.TRANSPARENT);
		rootView.setFocusable(true);
		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();

		titleText = (MaterialTextView) findView("textTitleBar");
		if (titleText != null) {
			titleText.setVisibility(View.VISIBLE);
		}

		iconImage = (ImageView) findView("imgUJIcon");
		if (iconImage != null) {
			iconImage.setVisibility(View.VISIBLE);
		}
	}

	public abstract boolean canHandleBack();

	/**
	 * Frames that return true survive closeAllFrames and are not destroyed when another frame is
	 * shown with destroyOthers.
	 */
	public abstract boolean isPersistent();

	/**
	 * onRelease runs first while views are still reachable; afterwards findView returns null and
	 * show and hide only log.
	 */
	public void release() {
		onRelease();
		messageHandlers = null;
		defaultHandler = null;
		rootView = null;

		viewState = 0;
	}

	public <T extends View> T findView(String resName) {
		return findView("id", resName);
	}

	/**
	 * Returns null when the root view is gone or the id is not in the layout.
	 */
	public <T extends View> T findView(String resType, String resName) {
		if (rootView == null) {
			System.out.println("GetComponent [" + resName + "] is null.");
			return null;
		}

		int id = UjTools.GetResourceId(resType, resName);
		return rootView.findViewById(id);
	}

	public void reload(Object[] data) {
		reinitialize();
		onData(data);
	}

	protected void setImageButtonClick(String resName, View.OnClickListener listener) { // 圖片按鈕事件
		// A missing view makes setOnClickListener throw NullPointerException, which is logged; a
		// view of another type throws ClassCastException, which is not caught.
		try {
			ImageButton imageButton = (ImageButton) this.findView(resName);
			imageButton.setOnClickListener(listener);
		} catch (NullPointerException e) {
			UjLog.LogErr(e.getMessage());
		}
	}

	protected void setButtonClick(String resName, View.OnClickListener listener) { // 按鈕事件
		// Same pattern as setImageButtonClick, for a Button.
		try {
			Button button = (Button) this.findView(resName);
			button.setOnClickListener(listener);
		} catch (NullPointerException e) {
			UjLog.LogErr(e.getMessage());
		}
	}

	protected void setIconVisibility(int visibility) {
		if (iconImage != null) {
			iconImage.setVisibility(visibility);
		}
	}

	protected abstract void onData(Object[] data);

	protected abstract void onShow();

	protected abstract void onHide();

	protected abstract void onRelease();

	/**
	 * Lifecycle hooks for frames: a forced redraw of the content, and the frame being resumed. The
	 * base does nothing; frames override what they need and chain with super.
	 */
	protected void onRefresh() {
	}

	public void onResume() {
	}

	public View getRootView() {
		return rootView;
	}

	protected void setExitVisibility(int visibility) {
		if (exitView != null) {
			exitView.setVisibility(visibility);
		}
		if (exitImage != null) {
			exitImage.setVisibility(visibility);
		}
	}

	// --------------------------------------------------------------------------
	// 觸發View行為
	// --------------------------------------------------------------------------
	protected boolean isHidden() {
		// frameFlag starts as OPEN; these helpers only read and set the flag and do not touch the
		// view.
		return frameFlag == ViewDefineBase.FRAME_FLAG.HIDE;
	}

	protected boolean isDestroyed() {
		return frameFlag == ViewDefineBase.FRAME_FLAG.DESTROY;
	}

	protected void markHidden() {
		frameFlag = ViewDefineBase.FRAME_FLAG.HIDE;
	}

	protected void markDestroyed() {
		frameFlag = ViewDefineBase.FRAME_FLAG.DESTROY;
	}

	public void show() {
		if (rootView == null) {
			UjLog.LogErr("View visible fail - _view is null");
		} else {
			// Focus is requested again because hiding with GONE drops it.
			rootView.setVisibility(View.VISIBLE);
			rootView.setFocusable(true);
			rootView.setFocusableInTouchMode(true);
			rootView.requestFocus();

			onShow();
		}
	}

	protected MaterialTextView titleText;
	private ImageView iconImage;

	protected void setHeaderVisibility(int visibility) {
		if (titleText != null) {
			titleText.setVisibility(visibility);
		}
		if (iconImage != null) {
			iconImage.setVisibility(visibility);
		}
	}

	protected void setTitle(String title) {
		this.setTitle(title, false);
	}

	protected void setTitle(String title, boolean withIcon) {
		if (titleText == null) {
			return;
		}
		if (withIcon) {
			// The icon drawable is placed before the title text.
			Drawable drawable = UjTools.GetImageResource("butn_03_24x24");
			EmojiTextBuilder setting = new EmojiTextBuilder();
			setting.appendEmoji(drawable).append(title);
			titleText.setText(setting.build());
		} else {
			titleText.setText(title);
		}
	}

	private AppCompatImageView backImage;
	private AppCompatImageView exitImage;
	private View backView;
	private View exitView;

	protected void setNavigationBackButtonListener(NavigationButtonOnTouchListener listener) {
		if (backView == null)
			return;

		// The touch area is the larger container view, and the listener highlights the separate
		// image inside it.
		listener.setTargetImage(backImage);
		backView.setOnTouchListener(listener);
	}

	protected void setNavigationExitButtonListener(NavigationButtonOnTouchListener listener) {
		if (exitView == null)
			return;

		listener.setTargetImage(exitImage);
		exitView.setOnTouchListener(listener);
	}

	protected void initNavigation() { // 設定複寫功能
		// History is checked once here to decide whether the back button shows, and again on
		// release because history may have changed since.
		if (AccountDialogHost.getInstance().hasFrameHistory()) {
			setNavigationBackButtonListener(new NavigationButtonOnTouchListener() {
				@Override
				public void onRelease() {
					super.onRelease();
					if (AccountDialogHost.getInstance().hasFrameHistory()) {
						AccountDialogHost.getInstance().backToPreviousFrame();
					}
				}
			});
		} else {
			setBackVisibility(View.INVISIBLE);
		}

		setNavigationExitButtonListener(new NavigationButtonOnTouchListener() {
			@Override
			public void onRelease() {
				super.onRelease();
				// Exit sends host message 0 with no parameters.
				AccountDialogHost.getInstance().postFrameMessage(0, null);
			}
		});
	}

	protected void setBackVisibility(int visibility) {
		if (backView != null) {
			backView.setVisibility(visibility);
		}
		if (backImage != null) {
			backImage.setVisibility(visibility);
		}
	}

	/**
	 * Example with clickInterval 1000: a click at 5000 ms runs and stores 5000; a click at 5800 is
	 * dropped since 5800 <= 6000; a click at 6001 runs.
	 */
	public View.OnClickListener throttle(final View.OnClickListener listener) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				synchronized (clickLock) {
					long currentTime = System.currentTimeMillis();
					if (currentTime <= lastClickTime + clickInterval) {
						return;
					}
					// The time is read again, so the stored value also covers the moment the
					// wrapped listener starts.
					lastClickTime = System.currentTimeMillis();
					listener.onClick(v);
				}
			}
		};
	}

	public UJRViewAdapterBase.OnItemClickListener throttleItemClick(UJRViewAdapterBase.OnItemClickListener listener) {
		return new UJRViewAdapterBase.OnItemClickListener() {
			@Override
			public void onItemClick(View v, UJRViewHolder holder, int position) {
				synchronized (clickLock) {
					long currentTime = System.currentTimeMillis();
					if (currentTime <= lastClickTime + clickInterval) {
						return;
					}
					lastClickTime = System.currentTimeMillis();
					listener.onItemClick(v, holder, position);
				}
			}
		};
	}

	/**
	 * The view must be an ImageButton. touchBounds is kept in parent coordinates from getLeft and
	 * similar; adding the view-local event x and y gives the same coordinate space. Example: a
	 * 40x40 view at left 100, top 50 gives bounds 100,50 to 140,90; a release at 10,10 maps to
	 * 110,60, which is inside, so the callback runs.
	 */
	public View.OnTouchListener createTouchListener(final Handler.Callback listener) {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageButton imageButton = (ImageButton) v;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touchBounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
					tint(imageButton.getDrawable(), pressedColor);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					clearTint(imageButton.getDrawable());

					// Only a release inside the pressed bounds fires the callback; if it returns
					// true the event is consumed, otherwise the listener returns false.
					if (touchBounds.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
						if (listener.handleMessage(null))
							return true;
					} else {
						touchBounds = null;
					}
				}

				if (event.getAction() == MotionEvent.ACTION_MOVE) { // 防止點下去手指不放，移到其他地方放開還是會觸發
					// Tint follows the finger: it clears on leaving the bounds and comes back on
					// returning.
					if (!touchBounds.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
						clearTint(imageButton.getDrawable());
					} else {
						tint(imageButton.getDrawable(), pressedColor);
					}
				}

				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					clearTint(imageButton.getDrawable());
				}
				return false;
			}
		};
	}

	public void tint(Drawable drawable, int pressedColor) {
		// invalidateSelf makes the drawable redraw with the new filter.
		drawable.setColorFilter(pressedColor, PorterDuff.Mode.SRC_ATOP);
		drawable.invalidateSelf();
	}

	public void clearTint(Drawable drawable) {
		drawable.clearColorFilter();
		drawable.invalidateSelf();
	}
}
