/*
 * Shows a list of LabelInfoBean as chips in a FlowBaseLayout and, in edit mode, lets the user
 * delete a chip or drag it to a new place. initView rebuilds every child from mLabelInfoBeans
 * after each change, so list index and child index always match, and pointToPosition, reorderItems
 * and deletion depend on that. A drag starts on ACTION_DOWN in dispatchTouchEvent, is drawn as a
 * translucent bitmap mirror added through WindowManager, follows ACTION_MOVE in onTouchEvent,
 * reorders when the finger enters another chip, and ends on up or cancel. The data listeners are
 * told after each removal and each reorder.
 */
package com.vellatec.platform.widget.label;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.biyao.imagecorp.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FlowDragListView extends FlowBaseLayout {

    /**
     * The caller's own list, which deletion and reordering change in place.
     */
    private List<LabelInfoBean> mLabelInfoBeans;
    private boolean mIsEditMode;
    /**
     * Maximum number of characters shown per chip, 5 by default, and it applies from the next
     * setLabelData.
     */
    private int mLabelSize;
    /**
     * False while a reorder animation runs, and onSwapItem ignores moves until it is true again.
     */
    private boolean mAnimationEnd;
    private Context mContext;
    /**
     * Read once in the constructor and subtracted from the mirror's y position.
     */
    private int mStatusHeight;// 状态栏高度

    // 操作的View
    private View mStartDragItemView;
    // 创建拖动的镜像
    private ImageView mDragImageView;

    private int mDownX;
    private int mDownY;
    /**
     * Index of the chip being dragged, which is -1 when the down missed every chip and is updated
     * after each swap.
     */
    private int mDragPosition;

    // 点击的位置距离该view的边缘的位置
    private int mPoint2ItemTop;
    /**
     * Where the finger grabbed the chip, measured from its left and top edges, so the mirror keeps
     * the same grab point while moving.
     */
    private int mPoint2ItemLeft;

    // 点击的位置距离移动后的x,y的距离
    private int mOffset2Top;
    /**
     * Difference between raw screen and view-local coordinates at the down event, used to turn
     * local positions into window positions for the mirror.
     */
    private int mOffset2Left;

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowLayoutParams;

    private Bitmap mDragBitmap; //被拖动item的图片
    private boolean isDrag; //是否触发了拖动事件
    private int moveX;
    private int moveY;
    /**
     * Same views as the children, in the same order, and onStopDrag uses it to make every chip
     * visible again.
     */
    private ArrayList<View> mDragItemViews=new ArrayList<>();//拖动list

    private boolean mIsSingleLine;//是否是单行

    private OnDataRemoveListener mOnDataRemoveListener;
    private OnDataChangeListener mOnDataChangeListener;

    public void setLabelSize(int labelSize) {
        mLabelSize = labelSize;
    }


    public void setOnDataRemoveListener(OnDataRemoveListener listener) {
        mOnDataRemoveListener = listener;
    }

    public void setOnDataChangeListener(OnDataChangeListener listener) {
        mOnDataChangeListener = listener;
    }

    /**
     * The context must be an Activity, since getStatusHeight casts it to one.
     */
    public FlowDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIsEditMode = true;
        mLabelSize = 5;
        mAnimationEnd = true;
        mContext = context;
        mStartDragItemView = null;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        isDrag = false;
        mStatusHeight = getStatusHeight(context);
    }

    /**
     * 开启编辑模式
     */
    public void startEditMode() {
        // Enables dragging at once, while delete icons only appear after the next setLabelData
        // rebuilds the chips.
        mIsEditMode = true;
    }

    /**
     * 关闭编辑模式
     */
    public void endEditMode() {
        mIsEditMode = false;
    }

    /**
     * Passing null leaves the layout empty, and any later delete or drag then finds no chips to
     * act on.
     */
    public void setLabelData(List<LabelInfoBean> labelInfoBeans) {
        mIsSingleLine=false;
        initView(labelInfoBeans, mLabelSize);
    }

    public void setLabelData(List<LabelInfoBean> labelInfoBeans, boolean isSingleLine) {
        mIsSingleLine=isSingleLine;
        initView(labelInfoBeans, mLabelSize);
    }


    /**
     * Inflates one chip per bean in list order, so child i always shows bean i.
     */
    private void initView(final List<LabelInfoBean> labelInfoBeans, final int labelSize) {
        mDragItemViews.clear();
        removeAllViews();
        mLabelInfoBeans = labelInfoBeans;
        if (labelInfoBeans != null) {
            for (int i = 0; i < labelInfoBeans.size(); i++) {
                View convertView = LayoutInflater.from(mContext).inflate(R.layout.platform_base_layout_label_item, null);
                TextView textView = convertView.findViewById(R.id.title_tv);
                ImageView delete = convertView.findViewById(R.id.delete_img);
                ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                String mLabelName = labelInfoBeans.get(i).LabelName;
                if (!TextUtils.isEmpty(mLabelName)) {
                    // Long names are cut to mLabelSize characters, so with the default 5
                    // "Photography" shows as "Photo", while a null or empty name leaves the
                    // layout's default text.
                    int length = mLabelName.length();
                    if (length > mLabelSize) {
                        mLabelName = mLabelName.substring(0, mLabelSize);
                    }
                    textView.setText(mLabelName);
                }
                // The delete handler removes by the index captured here, which stays correct
                // because every removal rebuilds all chips and captures fresh indices.
                final int position = i;
                if (mIsEditMode) {
                    delete.setVisibility(VISIBLE);
                    delete.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LabelInfoBean temp = mLabelInfoBeans.remove(position);
                            initView(mLabelInfoBeans, labelSize);
                            if (mOnDataRemoveListener != null) {
                                mOnDataRemoveListener.OnDataRemove(temp);
                            }
                            if (mOnDataChangeListener != null) {
                                mOnDataChangeListener.OnDataChange();
                            }
                        }
                    });
                } else {
                    delete.setVisibility(GONE);
                }
                // Single-line mode puts the px6 dimension between chips and none after the last
                // one. Multi-line mode adds a px20 top margin, plus a px20 right margin only
                // outside edit mode.
                if (mIsSingleLine){
                    setMaxLines(1);
                    if (i==labelInfoBeans.size()-1){
                        layoutParams.rightMargin=0;
                    }else {
                        layoutParams.rightMargin=mContext.getResources().getDimensionPixelOffset(R.dimen.px6);
                    }
                }else {
                    setMaxLines(Integer.MAX_VALUE);
                    layoutParams.topMargin=mContext.getResources().getDimensionPixelOffset(R.dimen.px20);
                    if (!mIsEditMode){
                        layoutParams.rightMargin=mContext.getResources().getDimensionPixelOffset(R.dimen.px20);
                    }
                }
                addView(convertView, layoutParams);
                mDragItemViews.add(convertView);
            }
        }

    }

    /**
     * Places the mirror over the chip in window coordinates. For example, a down at (120, 40) on a
     * chip at left 100 and top 20, with a raw offset of (0, 300) and a 60 status bar, gives x =
     * 120 - 20 + 0 = 100 and y = 40 - 20 + 300 - 60 = 260.
     */
    private void createDragImage(Bitmap bitmap, int downX, int downY) {
        mWindowLayoutParams = new WindowManager.LayoutParams();
        mWindowLayoutParams.format = PixelFormat.TRANSLUCENT;
        mWindowLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        mWindowLayoutParams.x = downX - mPoint2ItemLeft + mOffset2Left;
        mWindowLayoutParams.y = downY - mPoint2ItemTop + mOffset2Top - mStatusHeight;
        mWindowLayoutParams.alpha = 0.55f; // 透明度
        mWindowLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The two flags are distinct bits, so the sum equals OR-ing them, and not-touchable keeps
        // the finger's events flowing to this view instead of the mirror.
        mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE + WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        mDragImageView = new ImageView(getContext());
        mDragImageView.setImageBitmap(bitmap);
        mWindowManager.addView(mDragImageView, mWindowLayoutParams);

    }

    // 从界面上面移动拖动镜像
    private void removeDragImage() {
        // The null check lets onStopDrag call this even when no mirror exists.
        if (mDragImageView != null) {
            mWindowManager.removeView(mDragImageView);
            mDragImageView = null;
        }
    }


    // 停止拖动时，显示隐藏的Item view，并且移除拖动的镜像
    private void onStopDrag() {
        View view = getChildAt(mDragPosition);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        // The chip at mDragPosition is already shown above, but after swaps the hidden chip can be
        // any rebuilt child, so every chip is made visible.
        for (int i = 0; i < mDragItemViews.size(); i++) {
            mDragItemViews.get(i).setVisibility(View.VISIBLE);
        }
        removeDragImage();
    }

    /**
     * use wms to move item
     *
     */
    private void onDragItem(int moveX, int moveY) {
        // Same formula as createDragImage with the current finger position, then it checks whether
        // the finger now covers another chip.
        mWindowLayoutParams.x = moveX - mPoint2ItemLeft + mOffset2Left;
        mWindowLayoutParams.y = moveY - mPoint2ItemTop + mOffset2Top - mStatusHeight;
        mWindowManager.updateViewLayout(mDragImageView, mWindowLayoutParams); // 更新镜像的位置
        onSwapItem(moveX, moveY);
    }

    /**
     * mStartDragItemView and mDragBitmap must already be set, which dispatchTouchEvent does just
     * before calling this.
     */
    public void startDrag() {
        isDrag = true;
        mStartDragItemView.setVisibility(INVISIBLE);
        createDragImage(mDragBitmap, mDownX, mDownY);
    }

    public void onSwapItem(int moveX, int moveY) {
        // The dragged chip is invisible and pointToPosition skips it, so hovering over its own
        // slot gives -1 and causes no swap.
        final int tempPosition = pointToPosition(moveX, moveY);
        // 如果拖动的位置与down时的位置相同或动画未结束则不进行处理
        if (tempPosition != mDragPosition && mDragPosition != -1 && tempPosition != -1 && mAnimationEnd) {
            // 重新排序
            reorderItems(mDragPosition, tempPosition);
            // Waits for the next pre-draw so the rebuilt chips are laid out before animateReorder
            // reads their positions, and the listener removes itself so it runs once per swap.
            final ViewTreeObserver observer = getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                              @Override
                                              public boolean onPreDraw() {
                                                  observer.removeOnPreDrawListener(this);
                                                  animateReorder(mDragPosition, tempPosition);//拖动view动画
                                                  // The index is only advanced here, so moves that
                                                  // arrive before this draw still compare against the
                                                  // old position.
                                                  mDragPosition = tempPosition;
                                                  return true;
                                              }
                                          }
            );
        }
    }

    /**
     * Moves the item at oldPosition to newPosition and shifts the ones between by one. For
     * example, [A,B,C,D] from 0 to 2 becomes [B,C,A,D]. It then rebuilds, keeps the dragged chip
     * hidden while a drag goes on, and notifies.
     */
    public void reorderItems(int oldPosition, int newPosition) {
        // 开始调换顺序
        LabelInfoBean temp = mLabelInfoBeans.get(oldPosition);
        if (oldPosition < newPosition) {
            for (int i = oldPosition; i < newPosition; i++) {
                Collections.swap(mLabelInfoBeans, i, i + 1);
            }
        } else if (oldPosition > newPosition) {
            for (int i = oldPosition; i > newPosition; i--) {
                Collections.swap(mLabelInfoBeans, i, i - 1);
            }
        }
        mLabelInfoBeans.set(newPosition, temp);
        initView(mLabelInfoBeans, mLabelSize);
        // The rebuild makes every chip visible, so the chip now holding the dragged bean is hidden
        // again and only the mirror shows it.
        if (isDrag) {
            getChildAt(newPosition).setVisibility(INVISIBLE);
        }
        if (mOnDataChangeListener != null) {
            mOnDataChangeListener.OnDataChange();
        }
    }

    /**
     * Each animation runs from an offset back to zero, so a view appears to slide from its old
     * place into its new layout position.
     */
    private AnimatorSet createTranslationAnimations(View view, float startX,
                                                    float endX, float startY, float endY) {
        ObjectAnimator animX = ObjectAnimator.ofFloat(view, "translationX", startX, endX);
        ObjectAnimator animY = ObjectAnimator.ofFloat(view, "translationY", startY, endY);
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.playTogether(animX, animY);
        return animSetXY;
    }

    /**
     * 根据前后方向为移动的item播放位移动画
     */
    private void animateReorder(int oldPosition, int newPosition) {
        // Chips between the two positions have each shifted one slot toward the old position, and
        // each one starts where its neighbour sat. Moving forward, a chip on the same row as the
        // next one starts one own width to the right, otherwise at the row's left edge one row
        // lower. Moving backward, the offsets mirror that to the left and one row higher.
        boolean isForward = newPosition > oldPosition;
        int childCount = getChildCount();
        List<Animator> resultList = new LinkedList<Animator>();
        if (isForward) {
            for (int pos = oldPosition; pos < newPosition; pos++) {
                View view = getChildAt(pos);
                int lastPos = pos + 1;
                if (lastPos < childCount) {
                    View lastView = getChildAt(lastPos);
                    if (view.getTop() == lastView.getTop()) {
                        // 在同一行
                        resultList.add(createTranslationAnimations(view, view.getWidth(), 0, 0, 0));
                    } else {
                        // 不在同一行
                        resultList.add(createTranslationAnimations(view, -view.getLeft(), 0,
                                view.getHeight(), 0));
                    }
                }
            }
        } else {
            for (int pos = oldPosition; pos > newPosition; pos--) {
                View view = getChildAt(pos);
                int lastPos = pos - 1;
                if (lastPos < childCount) {
                    View lastView = getChildAt(lastPos);
                    if (view.getTop() == lastView.getTop()) {
                        // 在同一行
                        resultList.add(createTranslationAnimations(view, -view.getWidth(), 0, 0, 0));
                    } else {
                        // 不在同一行
                        resultList.add(createTranslationAnimations(view, view.getRight(), 0,
                                -view.getHeight(), 0));
                    }
                }
            }
        }
        AnimatorSet resultSet = new AnimatorSet();
        resultSet.playTogether(resultList);
        // Runs for 300 ms, and its start and end listeners toggle mAnimationEnd so swaps pause
        // until it finishes.
        resultSet.setDuration(300);
        resultSet.setInterpolator(new AccelerateDecelerateInterpolator());
        resultSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mAnimationEnd = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimationEnd = true;
            }
        });
        resultSet.start();
    }


    /**
     * 根据手指的坐标获取到对应的Item
     * x,y代表的是坐标
     *
     */
    public int pointToPosition(int x, int y) {
        Rect frame = new Rect();
        final int count = getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(frame);
                if (frame.contains(x, y)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returns true for every event while dragging, so the parent does not take them over.
        boolean mHandled = true;
        // While dragging, move, up and cancel events drive the mirror and are consumed here.
        if (isDrag && mDragImageView != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    moveX = (int) ev.getX();
                    moveY = (int) ev.getY();
                    onDragItem(moveX, moveY);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    onStopDrag();
                    // Cleared after onStopDrag so later touches go back to the normal handling.
                    isDrag = false;
                    break;
            }
        } else {
            mHandled = super.onTouchEvent(ev);
        }

        return mHandled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Outside edit mode no drag is started, and in every case the event still reaches super at
        // the end so child clicks keep working.
        if (mIsEditMode) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // down时，所在的位置
                    mDownX = (int) ev.getX();
                    mDownY = (int) ev.getY();

                    // 获得down时所在的position
                    mDragPosition = pointToPosition(mDownX, mDownY);
                    if (mDragPosition == -1) {
                        return super.dispatchTouchEvent(ev);
                    }
                    // 设置开始拖动的item View
                    mStartDragItemView = getChildAt(mDragPosition);

                    // A down on any ImageView inside the chip, such as the delete icon, skips the
                    // drag so its click handler can run. The check compares the raw event
                    // coordinates with the icon's global visible rect.
                    if (mStartDragItemView instanceof ViewGroup) {
                        for (int i = 0; i < ((ViewGroup) mStartDragItemView).getChildCount(); i++) {
                            if (((ViewGroup) mStartDragItemView).getChildAt(i) instanceof ImageView) {
                                ImageView img = (ImageView) ((ViewGroup) mStartDragItemView).getChildAt(i);

                                int itemX = (int) ev.getRawX();
                                int itemY = (int) ev.getRawY();
                                Rect rect = new Rect();
                                img.getGlobalVisibleRect(rect);
                                if (rect.contains(itemX, itemY)) {
                                    return super.dispatchTouchEvent(ev);
                                }
                            }
                        }
                    }
                    // 计算相对位置
                    mPoint2ItemTop = mDownY - mStartDragItemView.getTop();
                    mPoint2ItemLeft = mDownX - mStartDragItemView.getLeft();
                    // 用偏移量表示当前的view位置
                    mOffset2Top = (int) (ev.getRawY() - mDownY);
                    mOffset2Left = (int) (ev.getRawX() - mDownX);

                    // 获取View可以进行缓存
                    mStartDragItemView.setDrawingCacheEnabled(true);
                    // 获得View的镜像位图
                    mDragBitmap = Bitmap.createBitmap(mStartDragItemView.getDrawingCache());
                    // 清除这次缓存
                    mStartDragItemView.destroyDrawingCache();
                    // The drag starts on the down event itself, with no long-press delay.
                    startDrag();
                    break;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Uses the top of the visible display frame, which is zero when the window has not been laid
     * out yet, as during construction. It then falls back to reading the platform's internal
     * status_bar_height dimension by reflection, and it returns 0 if that lookup throws.
     */
    private static int getStatusHeight(Context context) {
        Rect rect = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;

        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(o).toString());
                statusBarHeight = context.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return statusBarHeight;
    }

    /**
     * Called with the removed bean after the chips have been rebuilt.
     */
    public interface OnDataRemoveListener {
        void OnDataRemove(LabelInfoBean bean);
    }

    /**
     * Called after each removal and after each reorder, including every swap during a drag.
     */
    public interface OnDataChangeListener {
        void OnDataChange();
    }
}
